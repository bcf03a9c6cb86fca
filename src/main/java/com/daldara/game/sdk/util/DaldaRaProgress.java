/*
 * Keeps a single non-cancelable progress dialog tied to one context; asking with a different
 * context dismisses the old dialog and builds a new one for the new context.
 */
package com.daldara.game.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog of the SDK, made anew when another screen asks for it.
 */
public class DaldaRaProgress {

    private static DaldaRaProgress mInstance;

    private final Context mContext;
    private final ProgressDialog mProgressDialog;

    private DaldaRaProgress(Context context) {
        mContext = context;
        mProgressDialog = new ProgressDialog(context);
        // The player cannot close it with back or an outside tap; only dissmissProgress closes it.
        mProgressDialog.setCancelable(false);
    }

    public static synchronized DaldaRaProgress getInstance(Context context) {
        // Contexts are compared by identity, so repeated calls from the same activity reuse its
        // dialog.
        if (mInstance == null || mInstance.mContext != context) {
            if (mInstance != null) {
                mInstance.dissmissProgress();
            }
            mInstance = new DaldaRaProgress(context);
        }
        return mInstance;
    }

    public void showProgress(String message) {
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void dissmissProgress() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
