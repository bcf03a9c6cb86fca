/*
 * Shows one of several login views inside a single dialog and sends the chosen login to the SDK
 * server. show picks the path from the saved token and the two flags, while showView swaps the
 * dialog's content and opens the dialog the first time. Every path ends in login, which posts to
 * the server. On success it saves the returned data through PlatformLogin, reports 210 to the SDK
 * login listener and finishes the activity. In simple mode a token or visitor login can run before
 * the dialog is ever shown, which is why failures check whether it is showing.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.adapter.SelectHistoriesListAdapter;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.platform.PlatformLogin;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.user.ChooseLoginView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's login screen: auto-login with the saved token, or the choice of visitor, phone and
 * account login. In simple mode it logs in without a screen where it can.
 */
public class LoginHomeDialog extends Dialog {

    private final Activity mActivity;
    /**
     * True forces the choice screen even when a token is saved.
     */
    private final boolean mIsNotAutoLogin;
    /**
     * True skips screens where possible: token login straight away, or visitor login when nothing
     * is saved.
     */
    private final boolean mIsLoginSimple;
    /**
     * The one content view; each screen replaces its children.
     */
    private final FrameLayout mContainer;

    public LoginHomeDialog(Activity activity, boolean isNotAutoLogin, boolean isLoginSimple) {
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        mActivity = activity;
        mIsNotAutoLogin = isNotAutoLogin;
        mIsLoginSimple = isLoginSimple;
        mContainer = new FrameLayout(activity);
        setContentView(mContainer);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The window width comes from UtilDPI.getInt for 400 and is set before the dialog is
        // shown.
        attributes.width = UtilDPI.getInt(activity, 400);
        getWindow().setAttributes(attributes);
        // Back and outside taps do not close the dialog.
        setCancelable(false);
    }

    @Override
    public void show() {
        // Example: a saved token with both flags false shows AutoLoginView; with mIsLoginSimple
        // true it calls tokenLogin with no screen; with no token and simple mode it logs in as a
        // visitor; a saved token with mIsNotAutoLogin true falls to the choice screen.
        boolean hasSavedLogin = UserCookies.getInstance(mActivity).isLogin();
        if (hasSavedLogin && !mIsNotAutoLogin) {
            if (mIsLoginSimple) {
                tokenLogin();
            } else {
                showView(new AutoLoginView(mActivity, new AutoLoginView.OnAutoLoginListener() {
                    @Override
                    public void onAutoLoginListener() {
                        tokenLogin();
                    }
                }, new AutoLoginView.OnSwitchAccountListener() {
                    @Override
                    public void onSwitchAccountListener() {
                        showChooseView();
                    }
                }));
            }
        } else if (mIsLoginSimple && !hasSavedLogin) {
            // Null params: the visitor login sends no fields of its own.
            login("/v2/user/visitor_login", null);
        } else {
            showChooseView();
        }
    }

    private void showView(View view) {
        mContainer.removeAllViews();
        mContainer.addView(view);
        // Calls super.show directly because this class's show would rerun the path choice and
        // replace the view just added; later calls only swap content.
        if (!isShowing()) {
            super.show();
        }
    }

    private void showChooseView() {
        showView(new ChooseLoginView(mActivity, new ChooseLoginView.OnLoginClickListener() {
            @Override
            public void onLoginClickListener(int loginType) {
                // Visitor logs in at once, phone and account open their input views, and any other
                // type does nothing.
                if (loginType == ChooseLoginView.LOGIN_TYPE_VISITOR) {
                    login("/v2/user/visitor_login", null);
                } else if (loginType == ChooseLoginView.LOGIN_TYPE_PHONE) {
                    showPhoneView();
                } else if (loginType == ChooseLoginView.LOGIN_TYPE_LIU_LIAN) {
                    showAccountView();
                }
            }
        }));
    }

    private void tokenLogin() {
        Map<String, String> params = new HashMap<>();
        // The token comes from UserCookies, the same value show checked to choose this path.
        params.put("userToken", UserCookies.getInstance(mActivity).getToken());
        login("/v2/user/token_login", params);
    }

