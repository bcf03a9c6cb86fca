/*
 * Tests the SDK services a game calls after start: role reporting, the floating ball, the exit
 * dialog and APK downloads. The role test logs in through the recording platform plugin's
 * listener, and the floating tests use a logged-in demo game. The download test runs its own local
 * HTTP server that answers Range requests, so a fresh download, one resumed from a saved record
 * and one whose connection drops can each be checked byte for byte against the same random data.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.daldara.game.common.download.ApkDownLoadManager;
import com.daldara.game.common.download.DownLoadDAOImpl;
import com.daldara.game.common.download.ThreadInfoImpl;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.demo.DemoGameActivity;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.plugin.RecordingAdsSdk;
import com.daldara.game.sdk.plugin.RecordingPlatformSdk;
import com.daldara.game.sdk.util.UserCookies;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameServicesTest extends SdkTestCase {

    private static GameRoleInfo role(String roleId) {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId(roleId);
        role.setRoleName("剑客");
        role.setRoleLevel("10");
        return role;
    }

    @Test
    public void roleReportGives231AndReachesThePluginsOr232() throws Exception {
        loadPlugins();
        DemoGameActivity game = startGame();
        // Code 3 from the platform plugin's listener logs in a channel user, which the next wait
        // confirms through the saved cookies.
        RecordingPlatformSdk.last.listener.callBack(3, "channel-user", false);
        idleUntil(() -> UserCookies.getInstance(game).isLogin());
        SdkManager.defaultSDK().reportGameRole(game, role("r1"), game.printer("role"));
        // Size 2 because entry 0 is the init callback; each report adds one entry.
        idleUntil(() -> game.callbacks.size() == 2);
        // An empty role ID makes the report incomplete, answered with 232.
        SdkManager.defaultSDK().reportGameRole(game, role(""), game.printer("role"));
        idleUntil(() -> game.callbacks.size() == 3);
        assertEquals("role 231 角色上报成功", game.callbacks.get(1));
        assertEquals("role 232 角色信息不完整", game.callbacks.get(2));
        // The accepted role reached both the platform and the ads plugin under its role name.
        assertTrue(RecordingPlatformSdk.last.calls.contains("role 剑客"));
        assertTrue(RecordingAdsSdk.last.events.contains("role 剑客"));
    }

    /**
     * Collects the views in the application's window manager that contain a float ball, so the
     * count shows whether the overlay is attached.
     */
    private static List<View> overlays() {
        Context app = RuntimeEnvironment.getApplication();
        List<View> balls = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(UtilResources.getId("float_ball")) != null) {
                balls.add(view);
            }
        }
        return balls;
    }

    @Test
    public void floatingBallShowsItsMenuAndFollowsPauseAndResume() {
        DemoGameActivity game = loggedInGame();
        ShadowSettings.setCanDrawOverlays(true);
        SdkManager.defaultSDK().showFloatingButton(game);
        assertEquals(1, overlays().size());
        View ball = overlays().get(0);
        ball.findViewById(UtilResources.getId("float_ball")).performClick();
        ViewGroup menu = ball.findViewById(UtilResources.getId("float_menu"));
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The logged-in game's login data has two floating items, one row each.
        assertEquals(2, menu.getChildCount());
        shadowOf(game).clearNextStartedActivities();
        menu.getChildAt(0).performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(4, page.getIntExtra("KEY_POSITION", 0));
        assertTrue(page.getStringExtra("intent_key_web_view_url").startsWith(server.getBase() + "/page/item"));

        // Pause takes the overlay away and resume puts it back, but after hideFloatingButton a
        // resume leaves it gone.
        SdkManager.defaultSDK().onPause(game);
        assertEquals(0, overlays().size());
        SdkManager.defaultSDK().onResume(game);
        assertEquals(1, overlays().size());
        SdkManager.defaultSDK().hideFloatingButton();
        SdkManager.defaultSDK().onResume(game);
        assertEquals(0, overlays().size());
    }

    @Test
    public void withoutOverlayPermissionItAsksAndShowsNoBall() {
        DemoGameActivity game = loggedInGame();
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(game).clearNextStartedActivities();
        SdkManager.defaultSDK().showFloatingButton(game);
        // Without the permission its settings screen is opened and no overlay is added.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
        assertEquals(0, overlays().size());
    }

    @Test
    public void exitDialogQuitsOrStays() {
        DemoGameActivity game = startGame();
        // The first dialog is confirmed and the second left through its negative button; entries 1
        // and 2 follow init's entry 0, 241 for the confirm and 242 for staying, both with a null
        // message.
        SdkManager.defaultSDK().exitGame(game, KeyEvent.KEYCODE_BACK, null, game.printer("exit"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkManager.defaultSDK().exitGame(game, KeyEvent.KEYCODE_BACK, null, game.printer("exit"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("exit 241 null", "exit 242 null"), game.callbacks.subList(1, 3));
    }

    @Test
    public void apkDownloadsToTheEndAndResumesFromTheSavedSize() throws Exception {
        final byte[] apk = new byte[300_000];
        new java.util.Random(7).nextBytes(apk);
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            // A Range header of the form bytes=N- sets the first byte sent and turns the status to
            // 206.
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            boolean noLength = exchange.getRequestURI().getPath().equals("/cut.apk");
            // For /cut.apk a length of 0 makes the server send the body chunked, without a content
            // length.
            exchange.sendResponseHeaders(range == null ? 200 : 206, noLength ? 0 : apk.length - from);
            OutputStream out = exchange.getResponseBody();
            // Only the first, unranged request for the cut file stops after 100_000 bytes; the
            // exception drops the connection, while a ranged retry gets the rest.
            if (noLength && from == 0) {
                out.write(apk, 0, 100_000);
                out.flush();
                throw new IOException("connection cut");
            }
            out.write(apk, from, apk.length - from);
            out.close();
        });
        files.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // External storage is reported as mounted with nonzero statistics before the download
            // manager looks at it.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
            DemoGameActivity game = startGame();
            File dir = new File(Environment.getExternalStorageDirectory(), "apk");

            String resumedUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/resumed.apk";
            dir.mkdirs();
            // 120_000 bytes already sit in the .tmp file and the saved record marks that many as
            // done, so this download has to continue from there rather than start over.
            Files.write(new File(dir, "resumed.tmp").toPath(), Arrays.copyOf(apk, 120_000));
            new DownLoadDAOImpl(game).saveApkInfo(new ThreadInfoImpl("", resumedUrl, 0, 0, apk.length, 120_000, 0, "resumed", apk.length));

            for (String name : new String[]{"fresh", "resumed"}) {
                final List<Integer> done = new ArrayList<>();
                // Collects arg2 of each progress message; the loop waits for 100 together with the
                // install activity.
                Handler progress = new Handler(Looper.getMainLooper(), msg -> done.add(msg.arg2));
                shadowOf(game).clearNextStartedActivities();
                new ApkDownLoadManager(game, "", "http://127.0.0.1:" + files.getAddress().getPort() + "/" + name + ".apk",
                        name, 3, progress).start();
                idleUntil(() -> done.contains(100) && shadowOf(game).peekNextStartedActivity() != null);
                // The finished file is named .apk and must equal the served bytes exactly, whether
                // it was fetched whole or resumed.
                assertArrayEquals(name, apk, Files.readAllBytes(new File(dir, name + ".apk").toPath()));
                Intent install = shadowOf(game).getNextStartedActivity();
                assertEquals("application/vnd.android.package-archive", install.getType());
            }

            // No content length, and the connection drops: start again goes on from the saved size.
            String cutUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/cut.apk";
            final List<Integer> done = new ArrayList<>();
            ApkDownLoadManager cut = new ApkDownLoadManager(game, "", cutUrl, "cut", 3,
                    new Handler(Looper.getMainLooper(), msg -> done.add(msg.arg2)));
            cut.start();
            DownLoadDAOImpl records = new DownLoadDAOImpl(game);
            // Waits until the dropped first attempt has left a record with a nonzero saved size,
            // then starts again from it.
            idleUntil(() -> records.getThreadInfos(cutUrl) != null && records.getThreadInfos(cutUrl).getBeforedownload_size() > 0);
            cut.start();
            idleUntil(() -> done.contains(100) && shadowOf(game).peekNextStartedActivity() != null);
            assertArrayEquals(apk, Files.readAllBytes(new File(dir, "cut.apk").toPath()));
        } finally {
            files.stop(0);
        }
    }
}
