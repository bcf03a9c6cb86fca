/*
 * Generic callback with typed success data, an error message and a finish hook.
 */
package com.daldara.game.sdk.task;

public interface DataCallBack<T> {
    public void onSuccess(T data);
    public void onError(String message);
    public void onFinish();
}