    private void showPhoneView() {
        View view = View.inflate(mActivity, UtilResources.getLayoutId("br_login_phone_view"), null);
        final EditText editPhone = view.findViewById(UtilResources.getId("edit_phone"));
        final EditText editCode = view.findViewById(UtilResources.getId("edit_phoneCode"));
        view.findViewById(UtilResources.getId("btn_sendPhoneCode")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editPhone.getText().toString();
                // formatPhone toasts on its own, so a bad number just returns without a request.
                if (!Utils.getInstance().formatPhone(mActivity, phone)) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                Utils.getInstance().showProgress(mActivity, "正在获取验证码");
                TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/phone_code"), new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                        new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                            @Override
                            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                                Map<String, Object> map = new JsonObjectCoder().decode(new String(responseBody), null);
                                // The server's msg is toasted whether or not the code was sent;
                                // only an undecodable body gives the fixed text.
                                Utils.getInstance().toast(mActivity, map == null ? "获取验证码失败" : String.valueOf(map.get("msg")));
                            }
                        });
            }
        });
        view.findViewById(UtilResources.getId("btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editPhone.getText().toString();
                String code = editCode.getText().toString();
                // The || skips the code check when the phone is bad, so the player sees only one
                // toast.
                if (!Utils.getInstance().formatPhone(mActivity, phone) || !Utils.getInstance().formatPhoneCode(mActivity, code)) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("phoneCode", code);
                login("/v2/user/phone_login", params);
            }
        });
        setBack(view);
        showView(view);
    }

    private void showAccountView() {
        View view = View.inflate(mActivity, UtilResources.getLayoutId("br_login_account_view"), null);
        final EditText editAccount = view.findViewById(UtilResources.getId("edit_account"));
        final EditText editPassword = view.findViewById(UtilResources.getId("edit_password"));
        // Histories are read once when the view is built; the same list backs the adapter and the
        // item clicks.
        final List<LoginHistory> histories = new LoginHistoryService(mActivity).list();
        ListView listView = view.findViewById(UtilResources.getId("lv_histories"));
        listView.setAdapter(new SelectHistoriesListAdapter(mActivity, histories, true));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // position indexes the list the adapter shows, so a tap fills both fields from
                // that saved entry.
                editAccount.setText(histories.get(position).getAccount());
                editPassword.setText(histories.get(position).getPassword());
            }
        });
        view.findViewById(UtilResources.getId("tv_userClause")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UserClauseDialog(mActivity).show();
            }
        });
        view.findViewById(UtilResources.getId("btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = editAccount.getText().toString();
                String password = editPassword.getText().toString();
                // Both fields must be non-empty; whitespace-only input still goes to the server.
                if (Utils.getInstance().isEntity(account) || Utils.getInstance().isEntity(password)) {
                    Utils.getInstance().toast(mActivity, "请输入账号和密码");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("account", account);
                params.put("password", password);
                login("/v2/user/login", params);
            }
        });
        setBack(view);
        showView(view);
    }

    private void setBack(View view) {
        // Back from either input view returns to the login choice; reopening an input view builds
        // it afresh, so typed text is gone.
        view.findViewById(UtilResources.getId("tv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseView();
            }
        });
    }

    /**
     * Success keeps the login, reports 210 and closes the screen. Failure toasts why and stays;
     * a login that had no screen yet shows the choice.
     */
    private void login(String path, Map<String, String> params) {
        Utils.getInstance().showProgress(mActivity, "登录中");
        // params may be null, as in visitor login, and is passed to fetchParams as it is.
        TwitterRestClient.post(SdkUrl.getNewUserUrl(path), new NewFetchSdkUrlParams(mActivity).fetchParams(params),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                        Map<String, Object> map = new JsonObjectCoder().decode(new String(responseBody), null);
                        // Success needs a decodable body whose status prints as "1".
                        if (map != null && "1".equals(String.valueOf(map.get("status")))) {
                            // The data object is cast to a map and handed to
                            // PlatformLogin.saveLogin, whose returned text becomes the 210
                            // callback message.
                            String message = PlatformLogin.saveLogin(mActivity, (Map<String, Object>) map.get("data"));
                            // The dialog is dismissed before the listener runs, and the activity
                            // is finished after it.
                            dismiss();
                            SdkManager.defaultSDK().getOnLoginListener().callBack(210, message);
                            mActivity.finish();
                        } else {
                            Utils.getInstance().toast(mActivity, map == null ? "登录失败" : String.valueOf(map.get("msg")));
                            // Example: a simple-mode token login rejected by the server toasts the
                            // msg and then opens the choice screen for the first time.
                            showChooseViewWhenHidden();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                        // An HTTP failure takes the same route after the base handler's own
                        // failure handling.
                        super.onFailure(statusCode, headers, responseBody, error);
                        showChooseViewWhenHidden();
                    }
                });
    }

    /**
     * Opens the choice screen only when no view is visible yet, so a failed login from an open
     * input view leaves the typed values in place.
     */
    private void showChooseViewWhenHidden() {
        if (!isShowing()) {
            showChooseView();
        }
    }
}
