package com.daldara.game.sdk.advertising;

import android.app.Activity;
import android.content.Intent;

/**
 * 广告sdk生命周期接口
 *
 */

public interface IAdvertisingSdkLifecycle {
    /**
     * 对应Activity.onCreate
     */
    void onCreate(Activity activity, Intent intent);

    /**
     * 对应Activity.onStart
     */
    void onStart(Activity activity);

    /**
     * 对应Activity.onRestart
     */
    void onRestart(Activity activity);

    /**
     * 对应Activity.onResume
     */
    void onResume(Activity activity);

    /**
     * 对应Activity.onPause
     */
    void onPause(Activity activity);

    /**
     * 对应Activity.onStop
     */
    void onStop(Activity activity);

    /**
     * 对应Activity.onDestroy
     */
    void onDestroy(Activity activity);

    /**
     * 对应Activity.onNewIntent
     */
    void onNewIntent(Activity activity, Intent intent);

    /**
     * 对应Activity.onActivityResult
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
