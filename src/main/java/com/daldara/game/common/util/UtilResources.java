/*
 * Resolves resource ids by name and type against the package of a stored application context.
 * initResourcesContext must run before any lookup, and after destroy every lookup throws
 * NullPointerException.
 */
package com.daldara.game.common.util;

import android.content.Context;

/**
 * Looks resources up by name in the host package, through the application context it holds.
 */
public class UtilResources {

    private static Context mContext;

    public static void initResourcesContext(Context context) {
        // The application context is kept rather than the one passed in, so an activity handed
        // here isn't held.
        mContext = context.getApplicationContext();
    }

    public static void destroy() {
        mContext = null;
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static String getString(String name) {
        return mContext.getString(getStringId(name));
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists.
     */
    private static int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
