/*
 * Quiet base HTTP handler: start, retry and finish do nothing, and failure only prints the
 * response body to stdout when one exists.
 */
package com.daldara.game.sdk.task;

import com.daldara.game.common.BaseHttpResponseHandler;

import java.util.Map;

public abstract class SdkAsyncHttpResponseHandler implements BaseHttpResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onRetry(int retryNo) {
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers,
            byte[] responseBody, Throwable error) {
        if(responseBody!=null){
            System.out.println("onFailure:"+new String(responseBody));
        }
    }

    @Override
    public void onFinish() {
    }
}
