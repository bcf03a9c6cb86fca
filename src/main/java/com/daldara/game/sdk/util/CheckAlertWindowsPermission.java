package com.daldara.game.sdk.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Tells whether the app may draw over other apps, which the floating button needs.
 */
public class CheckAlertWindowsPermission {

    /**
     * Settings.canDrawOverlays is available from API level 23.
     */
    public boolean isGetAlertWindowsPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
