package com.daldara.game.sdk.util;

import android.app.Application;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.autosdf.AdsSdkPlugin;
import com.daldara.game.sdk.autosdf.AutoSdkPlugin;

/**
 * Application start-up of the SDK: resources and the integrator's plugin configs.
 */
public class DaldaRaApplicationUtils {

    /**
     * UtilResources is set up first, since lookups through it, such as SdkUrl's base URL, need it.
     */
    public static void onCreate(Application application) {
        UtilResources.initResourcesContext(application);
        AutoSdkPlugin.getInstance().init(application);
        AdsSdkPlugin.getInstance().init(application);
    }
}
