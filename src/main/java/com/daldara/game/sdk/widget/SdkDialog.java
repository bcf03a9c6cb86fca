package com.daldara.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog the SDK's own screens are shown in.
 */
public class SdkDialog extends Dialog {

    /**
     * theme is a style resource id applied to the dialog's window.
     */
    public SdkDialog(Context context, int theme) {
        super(context, theme);
    }
}
