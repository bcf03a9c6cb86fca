/*
 * Shows a two-button prompt about binding a phone. It does no work of its own and only reports the
 * choice to its listener as BIND_CANCEL or BIND_PHONE.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.daldara.game.common.util.UtilResources;

public class BindPhoneTipsView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;
    private String mBindUrl;
    private OnBindPhoneDialogClickListener mBindPhoneDialogClickListener;
    private Button btnCancel;
    private Button btnBind;

    /**
     * Codes passed to bindDialogClick: 1 when the cancel button is pressed, 2 when the bind button
     * is pressed.
     */
    public static final int BIND_CANCEL = 1;
    public static final int BIND_PHONE = 2;


    public BindPhoneTipsView(Activity activity, String bindUrl, OnBindPhoneDialogClickListener listener) {
        super(activity);

        mActivity = activity;
        mBindUrl = bindUrl;
        mBindPhoneDialogClickListener = listener;

        initViews();
    }

    public interface OnBindPhoneDialogClickListener {
        void bindDialogClick(int status);
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_bind_phone_tip"), this);

        btnCancel = findViewById(UtilResources.getId("btn_cancel"));
        btnBind = findViewById(UtilResources.getId("btn_bind"));

        btnCancel.setOnClickListener(this);
        btnBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is required here, because both branches call it without a null check.
        if (v == btnCancel) {
            mBindPhoneDialogClickListener.bindDialogClick(BIND_CANCEL);
        } else if (v == btnBind) {
            mBindPhoneDialogClickListener.bindDialogClick(BIND_PHONE);
        }
    }
}
