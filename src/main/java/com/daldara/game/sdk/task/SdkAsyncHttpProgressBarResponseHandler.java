/*
 * Base for HTTP handlers tied to a progress bar. It shows a retry toast on each retry and on
 * failure, logs any failure body to stdout, and dismisses Utils' progress bar when the request
 * finishes; subclasses supply success handling.
 */
package com.daldara.game.sdk.task;

import android.content.Context;

import com.daldara.game.common.BaseHttpResponseHandler;
import com.daldara.game.sdk.util.Utils;

import java.util.Map;

public abstract class SdkAsyncHttpProgressBarResponseHandler implements BaseHttpResponseHandler {

    /**
     * Context used only for the toasts.
     */
    private Context context;

    public SdkAsyncHttpProgressBarResponseHandler(Context context){
        this.context = context;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRetry(int retryNo) {
        Utils.getInstance().toast(context, "网络连接失败，请重试");
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers,
            byte[] responseBody, Throwable error) {
        if(responseBody!=null){
            System.out.println("onFailure:"+new String(responseBody));
        }
        Utils.getInstance().toast(context, "网络连接失败，请重试");
    }

    @Override
    public void onFinish() {
        // Dismisses the progress shown through Utils, so callers that show their dialog through
        // DaldaRaProgress need their own dismissal, as PlatformPay does.
        Utils.getInstance().dissmissProgress();
    }

}
