/*
 * Plays the part of a game that embeds the SDK, for the tests: onCreate initialises it with demo
 * credentials, every lifecycle call and activity result is passed on, and printer listeners print
 * each callback and add it to callbacks. When init answers 101 the listener starts a login whose
 * own printer records into the same list, so the init result comes first and later entries follow
 * in arrival order.
 */
package com.daldara.game.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part: init in onCreate, login once init gives 101, lifecycle forwarded, each callback
 * printed and kept.
 */
public class DemoGameActivity extends Activity {

    /**
     * Public so tests can read and count the recorded "job code msg" strings.
     */
    public final List<String> callbacks = new ArrayList<>();

    public SDKCallBackListener printer(final String job) {
        return new SDKCallBackListener() {
            @Override
            public void callBack(int code, String msg) {
                System.out.println("[game] " + job + " -> " + code + " " + msg);
                callbacks.add(job + " " + code + " " + msg);
                // Only init's 101 triggers a login; every other code and job is just recorded.
                if (job.equals("init") && code == 101) {
                    try {
                        SdkManager.defaultSDK().login(DemoGameActivity.this, printer("login"));
                    } catch (SDKCallbackListenerNullException e) {
                        // The checked exception is rethrown unchecked because callBack cannot
                        // declare it.
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK's onCreate is forwarded before initSDK is called.
        SdkManager.defaultSDK().onCreate(this);
        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        setting.setAppid("demo-app");
        setting.setAppkey("demo-key");
        setting.setDEBUG(true);
        try {
            SdkManager.defaultSDK().initSDK(this, setting, printer("init"));
        } catch (SDKCallbackListenerNullException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.defaultSDK().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkManager.defaultSDK().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.defaultSDK().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.defaultSDK().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.defaultSDK().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.defaultSDK().onActivityResult(this, requestCode, resultCode, data);
    }
}
