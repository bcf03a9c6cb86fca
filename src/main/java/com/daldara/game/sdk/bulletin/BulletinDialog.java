/*
 * A dialog, styled and laid out from resources looked up by name and sized 400 × 380 dp, that
 * shows the given URL in a web view. Any dismissal calls the close listener, whether it comes from
 * the cancel button or from elsewhere.
 */
package com.daldara.game.sdk.bulletin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;

/**
 * Shows the bulletin page before login; closing it hands on to the listener once.
 */
public class BulletinDialog extends Dialog {

    public BulletinDialog(Activity activity, String url, final OnCloseListener onCloseListener) {
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        setContentView(View.inflate(activity, UtilResources.getLayoutId("br_clause_web_view"), null));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // dp is converted to pixels for the screen, e.g. 400 dp at density 2.0 gives 800 px.
        attributes.width = UtilDPI.getInt(activity, 400);
        attributes.height = UtilDPI.getInt(activity, 380);
        getWindow().setAttributes(attributes);
        // Touching outside doesn't close it. Closing goes through br_cancel or a cancel such as
        // the back key, and both end in dismiss.
        setCanceledOnTouchOutside(false);
        ((WebView) findViewById(UtilResources.getId("br_clause_web_view"))).loadUrl(url);
        findViewById(UtilResources.getId("br_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // This runs once per dismissal, so the listener fires however the dialog closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onCloseListener.onClose();
            }
        });
    }

    public interface OnCloseListener {
        void onClose();
    }
}
