/*
 * Methods a channel adapter implements so the SDK can route login, the age check, role reporting,
 * logout, the floating view, exit and payment through the channel. PlatformLogin calls login and
 * PlatformAdult calls checkAge.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.advertising.IAdvertisingSdkLifecycle;
import com.daldara.game.sdk.data.bean.GameRoleInfo;

/**
 * A channel's SDK adapter. The integrator names its class in
 * assets/daldara_sdk_plugin_config.xml; AutoSdkPlugin loads it.
 */
public interface IPlatformSdk {

    String getPlatformName(Activity activity);

    void setOnLogoutListener(SDKCallBackListener onLogoutListener);

    void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting setting);

    /**
     * PlatformLogin treats PlatfromStatusCode.LOGIN_SUCCESS as success and sends msg to the server
     * as platformData; any other code reaches the game as 211.
     */
    void login(Activity activity, PlatformCallBackListener listener);

    /**
     * PlatformAdult passes code and msg to the game unchanged and ignores callBackNow.
     */
    void checkAge(Activity activity, PlatformCallBackListener listener);

    void commitGameRole(Activity activity, GameRoleInfo gameRoleInfo);

    void logoutPlatformSDK(Activity activity, PlatformCallBackListener listener);

    void showFloatView(Activity activity);

    void closeFloatView(Activity activity);

    IAdvertisingSdkLifecycle getLifecycle();

    boolean exitGame(Activity activity, int keyCode, KeyEvent keyEvent, SDKCallBackListener listener);

    String getPayWayCode(Activity activity);

    void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting setting, PlatformCallBackListener listener);
}
