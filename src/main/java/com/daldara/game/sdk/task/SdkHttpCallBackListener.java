/*
 * Listener receiving an integer code and a message string.
 */
package com.daldara.game.sdk.task;

public interface SdkHttpCallBackListener{
    void callBack(int code,String msg);
}
