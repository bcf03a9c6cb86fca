/*
 * Base HTTP handler that leaves start, finish and retry empty; concrete subclasses, such as
 * PlatformPay's, supply success and failure handling.
 */
package com.daldara.game.sdk.task;

import com.daldara.game.common.BaseHttpResponseHandler;

public abstract class SdkAsyncHttpStandardResponseHandler implements BaseHttpResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onRetry(int retryNo) {
    }
}
