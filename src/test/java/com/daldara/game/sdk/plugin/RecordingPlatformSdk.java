/*
 * Acts as a channel plugin for tests. Each SDK request is appended to calls as text, and the
 * listener passed with login, checkAge, logout or pay is kept so a test can answer as the channel
 * would by calling listener.callBack. It serves as its own lifecycle, so create, start and resume
 * land in the same list. The constructor publishes the newest instance in last.
 */
package com.daldara.game.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.advertising.IAdvertisingSdkLifecycle;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel plugin as an integrator would name it in assets: records what the SDK calls and keeps
 * the listeners it is handed, so a test can answer for the channel.
 */
public class RecordingPlatformSdk implements IPlatformSdk, IAdvertisingSdkLifecycle {

    public static RecordingPlatformSdk last;
    public final List<String> calls = new ArrayList<>();
    /**
     * Only the most recent listener is kept; a later login, age check, logout or pay replaces it,
     * so a test answers whatever the SDK asked last.
     */
    public PlatformCallBackListener listener;
    /**
     * Stored but never called by this class; a test can call it to act as a channel-side logout.
     */
    public SDKCallBackListener logoutListener;

    public RecordingPlatformSdk() {
        last = this;
    }

    @Override
    public String getPlatformName(Activity activity) {
        return "testplatform";
    }

    @Override
    public void setOnLogoutListener(SDKCallBackListener onLogoutListener) {
        logoutListener = onLogoutListener;
    }

    @Override
    public void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting setting) {
        calls.add("initComplete");
    }

    @Override
    public void login(Activity activity, PlatformCallBackListener listener) {
        calls.add("login");
        this.listener = listener;
    }

    @Override
    public void checkAge(Activity activity, PlatformCallBackListener listener) {
        calls.add("checkAge");
        this.listener = listener;
    }

    @Override
    public void commitGameRole(Activity activity, GameRoleInfo gameRoleInfo) {
        calls.add("role " + gameRoleInfo.getRoleName());
    }

    @Override
    public void logoutPlatformSDK(Activity activity, PlatformCallBackListener listener) {
        // Unlike the other requests, this one is not written to calls.
        this.listener = listener;
    }

    @Override
    public void showFloatView(Activity activity) {
    }

    @Override
    public void closeFloatView(Activity activity) {
    }

    @Override
    public IAdvertisingSdkLifecycle getLifecycle() {
        return this;
    }

    @Override
    public boolean exitGame(Activity activity, int keyCode, KeyEvent keyEvent, SDKCallBackListener listener) {
        // Returns true without calling the listener.
        return true;
    }

    @Override
    public String getPayWayCode(Activity activity) {
        return "testpay";
    }

    @Override
    public void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting setting, PlatformCallBackListener listener) {
        // Recorded as pay, order number and float amount, e.g. pay DR5 30.0 for an order of 30.
        calls.add("pay " + payData.getBoRanOrderNum() + " " + payData.getMoney());
        this.listener = listener;
    }

    @Override
    public void onCreate(Activity activity, Intent intent) {
        calls.add("onCreate");
    }

    @Override
    public void onStart(Activity activity) {
        calls.add("onStart");
    }

    /**
     * This and the remaining lifecycle callbacks record nothing, so calls only ever shows create,
     * start and resume from the lifecycle.
     */
    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        calls.add("onResume");
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
