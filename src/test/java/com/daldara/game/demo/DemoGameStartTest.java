/*
 * Starts the demo game and checks that init answers 101 and that the dialog then opened shows the
 * three login choices.
 */
package com.daldara.game.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.daldara.game.sdk.SdkTestCase;

import org.junit.Test;

/**
 * The start: the demo game inits the SDK against the stand-in, gets 101 and opens the login
 * screen.
 */
public class DemoGameStartTest extends SdkTestCase {

    @Test
    public void initThenLoginScreen() {
        DemoGameActivity game = startGame();
        // Entry 0 is the init callback.
        assertTrue(game.callbacks.get(0), game.callbacks.get(0).startsWith("init 101"));
        openStarted(game);
        Dialog login = latestDialog();
        assertTrue(login.isShowing());
        StringBuilder screen = new StringBuilder();
        // The three labels are read in this order and bracketed, so the final equality checks both
        // their text and their order.
        for (String id : new String[]{"tv_loginRegister", "tv_loginPhone", "tv_loginUser"}) {
            screen.append('[').append(((TextView) find(login, id)).getText()).append("] ");
        }
        System.out.println("[sdk] login screen shows: " + screen);
        assertEquals("[游客登录] [手机号登录] [账号登录] ", screen.toString());
    }
}
