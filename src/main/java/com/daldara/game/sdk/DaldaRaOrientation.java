/*
 * Integer codes for game orientation: LANDSCAPE is 0, PORTRAIT is 1.
 */
package com.daldara.game.sdk;

public class DaldaRaOrientation {
    /**
     * 横向
     */
    public static final int LANDSCAPE = 0;
    /**
     * 纵向
     */
    public static final int PORTRAIT = 1;
}
