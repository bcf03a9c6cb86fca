/*
 * Launches SDKActivity at KEY_POSITION 5 for login, using the activity passed to the constructor
 * as the launching context.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.daldara.game.sdk.activity.SDKActivity;

public class PlatformTrumpetLogin {

    private final Activity mActivity;

    public PlatformTrumpetLogin(Activity activity) {
        this.mActivity = activity;
    }

    public void platformLogin() {
        Intent intent = new Intent(mActivity, SDKActivity.class);
        intent.putExtra("KEY_POSITION", 5);
        this.mActivity.startActivity(intent);
    }
}
