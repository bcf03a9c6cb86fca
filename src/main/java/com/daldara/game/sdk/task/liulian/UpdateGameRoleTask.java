/*
 * Sends the game's role details (server id and name, role id, name and level) as a POST to the SDK
 * server's /v2/game/role path, with the parameters passed through NewFetchSdkUrlParams, and turns
 * the reply into a listener callback. getInstance keeps one shared task and swaps in the latest
 * context on each call, so updateGameRole uses whichever context was passed last. A reply whose
 * status is "1" gives code 231 with the server message. Any other reply, an undecodable body or an
 * HTTP failure gives 232.
 */
package com.daldara.game.sdk.task.liulian;

import android.content.Context;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the game role to the SDK server: 231 when it is taken, 232 otherwise.
 */
public class UpdateGameRoleTask {

    /**
     * Created lazily on the first getInstance call and then shared by every later caller.
     */
    private static UpdateGameRoleTask mInstance;

    private Context mContext;

    public static synchronized UpdateGameRoleTask getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UpdateGameRoleTask();
        }
        // Overwritten on every call, even when the instance already exists, so the request uses
        // the caller's latest context.
        mInstance.mContext = context;
        return mInstance;
    }

    public void updateGameRole(final SDKCallBackListener listener, GameRoleInfo gameRoleInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("serverId", gameRoleInfo.getServerId());
        params.put("serverName", gameRoleInfo.getServerName());
        params.put("roleId", gameRoleInfo.getRoleId());
        params.put("roleName", gameRoleInfo.getRoleName());
        params.put("roleLevel", gameRoleInfo.getRoleLevel());
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/game/role"), new NewFetchSdkUrlParams(mContext).fetchParams(params),
                new SdkAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        // The body is decoded as a JSON object; when decoding yields null, the
                        // else branch reports the fixed failure text instead of reading msg.
                        Map<String, Object> map = new JsonObjectCoder().decode(new String(responseBody), null);
                        // status is compared through String.valueOf, so only a value that prints
                        // as exactly "1" counts as success; a missing status prints "null" and
                        // falls to 232.
                        if (map != null && "1".equals(String.valueOf(map.get("status")))) {
                            listener.callBack(231, String.valueOf(map.get("msg")));
                        } else {
                            listener.callBack(232, map == null ? "角色上报失败" : String.valueOf(map.get("msg")));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // Adds the HTTP status code to the failure text, so a 500 reply reports
                        // 232 with statusCode=500 in the message.
                        listener.callBack(232, "角色上报失败（statusCode=" + statusCode + "）");
                    }
                });
    }
}
