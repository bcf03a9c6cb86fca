/*
 * Sends the init request built by NewFetchSdkUrlParams and interprets the reply. A decoded reply
 * with status 1 stores the bulletin and user-terms URLs and marks init done in InitDataContainer.
 * It also writes both lock statuses into the setting, tells the game 101 and then calls the
 * completion listener. Any other reply, or a failed request, tells the game 102, and the
 * completion listener is not called.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;

import java.util.Map;

/**
 * Asks the SDK server for the init data; the game hears 101 on success and 102 otherwise.
 */
public class PlatformInit {

    private final Activity mActivity;
    private final DaldaRaSdkSetting mBoRanSdkSetting;
    private final IPlatformSdk mPlatformSdk;

    public PlatformInit(Activity activity, DaldaRaSdkSetting boRanSdkSetting, IPlatformSdk platformSdk) {
        mActivity = activity;
        mBoRanSdkSetting = boRanSdkSetting;
        mPlatformSdk = platformSdk;
    }

    /**
     * On success the server's lock statuses go into the setting this was handed, which is the
     * one SdkManager reads them from.
     */
    public void initPlatform(final OnLiuLianInitCompleteListener listener) {
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/sdk/init"), new NewFetchSdkUrlParams(mActivity).fetchParams(null),
                new SdkAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        // A body that isn't a JSON object decodes to null through the fallback and
                        // is treated like a failed status.
                        Map<String, Object> map = new JsonObjectCoder().decode(new String(responseBody), null);
                        // status is read through toString, so both 1 and "1" pass. For example,
                        // {"status":0,"msg":"x"} gives 102 with "x", while a non-object body gives
                        // 102 with the fixed failure message.
                        if (map == null || map.get("status") == null || Integer.parseInt(map.get("status").toString()) != 1) {
                            SdkManager.defaultSDK().getOnInitListener().callBack(102, map == null ? "初始化失败" : String.valueOf(map.get("msg")));
                            return;
                        }
                        // String.valueOf turns a missing key into the text "null" rather than
                        // null.
                        InitDataContainer.getInstance().setBulletinUrl(String.valueOf(map.get("bulletinUrl")));
                        InitDataContainer.getInstance().setUserClauseUrl(String.valueOf(map.get("userClauseUrl")));
                        mBoRanSdkSetting.setLockLoginChannelStatus(Integer.parseInt(map.get("lockLoginChannelStatus").toString()));
                        mBoRanSdkSetting.setLockFloatingCannelStatus(Integer.parseInt(map.get("lockFloatingChannelStatus").toString()));
                        // Init is marked done before the 101 callback, so the game sees it
                        // completed when it reacts to 101.
                        InitDataContainer.getInstance().setInitSuc(true);
                        SdkManager.defaultSDK().getOnInitListener().callBack(101, String.valueOf(map.get("msg")));
                        listener.onLiuLianInitComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                        // The base handler's failure handling runs first; statusCode is 0 when no
                        // reply came.
                        super.onFailure(statusCode, headers, responseBody, error);
                        SdkManager.defaultSDK().getOnInitListener().callBack(102, "初始化失败（statusCode=" + statusCode + "）");
                    }
                });
    }

    public interface OnLiuLianInitCompleteListener {
        void onLiuLianInitComplete();
    }
}
