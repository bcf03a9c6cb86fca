/*
 * Listener receiving an integer code and the boRanOrderNum string.
 */
package com.daldara.game.sdk.task;

public interface PayPlatformCallBackListener {
    void callBack(int code, String boRanOrderNum);
}
