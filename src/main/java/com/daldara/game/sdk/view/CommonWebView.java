/*
 * Loads the given URL in a JavaScript-enabled WebView and answers the page's file pickers.
 * onShowFileChooser stores the page's callback and starts the chooser intent on the host activity.
 * onActivityResult turns the returned single or multiple selection into a Uri array for that
 * callback. The host activity must forward its results here, or the stored callback is never
 * answered.
 */
package com.daldara.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page screen. A page's file chooser is started for a result, and the chosen files go back
 * to the page through onActivityResult.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class CommonWebView extends WebView {

    private static final int REQUEST_FILE_CHOOSER = 0x5f1;

    private final Activity mActivity;
    // Holds at most one pending chooser callback; null when none is waiting.
    private ValueCallback<Uri[]> mFilePathCallback;

    public CommonWebView(Activity activity, String url) {
        super(activity);
        mActivity = activity;
        getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) {
                    // A new request first answers any earlier one with null, so each callback the
                    // page gave is answered once.
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                try {
                    mActivity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    mFilePathCallback = null;
                    // Returning false tells WebView that no chooser was shown, so the callback is
                    // not kept.
                    return false;
                }
                return true;
            }
        });
        loadUrl(url);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        Uri[] chosen = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A multiple selection arrives as ClipData; a single pick arrives in getData.
            if (data.getClipData() != null) {
                chosen = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < chosen.length; i++) {
                    chosen[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                chosen = new Uri[]{data.getData()};
            }
        }
        mFilePathCallback.onReceiveValue(chosen);
        mFilePathCallback = null;
    }
}
