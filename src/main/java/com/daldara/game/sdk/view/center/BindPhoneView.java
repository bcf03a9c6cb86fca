/*
 * Binds a phone number in two requests: the phone and token go out to get an SMS code, then the
 * phone, code and token go out to confirm. A TextWatcher keeps the send-code button enabled only
 * while the phone field holds 11 characters. After a successful send, a 60-second CountDownTimer
 * disables the button and shows the seconds left until it enables it again. Cancel and a confirmed
 * bind reach the host through bindPhoneClick; every other outcome shows a toast or nothing and
 * keeps the form.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;
    private String mUserToken;
    private OnBindPhoneListener mBindPhoneListener;
    private EditText editPhone;
    private EditText editVerifyCode;
    private Button btnSendVerifyCode;
    private ImageView brCancel;
    private Button btnConfirm;

    /**
     * Codes passed to bindPhoneClick: 1 for the cancel icon, and 2 only after the server accepts
     * the code.
     */
    public static final int BIND_CANCEL = 1;
    public static final int BIND_CONFIRM = 2;


    private JsonObjectCoder mJsonObjectCoder;

    public BindPhoneView(Activity context,
                         String userToken,
                         OnBindPhoneListener listener) {
        super(context);

        mActivity = context;
        mBindPhoneListener = listener;
        mUserToken = userToken;

        mJsonObjectCoder = new JsonObjectCoder();

        initViews();
    }

    public interface OnBindPhoneListener {
        void bindPhoneClick(int status);
    }

    /**
     * Field initializers run after super(context) and before the constructor body, so this watcher
     * and the timer below exist by the time initViews attaches and uses them.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the length is checked here: 11 characters enables the button, while 10 or 12
            // disables it; the real format check waits for formatPhone on click.
            if (editPhone.getText().toString().length() == 11) {
                btnSendVerifyCode.setEnabled(true);
            } else {
                btnSendVerifyCode.setEnabled(false);
            }
        }
    };

    /**
     * Runs 60000 ms in 1000 ms steps; a tick at 45500 ms left shows 45 by integer division.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            btnSendVerifyCode.setText(millisUntilFinished / 1000 + "秒后重试");
            // The button is disabled again on every tick, so if the watcher enables it while the
            // user edits the phone field, that is undone within about a second.
            btnSendVerifyCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // setText with an int reads a string resource, so the label goes back to the text
            // found by that resource name.
            btnSendVerifyCode.setText(UtilResources.getStringId("br_send_phone_verify"));
            btnSendVerifyCode.setEnabled(true);
        }
    };

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_bind_phone"), this);

        editPhone = findViewById(UtilResources.getId("edit_account"));
        editVerifyCode = findViewById(UtilResources.getId("edit_verifyCode"));
        btnSendVerifyCode = findViewById(UtilResources.getId("btn_sendVerifyCode"));
        // Starts disabled because the field begins empty and the watcher only runs when the text
        // changes.
        btnSendVerifyCode.setEnabled(false);
        editPhone.addTextChangedListener(phoneWatcher);
        brCancel = findViewById(UtilResources.getId("br_cancel"));
        btnConfirm = findViewById(UtilResources.getId("btn_confirm"));


        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnSendVerifyCode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            mBindPhoneListener.bindPhoneClick(BIND_CANCEL);
        } else if (v == btnConfirm) {
            doBindPhone();
        } else if (v == btnSendVerifyCode) {
            getPhoneSms();
        }
    }

    private void getPhoneSms() {
        String phone = editPhone.getText().toString();

        // Network and phone format are checked before the request; if either fails, the method
        // returns with no progress shown.
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }

        Map<String, String> fetchParamsMap = new HashMap<>();
        fetchParamsMap.put("phone", phone);
        fetchParamsMap.put("userToken", mUserToken);
        Utils.getInstance().showProgress(mActivity, "正在获取验证码");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_phone/get_code"),
                new NewFetchSdkUrlParams(mActivity).fetchParams(fetchParamsMap),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        String s = new String(responseBody);
                        Map map = mJsonObjectCoder.decode(s, null);
                        // Only status 1 in a 200 reply starts the countdown. A different status
                        // toasts the server's msg, and other HTTP codes show nothing here.
                        if (statusCode == 200) {
                            if (Integer.parseInt(map.get("status").toString()) == 1) {
                                timer.start();
                                btnSendVerifyCode.setEnabled(false);
                            } else {
                                Utils.getInstance().toast(mActivity, map.get("msg").toString());
                            }
                        }
                    }
                });
    }

    private void doBindPhone() {
        String phone = editPhone.getText().toString();
        String verifyCode = editVerifyCode.getText().toString();

        // Confirm checks network, phone format and code format in that order, stopping at the
        // first failure without sending anything.
        if (!Utils.getInstance().checkNet(mActivity)) {
            return;
        }
        if (!Utils.getInstance().formatPhone(mActivity, phone)) {
            return;
        }

        if (!Utils.getInstance().formatPhoneCode(mActivity, verifyCode)) {
            return;
        }

        // The phone is read again from the field at confirm time, so it is whatever the field
        // holds now, not necessarily the number the code was sent to.
        Map<String, String> params = new HashMap<>();
        params.put("userToken", mUserToken);
        params.put("phone", phone);
        params.put("phoneCode", verifyCode);

        Utils.getInstance().showProgress(mActivity, "绑定中");

        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_phone/auth")
                , new NewFetchSdkUrlParams(mActivity).fetchParams(params)
                , new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        String s = new String(responseBody);
                        Map map = mJsonObjectCoder.decode(s, null);

                        // A 200 reply with status 1 hands BIND_CONFIRM to the host; other statuses
                        // toast the server's msg, and other HTTP codes toast a generic failure.
                        if (statusCode == 200) {
                            if (Integer.parseInt(map.get("status").toString()) == 1) {  // 绑定成功
                                mBindPhoneListener.bindPhoneClick(BIND_CONFIRM);
                            } else {
                                Utils.getInstance().toast(mActivity, map.get("msg").toString());
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "绑定失败，请重试");
                        }
                    }
                });
    }
}
