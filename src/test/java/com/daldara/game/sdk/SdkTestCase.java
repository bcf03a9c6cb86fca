/*
 * Gives every SDK test a fresh world. Before each test it resets the SDK's static state by
 * reflection and through the data containers' setters, then starts a new SdkStubServer on the
 * default port, which stopServer closes afterwards. The helpers drive Robolectric's main looper
 * while the server answers on other threads. They also build SDKActivity from the intent an
 * activity started and find dialog views by resource name, so a test reaches a logged-in game in
 * one call.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.daldara.game.common.download.DatabaseHelper;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.demo.DemoGameActivity;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.autosdf.AdsSdkPlugin;
import com.daldara.game.sdk.autosdf.AutoSdkPlugin;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.platform.PlatformAdult;
import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.util.DaldaRaProgress;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.stub.SdkStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh stand-in server with the SDK's singletons cleared, as in a new
 * process. Plugins are off unless a test loads the asset configs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected SdkStubServer server;

    @Before
    public void startSdkWorld() throws Exception {
        // Nulls each static field whose type is its own class, where these classes keep their
        // single instance, plus fields named sqLiteDatabase, mChannel or payData; passing a null
        // receiver is how reflection writes a static field.
        for (Class<?> type : new Class<?>[]{SdkManager.class, UserCookies.class, PlatformPay.class, PlatformAdult.class,
                DaldaRaProgress.class, AutoSdkPlugin.class, AdsSdkPlugin.class, DatabaseHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type
                        || field.getName().equals("sqLiteDatabase") || field.getName().equals("mChannel")
                        || field.getName().equals("payData")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // These containers are not in the list above, so their state from an earlier test is
        // cleared through setters instead.
        InitDataContainer.getInstance().setInitSuc(false);
        InitDataContainer.getInstance().setBulletinUrl(null);
        LoginDataContainer.getInstance().setUserToken(null);
        LoginDataContainer.getInstance().setTrumpetToken(null);
        LoginDataContainer.getInstance().setFloatingItemList(null);
        // Every test binds the same port, so the server must be stopped after each test before the
        // next one can start.
        server = new SdkStubServer(SdkStubServer.DEFAULT_PORT);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void loadPlugins() {
        // Inits both plugin singletons with the application context, the same calls some pay tests
        // make inline.
        AutoSdkPlugin.getInstance().init(RuntimeEnvironment.getApplication());
        AdsSdkPlugin.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds; requests answer on other threads. */
    protected static void idleUntil(BooleanSupplier condition) {
        // The ten-second deadline is checked only after the condition fails, so a condition
        // already true always passes; the 5 ms sleep gives server threads time to post their
        // answers.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The game activity, after init has answered. */
    protected static DemoGameActivity startGame() {
        final DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class).setup().get();
        // The first callback is the init answer, which is why the pay tests read their result from
        // index 1.
        idleUntil(() -> !game.callbacks.isEmpty());
        return game;
    }

    /** Creates the SDK screen the activity last started. */
    protected static SDKActivity openStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    protected static View find(Dialog dialog, String id) {
        // Ids are looked up by resource name, so a test can name a layout id such as btn_confirm.
        return dialog.findViewById(UtilResources.getId(id));
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A new visitor account logged in through the login screen; returns the trumpet screen's host. */
    protected static DemoGameActivity loggedInGame() {
        DemoGameActivity game = startGame();
        // Builds the login screen the game started and taps the register entry on its dialog; the
        // wait ends when UserCookies reports a login.
        openStarted(game);
        find(latestDialog(), "tv_loginRegister").performClick();
        idleUntil(() -> UserCookies.getInstance(game).isLogin());
        return game;
    }
}
