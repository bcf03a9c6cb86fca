/*
 * Shows a fixed-size dialog whose WebView loads the user clause URL from InitDataContainer when it
 * is built, with a close icon that cancels the dialog.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.InitDataContainer;

public class UserClauseDialog extends Dialog implements View.OnClickListener {
    
    private Activity mActivity;
    
    private ImageView ivCancel;
    private WebView clauseWebView;
    
    public UserClauseDialog(Activity context) {
        super(context, UtilResources.getStyleId("ll_dialog_login"));
        this.mActivity = context;
        initViews();
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    private void initViews() {
        // The content view has to be set before findViewById can find the icon and the WebView.
        setContentView(View.inflate(mActivity, UtilResources.getLayoutId("br_clause_web_view"), null));
        
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = UtilDPI.getInt(mActivity, 400);
        // Both sizes are the values UtilDPI.getInt derives from 400 and 380.
        attributes.height = UtilDPI.getInt(mActivity, 380);
        getWindow().setAttributes(attributes);
        
        ivCancel = findViewById(UtilResources.getId("br_cancel"));
        ivCancel.setOnClickListener(this);
        clauseWebView = findViewById(UtilResources.getId("br_clause_web_view"));
        // The URL is loaded once in the constructor, so showing the same dialog again does not
        // reload it.
        clauseWebView.loadUrl(InitDataContainer.getInstance().getUserClauseUrl());
    }
    
    @Override
    public void onClick(View v) {
        // The view reference is compared instead of its id, since only the close icon is given
        // this listener.
        if (v == ivCancel) {
            this.cancel();
        }
    }
    
}
