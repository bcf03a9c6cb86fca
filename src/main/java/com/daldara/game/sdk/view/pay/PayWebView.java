/*
 * Hosts a payment page in a WebView and turns calls from the page's script into pay-listener
 * callbacks. Each PayBridge method posts its work to the activity's main thread; paySuccess
 * reports 223 with the order number, payCancel reports 221, and both then finish the activity
 * through close. platformPay hands the order and amount, with this view, to PlatformPay. mClosed
 * records that a result was already sent, so the detach hook reports a cancel only when the view
 * leaves without one.
 */
package com.daldara.game.sdk.view.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.platform.PlatformPay;

/**
 * The server's cashier page. The page reports back through the "DaldaRaPay" JavaScript
 * interface; leaving the screen before a result (back) reports a cancel.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class PayWebView extends WebView {

    private final Activity mActivity;
    // Set by close and by the detach hook; once it is true, detaching sends nothing more.
    private boolean mClosed;

    public PayWebView(Activity activity, Bundle data) {
        super(activity);
        mActivity = activity;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        // The page reaches the bridge as a script global of this name, and without
        // setJavaScriptEnabled above its calls would never run.
        addJavascriptInterface(new PayBridge(), "DaldaRaPay");
        loadUrl(data.getString("KEY_PAY_URL"));
    }

    public void close() {
        mClosed = true;
        mActivity.finish();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On success, close runs before the finishing activity detaches the view, so this check
        // keeps a success from being followed by a second, cancel callback.
        if (!mClosed) {
            mClosed = true;
            SdkManager.defaultSDK().getOnPayListener().callBack(221, "支付已取消");
        }
    }

    /**
     * Called by the page's script, off the main thread; each call is handed to the main thread.
     */
    public class PayBridge {

        @JavascriptInterface
        public void paySuccess(final String orderNum) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkManager.defaultSDK().getOnPayListener().callBack(223, orderNum);
                    close();
                }
            });
        }

        @JavascriptInterface
        public void payCancel() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkManager.defaultSDK().getOnPayListener().callBack(221, "支付已取消");
                    close();
                }
            });
        }

        @JavascriptInterface
        public void platformPay(final String orderNum, final String money) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlatformPay.getInstance().platFormSdkPay(mActivity, orderNum, money, PayWebView.this);
                }
            });
        }
    }
}
