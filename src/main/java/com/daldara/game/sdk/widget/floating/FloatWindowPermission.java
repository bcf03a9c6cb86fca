package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks the player for the overlay permission the floating button needs.
 */
public class FloatWindowPermission {

    /**
     * Eager single instance; it holds no state.
     */
    private static final FloatWindowPermission mInstance = new FloatWindowPermission();

    public static FloatWindowPermission getInstance() {
        return mInstance;
    }

    /**
     * Opens the system's overlay permission screen for this app when the permission is missing.
     */
    public void checkFloatWindowPermission(Activity activity) {
        // Needs API 23 or later. The settings screen opens and this returns at once, without
        // waiting for the player's answer.
        if (!Settings.canDrawOverlays(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }
}
