package com.daldara.game.sdk.platform;

/**
 * Result of a platform flow, with a PlatfromStatusCode code.
 */
public interface PlatformCallBackListener {
    /**
     * What callBackNow means is left to each receiver; PlatformAdult ignores it.
     */
    void callBack(int code, String msg, boolean callBackNow);
}
