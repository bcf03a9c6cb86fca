/*
 * Reads an amount the player types, stores it in SdkManager.payData and restarts the pay through
 * PlatformPay; the cancel button instead reports 221 to the pay listener. Either way the dialog is
 * dismissed and the activity finished.
 */
package com.daldara.game.sdk.view.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.util.Utils;

/**
 * Asks the player for the amount when the game gave none, then starts the pay again with it.
 */
@SuppressLint("ViewConstructor")
public class PayGameUserEnterView extends FrameLayout implements View.OnClickListener {

    private final Activity mActivity;
    private final Dialog mDialog;
    private final EditText mEditMoney;
    private final View mBtnConfirm;

    public PayGameUserEnterView(Activity activity, Dialog dialog, Bundle data) {
        super(activity);
        mActivity = activity;
        mDialog = dialog;
        // Inflates the layout into this view, so the buttons can be found on it directly.
        inflate(activity, UtilResources.getLayoutId("br_pay_enter_view"), this);
        mEditMoney = findViewById(UtilResources.getId("edit_money"));
        mBtnConfirm = findViewById(UtilResources.getId("btn_confirm"));
        mBtnConfirm.setOnClickListener(this);
        findViewById(UtilResources.getId("br_cancel")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm and cancel buttons have this listener, so any other click is the
        // cancel.
        if (v == mBtnConfirm) {
            float money;
            try {
                money = Float.parseFloat(mEditMoney.getText().toString());
            } catch (NumberFormatException e) {
                // Text that does not parse, such as an empty field, becomes 0 and is rejected
                // below.
                money = 0;
            }
            // Example: 6 passes, while 0, -5 and "abc" toast and keep the dialog open.
            if (money <= 0) {
                Utils.getInstance().toast(mActivity, "请输入正确的金额");
                return;
            }
            SdkManager.payData.setMoney(money);
            mDialog.dismiss();
            mActivity.finish();
            // The pay restarts after the activity is told to finish, using the amount just stored.
            PlatformPay.getInstance().platformPay(mActivity);
        } else {
            SdkManager.defaultSDK().getOnPayListener().callBack(221, "支付已取消");
            mDialog.dismiss();
            mActivity.finish();
        }
    }
}
