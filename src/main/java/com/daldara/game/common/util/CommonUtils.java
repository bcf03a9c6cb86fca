/*
 * Holds one shared instance whose getSDPath returns the path of the device's primary external
 * storage directory.
 */
package com.daldara.game.common.util;

import android.os.Environment;

/**
 * Storage paths shared by the download code.
 */
public class CommonUtils {

    private static final CommonUtils mInstance = new CommonUtils();

    public static CommonUtils getInstance() {
        return mInstance;
    }

    public String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
