/*
 * Routes a login either to the channel SDK or to SDKActivity. On the channel path, a LOGIN_SUCCESS
 * result is exchanged with the SDK server through loginWithPlatformData. A reply with status 1 is
 * stored by saveLogin, and its JSON goes to the game as 210 through SdkManager's login listener.
 * Channel errors, rejected replies and failed requests reach the listener given to the constructor
 * as 211. saveLogin is public and static and needs only an activity and the server's data map.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts a login: through the platform SDK when there is one and the login channel is not locked
 * to the SDK's own screens, otherwise on the SDK's login screen.
 */
public class PlatformLogin {

    private final Activity mActivity;
    private final DaldaRaSdkSetting mBoRanSdkSetting;
    private final IPlatformSdk mPlatformSdk;
    private final SDKCallBackListener mOnLoginListener;

    public PlatformLogin(Activity activity, DaldaRaSdkSetting boRanSdkSetting, IPlatformSdk platformSdk, SDKCallBackListener onLoginListener) {
        mActivity = activity;
        mBoRanSdkSetting = boRanSdkSetting;
        mPlatformSdk = platformSdk;
        mOnLoginListener = onLoginListener;
    }

    public void platformLogin(boolean isLoginSimple) {
        // A lock status of 1 forces the SDK's own screen even when a channel SDK is present; any
        // other value, e.g. 0, uses the channel.
        if (mPlatformSdk != null && mBoRanSdkSetting.getLockLoginChannelStatus() != 1) {
            mPlatformSdk.login(mActivity, new PlatformCallBackListener() {
                @Override
                public void callBack(int code, String msg, boolean callBackNow) {
                    if (code == PlatfromStatusCode.LOGIN_SUCCESS) {
                        loginWithPlatformData(msg);
                    } else {
                        mOnLoginListener.callBack(211, msg);
                    }
                }
            });
            // Returning here keeps the SDK's login screen from opening as well.
            return;
        }
        // SDKActivity receives position 1, KEY_IS_NOT_AUTO_LOGIN false and the caller's
        // simple-login flag.
        Intent intent = new Intent(mActivity, SDKActivity.class);
        intent.putExtra("KEY_POSITION", 1);
        intent.putExtra("KEY_IS_NOT_AUTO_LOGIN", false);
        intent.putExtra("IS_LOGIN_SIMPLE", isLoginSimple);
        mActivity.startActivity(intent);
    }

    private void loginWithPlatformData(String platformData) {
        Map<String, String> params = new HashMap<>();
        params.put("platformData", platformData);
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/platform_login"), new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                new SdkAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        Map<String, Object> map = new JsonObjectCoder().decode(new String(responseBody), null);
                        // Comparing as text makes both 1 and "1" count as success.
                        if (map != null && "1".equals(String.valueOf(map.get("status")))) {
                            // Success goes to the login listener SdkManager holds, while failures
                            // here go to mOnLoginListener.
                            SdkManager.defaultSDK().getOnLoginListener().callBack(210, saveLogin(mActivity, (Map<String, Object>) map.get("data")));
                        } else {
                            mOnLoginListener.callBack(211, map == null ? "登录失败" : String.valueOf(map.get("msg")));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        mOnLoginListener.callBack(211, "登录失败（statusCode=" + statusCode + "）");
                    }
                });
    }

    /**
     * Keeps a successful login (the server's data) and reports a new account as registered.
     * Returns the 210 message: userId, token and account as JSON.
     */
    public static String saveLogin(Activity activity, Map<String, Object> data) {
        // String.valueOf turns missing keys into "null", so a reply without an account stores the
        // text "null".
        String account = String.valueOf(data.get("account"));
        String token = String.valueOf(data.get("token"));
        UserCookies.getInstance(activity).setUserInfo(account, token);
        LoginDataContainer loginData = LoginDataContainer.getInstance();
        loginData.setUserToken(token);
        // A fresh login clears any token of a previously entered trumpet account.
        loginData.setTrumpetToken(null);
        List<LoginDataContainer.FloatingItem> items = new ArrayList<>();
        // Anything but a list leaves an empty menu, so the stored list is never null after a
        // login; each entry is read as a map with name and url.
        if (data.get("floatingItems") instanceof List) {
            for (Object item : (List<?>) data.get("floatingItems")) {
                Map<?, ?> itemMap = (Map<?, ?>) item;
                items.add(new LoginDataContainer.FloatingItem(String.valueOf(itemMap.get("name")), String.valueOf(itemMap.get("url"))));
            }
        }
        loginData.setFloatingItemList(items);
        // Saving moves this account to the top of the login history.
        new LoginHistoryService(activity).save(account, String.valueOf(data.get("password")));
        // Only a JSON boolean true counts; "true" as a string does not, so no 200 is sent for it.
        if (Boolean.TRUE.equals(data.get("isNew"))) {
            SdkManager.defaultSDK().getOnRegListener().callBack(200, account);
        }
        Map<String, String> message = new HashMap<>();
        message.put("userId", String.valueOf(data.get("userId")));
        message.put("token", token);
        message.put("account", account);
        // For example, data {userId: 7, token: "t", account: "a"} gives
        // {"userId":"7","token":"t","account":"a"}, with numbers becoming strings. Key order
        // follows the HashMap and isn't fixed.
        return new JSONObject(message).toString();
    }
}
