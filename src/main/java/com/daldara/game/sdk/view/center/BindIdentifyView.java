/*
 * Holds the same real-name form as the dialog version, but as a FrameLayout placed inside a host
 * container, with the user token supplied by the caller. Cancel and a confirmed bind both reach
 * the host through bindIdentifyClick as BIND_CANCEL or BIND_CONFIRM, and the host decides whether
 * to remove or replace the view. Local format failures and server refusals leave the view in place
 * with a message.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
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

public class BindIdentifyView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;
    private String mUserToken;
    private OnBindIdentifyListener mBindIdentifyListener;
    private EditText editRealName;
    private EditText editCertificationNumber;
    private ImageView brCancel;
    private Button btnConfirm;

    /**
     * Codes passed to OnBindIdentifyListener: 1 for the cancel icon, and 2 only after the server
     * confirms the bind.
     */
    public static final int BIND_CANCEL = 1;
    public static final int BIND_CONFIRM = 2;


    private JsonObjectCoder mJsonObjectCoder;

    public BindIdentifyView(Activity context,
                            String userToken,
                            OnBindIdentifyListener listener) {
        super(context);

        mActivity = context;
        mBindIdentifyListener = listener;
        // The token is stored as given; unlike BindIdentifyDialog, nothing here checks it for
        // emptiness before it is posted.
        mUserToken = userToken;

        mJsonObjectCoder = new JsonObjectCoder();

        initViews();
    }

    public interface OnBindIdentifyListener {
        /**
         * Receives only BIND_CANCEL or BIND_CONFIRM; no age or message reaches the host.
         */
        void bindIdentifyClick(int status);
    }


    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("br_bind_identify"), this);

        editRealName = findViewById(UtilResources.getId("edit_realName"));
        editCertificationNumber = findViewById(UtilResources.getId("edit_certificationNumber"));
        brCancel = findViewById(UtilResources.getId("br_cancel"));
        btnConfirm = findViewById(UtilResources.getId("btn_confirm"));


        brCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Cancel reports at once with no request; the listener is required, since both paths call
        // it without a null check.
        if (v == brCancel) {
            mBindIdentifyListener.bindIdentifyClick(BIND_CANCEL);
        } else if (v == btnConfirm) {
            doBindIdentify();
        }
    }

    private void doBindIdentify() {
        String realName = editRealName.getText().toString();
        String certificationNumber = editCertificationNumber.getText().toString();

        // A failing format check returns before any progress is shown or request is sent.
        if (!Utils.getInstance().formatRealName(mActivity, realName)) {
            return;
        }

        if (!Utils.getInstance().formatIdentify(mActivity, certificationNumber)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("userToken", mUserToken);
        params.put("realName", realName);
        params.put("identify", certificationNumber);

        Utils.getInstance().showProgress(mActivity, "认证中");

        // Posts to the same bind-identify endpoint as the dialog version, with the progress shown
        // just before.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/user/bind_identify")
                , new NewFetchSdkUrlParams(mActivity).fetchParams(params)
                , new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        String s = new String(responseBody);
                        Map map = mJsonObjectCoder.decode(s, null);

                        // Status 1 in a 200 reply is the only path to BIND_CONFIRM. Any other
                        // status toasts the server's msg, and a non-200 code toasts a generic
                        // failure; both leave the form up for a retry.
                        if (statusCode == 200) {
                            if (Integer.parseInt(map.get("status").toString()) == 1) {  // 认证成功
                                mBindIdentifyListener.bindIdentifyClick(BIND_CONFIRM);
                            } else {
                                Utils.getInstance().toast(mActivity, map.get("msg").toString());
                            }
                        } else {
                            Utils.getInstance().toast(mActivity, "认证失败，请重试");
                        }
                    }
                });
    }
}
