package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for ByteDance's closed Hume channel reader, which no registry serves. An APK packed
 * without Hume carries no Hume channel, so this gives none and SdkManager falls back to the APK
 * comment and then the platform name.
 */
public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }
}
