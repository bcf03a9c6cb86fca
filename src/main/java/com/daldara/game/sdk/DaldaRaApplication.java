/*
 * Application subclass that passes itself to DaldaRaApplicationUtils.onCreate right after the
 * platform's own startup has run.
 */
package com.daldara.game.sdk;

import android.app.Application;

import com.daldara.game.sdk.util.DaldaRaApplicationUtils;

public class DaldaRaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DaldaRaApplicationUtils.onCreate(this);
    }


}
