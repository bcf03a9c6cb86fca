package com.daldara.game.sdk;

/**
 * Thrown when the game hands the SDK a null callback listener.
 */
public class SDKCallbackListenerNullException extends Exception {
    /**
     * Checked, so a caller handing over a listener must catch or declare it.
     */
    public SDKCallbackListenerNullException(String message) {
        super(message);
    }
}
