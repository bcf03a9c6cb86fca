/*
 * Builds the request parameter map shared by SDK server calls. The constructor fills it with app
 * keys, channel, SDK version, platform, device and network details, a millisecond timestamp and
 * the stored login tokens, and fetchParams merges the caller's fields on top. The timestamp is
 * taken at construction, so one instance should back one request.
 */
package com.daldara.game.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class NewFetchSdkUrlParams {

    private Map<String, String> params;

    public NewFetchSdkUrlParams(Context context){
        params = new HashMap<String, String>();
        params.put("appId", SdkManager.defaultSDK().getBoRanSdkSetting().getAppid());
        params.put("appKey", SdkManager.defaultSDK().getBoRanSdkSetting().getAppkey());
        params.put("channelCode", SdkManager.getChannel());
        params.put("sdkVersion", SdkManager.SDK_VERSION_NAME);
        params.put("sdkVersionCode", String.valueOf(SdkManager.SDK_VERSION_CODE));
        params.put("romPlatform", "android");
        params.put("sdkPlatform", SdkManager.defaultSDK().getPlatformName());
        params.put("deviceId", Utils.getInstance().getDeviceId(context));
        params.put("network", Utils.getInstance().getNetworkState(context));
        params.put("phoneModel", Utils.getInstance().getPhoneModel());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String token = LoginDataContainer.getInstance().getUserToken();
        // TextUtils.isEmpty treats null as empty, so a missing token is sent as "" rather than
        // leaving the key out.
        params.put("userToken", TextUtils.isEmpty(token) ? "" : token);

        params.put("imei", Utils.getInstance().getDeviceIMEI());
        params.put("mac", Utils.getInstance().getCurrentMAC());
        params.put("ua", Utils.getInstance().getUserAgent());
        params.put("adid", Utils.getInstance().getDeviceADID());
        params.put("oaid", Utils.getInstance().getDeviceOAID());
        String trumpetToken = LoginDataContainer.getInstance().getTrumpetToken();
        params.put("trumpetToken", TextUtils.isEmpty(trumpetToken) ? "" : trumpetToken);
    }

    /**
     * Caller entries overwrite constructor entries with the same key; for example, passing appId
     * replaces the configured one. The internal map itself is returned, so repeated calls add to
     * the same map.
     */
    public Map<String, String> fetchParams(Map<String, String> map){
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }
}
