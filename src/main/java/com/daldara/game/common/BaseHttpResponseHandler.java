package com.daldara.game.common;

import java.util.Map;

/**
 * Callbacks of one request sent through TwitterRestClient, all on the main thread: onStart, then
 * onSuccess or onFailure, then onFinish.
 */
public interface BaseHttpResponseHandler {
    void onStart();

    void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody);

    /**
     * Also called for a reply outside 2xx; statusCode is 0 when no reply arrived at all.
     */
    void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error);

    void onRetry(int retryNo);

    void onFinish();
}
