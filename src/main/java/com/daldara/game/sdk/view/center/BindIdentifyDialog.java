/*
 * Runs a real-name check in a modal dialog: the user enters a name and an identity number, both
 * are checked locally, then posted with the logged-in user token to the bind-identify endpoint. A
 * success reply carries an age, which reaches the optional PlatformCallBackListener as
 * CHECK_AGE_SUCCESS, while the cancel icon reports CHECK_AGE_CANCEL. Both outcomes pass through
 * onCallbackListener, which reports and then closes the dialog. Server refusals only show a toast
 * and leave the dialog open for another try.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.platform.PlatfromStatusCode;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class BindIdentifyDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private PlatformCallBackListener listener;
    private EditText editRealName;
    private EditText editCertificationNumber;
    private ImageView brCancel;
    private Button btnConfirm;

    /**
     * One decoder is shared by every request this dialog sends, turning reply text into a Map.
     */
    private JsonObjectCoder mJsonObjectCoder;


    public BindIdentifyDialog(Activity activity) {
        super(activity, UtilResources.getStyleId("br_dialog_tips_black"));

        mActivity = activity;

        mJsonObjectCoder = new JsonObjectCoder();

        initViews();
    }

    /**
     * Delegates to the one-argument constructor so the views exist before the listener is set;
     * with that constructor alone the listener stays null and results only close the dialog.
     */
    public BindIdentifyDialog(Activity activity, PlatformCallBackListener lsn) {
        this(activity);
        listener = lsn;
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        setContentView(View.inflate(mActivity, UtilResources.getLayoutId("br_bind_identify"), null));

        // The width is set after setContentView, and UtilDPI converts 400 density-independent
        // units into pixels for the current screen.
        WindowManager.LayoutParams params =
                getWindow().getAttributes();
        params.width = UtilDPI.getInt(mActivity, 400);
        getWindow().setAttributes(params);

        // Taps outside cannot dismiss it; closing goes through the cancel icon so the listener
        // still gets CHECK_AGE_CANCEL.
        setCanceledOnTouchOutside(false);

        editRealName = findViewById(UtilResources.getId("edit_realName"));
        editCertificationNumber = findViewById(UtilResources.getId("edit_certificationNumber"));
        brCancel = findViewById(UtilResources.getId("br_cancel"));
        btnConfirm = findViewById(UtilResources.getId("btn_confirm"));


        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == brCancel) {
            // CHECK_AGE_CANCEL means the user closed the dialog; the message is a fixed "0".
            onCallbackListener(PlatfromStatusCode.CHECK_AGE_CANCEL, "0");
        } else if (v == btnConfirm) {
            doBindIdentify();
        }
    }

    /**
     * Single exit point: the listener, if set, gets the code before cancel() closes the dialog, so
     * a caller can react even though the dialog is gone right after.
     */
    private void onCallbackListener(int code, String msg) {
        if (listener != null) {
            // 回调业务层
            listener.callBack(code, msg, false);
        }

        // 关闭弹框
        cancel();
    }


    private void doBindIdentify() {
        String realName = editRealName.getText().toString();
        String certificationNumber = editCertificationNumber.getText().toString();

        // Each format check returns false to stop here, so no request is sent and the dialog stays
        // open.
        if (!Utils.getInstance().formatRealName(mActivity, realName)) {
            return;
        }

        if (!Utils.getInstance().formatIdentify(mActivity, certificationNumber)) {
            return;
        }

        // 获取当前登录用户的userToken
        String userToken = LoginDataContainer.getInstance().getUserToken();
        // The token comes from the shared login data, not from the caller, so the dialog needs a
        // completed login; an empty or null token stops with a toast before any request.
        if (TextUtils.isEmpty(userToken)) {
            Utils.getInstance().toast(mActivity, "账号异常，请退出游戏后重试");
            return;
        }
        final Map<String, String> postMap = new HashMap<>();
        postMap.put("userToken", userToken);
        postMap.put("realName", realName);
        postMap.put("identify", certificationNumber);


        Utils.getInstance().showProgress(mActivity, "认证中");

        // NewFetchSdkUrlParams turns the three fields into request parameters, and the reply
        // arrives in onSuccess of the progress-bar handler.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_identify")
                , new NewFetchSdkUrlParams(mActivity).fetchParams(postMap)
                , new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        String s = new String(responseBody);
                        Map map = mJsonObjectCoder.decode(s, null);
                        Log.e(BindIdentifyDialog.class.getSimpleName(), s);
                        // Only HTTP 200 is read further. Within it, status 1 means bound, and the
                        // age field goes to doFinal; any other status toasts the server's msg and
                        // keeps the dialog open.
                        if (statusCode == 200) {
                            if (Integer.parseInt(map.get("status").toString()) == 1) {  // 认证成功
                                Utils.getInstance().toast(mActivity, "实名认证完成");
                                int age = Integer.parseInt(map.get("age").toString());
                                doFinal(age);
                            } else {
                                Utils.getInstance().toast(mActivity, map.get("msg").toString());
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "认证失败，请重试");
                        }
                    }
                });
    }


    /**
     * CHECK_AGE_SUCCESS signals success; the age is turned into a message by Utils.formatAgeMsg.
     */
    private void doFinal(int age) {
        // 认证完成后回调给游戏端
        onCallbackListener(PlatfromStatusCode.CHECK_AGE_SUCCESS, Utils.formatAgeMsg(age));
    }
}
