/*
 * Tests SDK start-up: a successful init stores the server's data and lock statuses, refused and
 * off-main-thread inits give 102 and 103, the channel is read from the APK's zip comment, and
 * plugins named in the asset configs get lifecycle calls and pass their logout on to the SDK's
 * listener.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daldara.game.demo.DemoGameActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.plugin.RecordingAdsSdk;
import com.daldara.game.sdk.plugin.RecordingPlatformSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InitTest extends SdkTestCase {

    @Test
    public void initGives101WithTheServersData() {
        // Values the server returns on init, copied into the SDK setting and read back below.
        server.lockLoginChannelStatus = 1;
        server.lockFloatingChannelStatus = 2;
        startGame();
        assertTrue(InitDataContainer.getInstance().isInitSuc());
        assertEquals(server.getBase() + "/page/terms", InitDataContainer.getInstance().getUserClauseUrl());
        assertEquals(1, SdkManager.defaultSDK().getBoRanSdkSetting().getLockLoginChannelStatus());
        assertEquals(2, SdkManager.defaultSDK().getBoRanSdkSetting().getLockFloatingCannelStatus());
        // With no channel comment in the APK the channel is yxchannelmain.
        assertEquals("yxchannelmain", SdkManager.getChannel());
    }

    @Test
    public void refusalGives102AndOffMainThreadGives103() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> codes = new ArrayList<>();
        final DaldaRaSdkSetting noKey = new DaldaRaSdkSetting();
        noKey.setAppid("demo-app");
        // initSDK called off the main thread answers 103 at once and stores no setting.
        Thread other = new Thread(() -> {
            try {
                SdkManager.defaultSDK().initSDK(activity, noKey, (code, msg) -> codes.add(code));
            } catch (SDKCallbackListenerNullException e) {
                throw new IllegalStateException(e);
            }
        });
        other.start();
        other.join();
        assertEquals(Integer.valueOf(103), codes.get(0));
        assertNull(SdkManager.defaultSDK().getBoRanSdkSetting());

        // On the main thread the same key-less setting is sent and refused with 102, and init is
        // not marked successful.
        SdkManager.defaultSDK().initSDK(activity, noKey, (code, msg) -> codes.add(code));
        idleUntil(() -> codes.size() == 2);
        assertEquals(Integer.valueOf(102), codes.get(1));
        assertTrue(!InitDataContainer.getInstance().isInitSuc());
    }

    @Test
    public void channelComesFromTheApkComment() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.closeEntry();
            // The comment has surrounding spaces and a newline, which the channel reader trims
            // away.
            zip.setComment(" channel_42 \n");
        }
        // Points the application at the temporary APK so the SDK reads its comment.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        startGame();
        assertEquals("channel_42", SdkManager.getChannel());
    }

    @Test
    public void pluginsFromTheAssetConfigsAreLoadedAndCalled() {
        loadPlugins();
        List<Integer> logouts = new ArrayList<>();
        SdkManager.defaultSDK().setOnLogoutListener((code, msg) -> logouts.add(code));
        DemoGameActivity game = startGame();
        assertTrue(game.callbacks.get(0).startsWith("init 101"));
        RecordingPlatformSdk platform = RecordingPlatformSdk.last;
        // containsAll, so other plugin calls may also have been recorded.
        assertTrue(platform.calls.toString(), platform.calls.containsAll(List.of("onCreate", "onStart", "onResume", "initComplete")));
        assertEquals(List.of("initialized"), RecordingAdsSdk.last.events);
        // A logout from the platform plugin reaches the game's logout listener with its code and
        // is also passed on to the ads plugin.
        platform.logoutListener.callBack(215, "platform logout");
        assertEquals(List.of(215), logouts);
        assertEquals(List.of("initialized", "logout"), RecordingAdsSdk.last.events);
        assertEquals("testplatform", SdkManager.getChannel());
    }
}
