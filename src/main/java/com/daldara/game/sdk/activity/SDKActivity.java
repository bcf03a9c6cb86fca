/*
 * Single activity that picks an SDK screen from the integer extra KEY_POSITION: 1 opens the login
 * dialog, 5 the trumpet login dialog, 2 a payment screen, and 4 a web page from
 * INTENT_KEY_WEB_VIEW_URL. Only the web-page case keeps its view in a field, so onActivityResult
 * has something to forward to only in that case.
 */
package com.daldara.game.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.view.CommonWebView;
import com.daldara.game.sdk.view.center.AutoLoginView;
import com.daldara.game.sdk.view.center.LoginHomeDialog;
import com.daldara.game.sdk.view.center.TrumpetLoginDialog;
import com.daldara.game.sdk.view.pay.PayGameUserEnterView;
import com.daldara.game.sdk.view.pay.PayWebView;
import com.daldara.game.sdk.widget.SdkDialog;

public class SDKActivity extends Activity {

    public static final String INTENT_KEY_WEB_VIEW_URL = "intent_key_web_view_url";
    private CommonWebView mCommonWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        // A value the switch does not handle, including the 0 returned when the key is absent,
        // shows nothing.
        int type = data.getInt("KEY_POSITION");
        switch (type){
            //注册登录页
            case 1:
                new LoginHomeDialog(this,data.getBoolean("KEY_IS_NOT_AUTO_LOGIN"),data.getBoolean("IS_LOGIN_SIMPLE")).show();
                break;
            //小喇叭浮标
            case 5:
                new TrumpetLoginDialog(this, new AutoLoginView.OnSwitchAccountListener() {
                    @Override
                    public void onSwitchAccountListener() {
                        // Switching account opens the full login dialog with true and false as its
                        // two flags, the same positions that case 1 fills from
                        // KEY_IS_NOT_AUTO_LOGIN and IS_LOGIN_SIMPLE.
                        new LoginHomeDialog(SDKActivity.this,true,false).show();
                    }
                }).show();
                break;
            case 2:
                float money = data.getFloat("KEY_MONEY");
                // A missing KEY_MONEY reads as 0.0, so it takes the entry-view branch below, as
                // does any negative amount; only a positive amount goes straight to PayWebView.
                if(money <= 0){
                    SdkDialog dialog = new SdkDialog(this, UtilResources.getStyleId("ll_dialog_login"));
                    dialog.setContentView(new PayGameUserEnterView(this,dialog,data));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                    wl.width = UtilDPI.getInt(this, 460);
                    dialog.getWindow().setAttributes(wl);
                }else {
                    setContentView(new PayWebView(this,data));
                }
                break;
            case 4:
                mCommonWebView = new CommonWebView(this, data.getString(INTENT_KEY_WEB_VIEW_URL));
                setContentView(mCommonWebView);
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCommonWebView != null) {
            mCommonWebView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
