package com.daldara.game.sdk.platform;

import android.app.Activity;

import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;

/**
 * The real-name check: the platform SDK's own when there is one, otherwise the SDK's dialog. The
 * codes (10 with the age message, 11, -10) go to the game as they come.
 */
public class PlatformAdult {

    private static PlatformAdult mInstance;

    private Activity mActivity;
    private IPlatformSdk mPlatformSdk;

    /**
     * One instance, rebound to the latest activity on every call, so checkAge uses whichever
     * activity asked last.
     */
    public static PlatformAdult getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new PlatformAdult();
        }
        mInstance.mActivity = activity;
        return mInstance;
    }

    public void setPlatformSdk(IPlatformSdk platformSdk) {
        mPlatformSdk = platformSdk;
    }

    public void checkAge(final SDKCallBackListener listener) {
        // callBackNow is dropped; code and message reach the game unchanged.
        PlatformCallBackListener callBack = new PlatformCallBackListener() {
            @Override
            public void callBack(int code, String msg, boolean callBackNow) {
                listener.callBack(code, msg);
            }
        };
        // With no platform SDK set, the SDK's own identity dialog is shown.
        if (mPlatformSdk != null) {
            mPlatformSdk.checkAge(mActivity, callBack);
        } else {
            new BindIdentifyDialog(mActivity, callBack).show();
        }
    }
}
