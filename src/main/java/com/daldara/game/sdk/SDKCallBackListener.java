package com.daldara.game.sdk;

/**
 * The game's callback for every SDK job: a result code and a message.
 */
public interface SDKCallBackListener {
    /**
     * Codes used here: 101/102 init, 200 registered, 210/211 login.
     */
    void callBack(int code, String msg);
}
