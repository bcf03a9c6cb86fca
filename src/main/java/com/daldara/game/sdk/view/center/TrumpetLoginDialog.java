/*
 * Shows a non-cancelable dialog where the signed-in user lists, adds, renames and enters trumpet
 * entries kept on the server. The constructor inflates the layout, wires the buttons and
 * immediately requests the list. Each server call (list, add, update, enter) posts through
 * TwitterRestClient, treats only a JSON status of 1 as success, and hands its result to the UI
 * thread through a Worker. TrumpetListAdapter owns the entry list and switches between the state
 * text and the list and description views; its row holders report login, edit and submit clicks
 * through actionCallback, which routes them back to the dialog's request methods. A successful
 * enter stores the entry's token, dismisses the dialog, reports a login JSON to the SDK listener
 * and finishes the activity.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrumpetLoginDialog extends Dialog implements View.OnClickListener {
    
    private final Activity mActivity;
    /**
     * Invoked when the switch button is pressed, just before the dialog dismisses itself.
     */
    private final AutoLoginView.OnSwitchAccountListener switchAccount;
    private TextView username;
    private TextView logout;
    private LinearLayout descLayout;
    private TextView add;
    private LinearLayout regLayout;
    private EditText input;
    private TextView register;
    private ListView accounts;
    /**
     * Serves as loading, empty and error text; it only acts as a retry button while the dialog is
     * set as its click listener.
     */
    private TextView stateView;
    private TrumpetListAdapter trumpetAdapter;
    
    public TrumpetLoginDialog(Activity context, AutoLoginView.OnSwitchAccountListener switchAccount) {
        // The style is looked up by name through UtilResources, not through a generated R field.
        super(context, UtilResources.getStyleId("ll_dialog_trumpet_login"));
        this.switchAccount = switchAccount;
        mActivity = context;
        // initView must run after mActivity is assigned, since it inflates and looks up resources
        // with it.
        initView();
    }
    
    private void initView() {
        // The content view has to be set before the findViewById calls below, which would
        // otherwise find nothing.
        setContentView(View.inflate(mActivity, UtilResources.getLayoutId("br_trumpet_login"), null));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Only the width is overridden, using the value UtilDPI.getInt derives from 400 for this
        // activity; the height keeps the style's setting.
        attributes.width = UtilDPI.getInt(mActivity, 400);
        getWindow().setAttributes(attributes);
        setCanceledOnTouchOutside(false);
        // With back and outside touches both disabled, the dialog closes only through the switch
        // button or a successful enter.
        setCancelable(false);
        username = findViewById(UtilResources.getId("trumpetLoginUsername"));
        logout = findViewById(UtilResources.getId("trumpetLoginSwitch"));
        descLayout = findViewById(UtilResources.getId("trumpetLoginDescLayout"));
        add = findViewById(UtilResources.getId("trumpetLoginAdd"));
        regLayout = findViewById(UtilResources.getId("trumpetLoginRegLayout"));
        input = findViewById(UtilResources.getId("trumpetLoginInput"));
        register = findViewById(UtilResources.getId("trumpetLoginRegister"));
        accounts = findViewById(UtilResources.getId("trumpetLoginAccounts"));
        stateView = findViewById(UtilResources.getId("trumpetLoginLoading"));
        // stateView gets no listener here; it becomes clickable only after a failed list load, so
        // the loading branch in onClick acts purely as a retry.
        logout.setOnClickListener(this);
        add.setOnClickListener(this);
        register.setOnClickListener(this);
        username.setText(UserCookies.getInstance(mActivity).getAccount());
        accounts.setAdapter(trumpetAdapter = new TrumpetListAdapter(mActivity));
        // Must precede the first data call, because checkTrumpetListState reads these views;
        // accounts and descLayout are shown only while the list is non-empty.
        trumpetAdapter.setStateView(stateView, accounts, descLayout);
        // actionCallback is declared near the end of the class, but field initializers run right
        // after super(), so it is already set here.
        trumpetAdapter.setTrumpetAction(actionCallback);
        onTrumpetListRequest();
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == UtilResources.getId("trumpetLoginAdd")) {
            // 控制注册小号布局的显示：1.隐藏小号描述并清空输入框；2.显示小号输入
            toggleRegLayout();
        } else if (v.getId() == UtilResources.getId("trumpetLoginRegister")) {
            onRegisterTrumpet();
        } else if (v.getId() == UtilResources.getId("trumpetLoginSwitch")) {
            switchAccount.onSwitchAccountListener();
            dismiss();
        } else if (v.getId() == UtilResources.getId("trumpetLoginLoading")) {
            // Removing the listener before re-requesting stops repeated taps from firing several
            // list requests; setStateView re-attaches it only if this request fails again.
            stateView.setOnClickListener(null);
            stateView.setText("加载中");
            onTrumpetListRequest();
        }
    }
    
    /**
     * Closing the form is always allowed and clears the input; opening it is refused once the
     * limit is hit. Example: with 10 entries, isTrumpetsMax toasts and returns true, so descLayout
     * stays visible.
     */
    private void toggleRegLayout() {
        if (regLayout.getVisibility() == View.VISIBLE) {
            regLayout.setVisibility(View.GONE);
            descLayout.setVisibility(View.VISIBLE);
            input.setText("");
        } else if (!isTrumpetsMax()) {
            descLayout.setVisibility(View.GONE);
            regLayout.setVisibility(View.VISIBLE);
            input.requestFocus();
        }
    }
    
    private boolean isTrumpetsMax() {
        // The count comes from the adapter's own list, so entries added after the load also count
        // toward the limit of 10.
        if (trumpetAdapter.getCount() >= 10) {
            Utils.getInstance().toast(mActivity, "小号数量已达10个，无法继续创建");
            return true;
        }
        return false;
    }
    
    private boolean isValidRemark(String remark) {
        if (TextUtils.isEmpty(remark)) {
            // 判空
        } else if (remark.matches("^[0-9A-Za-z\u4e00-\u9fa5]+$")) {
            // 判断数字或者英文或者汉字
            return true;
        }
        Utils.getInstance().toast(mActivity, "小号只能由字母、数字、汉字组成");
        return false;
    }
    
    /**
     * Disabling both the input and the button keeps the text fixed and blocks a second submit
     * while the add request is pending.
     */
    private void setRegisterTrumpetEnable(boolean enable) {
        input.setEnabled(enable);
        register.setEnabled(enable);
        register.setText(enable ? "确认添加" : "正在提交");
    }

    /**
     * The list request sends only the common parameters, since fetchParams gets no extra map.
     */
    private void onTrumpetListRequest() {
        //用户小号列表
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/trumpet_list"), new NewFetchSdkUrlParams(mActivity).fetchParams(null), new SdkAsyncHttpStandardResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Any status other than 1 is turned into an exception carrying the server msg,
                    // so the catch below sends it down the same failure path.
                    if (jsonObject.getInt("status") == 1) {
                        final List<Trumpet> trumpetList = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A bad entry is skipped rather than failing the whole load. Example:
                            // 3 entries where the second lacks "remark" yield a list of 2.
                            try {
                                trumpetList.add(new Trumpet(jsonArray.getJSONObject(i)));
                            } catch (JSONException e) {
                                // 忽略单个小号信息的解析
                            }
                        }
                        // 设置列表数据并更新UI状态
                        mActivity.runOnUiThread(new Worker() {
                            @Override
                            protected void onCalling() throws Throwable {
                                trumpetAdapter.setTrumpetData(trumpetList);
                            }
                        });
                    } else {
                        throw new IllegalStateException(jsonObject.getString("msg"));
                    }
                } catch (Throwable throwable) {
                    // Parse errors and non-1 statuses reuse onFailure, passing the success body as
                    // the error response.
                    onFailure(statusCode, headers, responseBody, throwable);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] errorResponse, Throwable exception) {
                Log.e(TAG, "onFailure.response: " + new String(errorResponse));
                exception.printStackTrace();
                // On failure the state text becomes a retry prompt instead of the list.
                setStateView("获取失败，点击重试");
            }
            
            private void setStateView(final String text) {
                mActivity.runOnUiThread(new Worker() {
                    @Override
                    public void onCalling() throws Throwable {
                        // Making the dialog stateView's listener is what arms the retry branch in
                        // onClick.
                        stateView.setOnClickListener(TrumpetLoginDialog.this);
                        stateView.setText(text);
                    }
                });
            }
        });
    }

    private void onRegisterTrumpet() {
        // 提交小号创建
        final String remark = String.valueOf(input.getText());
        // The limit is checked again at submit time, not only when the form opens.
        if (isTrumpetsMax() || !isValidRemark(remark)) {
            return;
        }
        // Disabled before posting; setAddResult re-enables it on every outcome.
        setRegisterTrumpetEnable(false);
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("remark", remark);
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/trumpet_add"), new NewFetchSdkUrlParams(mActivity).fetchParams(paramsMap), new SdkAsyncHttpStandardResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                try {
                    final JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e(TAG, jsonObject.toString());
                    if (jsonObject.getInt("status") == 1) {
                        final Trumpet trumpet = new Trumpet(jsonObject.getJSONObject("data"));
                        setAddResult(trumpet);
                    } else {
                        throw new IllegalStateException(jsonObject.getString("msg"));
                    }
                } catch (Throwable throwable) {
                    onFailure(statusCode, headers, responseBody, throwable);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] errorResponse, Throwable exception) {
                // The server msg is read from the error body when that body is JSON with a "msg"
                // key; otherwise a generic failure toast is used.
                Log.e(TAG, "onFailure.response: " + new String(errorResponse));
                try {
                    JSONObject jsonObject = new JSONObject(new String(errorResponse));
                    setAddResult(jsonObject.getString("msg"));
                } catch (Throwable throwable) {
                    setAddResult("小号创建失败");
                }
                exception.printStackTrace();
            }
            
            // The type of data picks the outcome: a String is an error to toast, a Trumpet is a
            // new entry to add.
            private void setAddResult(final Object data) {
                mActivity.runOnUiThread(new Worker() {
                    @Override
                    public void onCalling() throws Throwable {
                        if (data instanceof String) {
                            Utils.getInstance().toast(mActivity, (String) data);
                        } else {
                            // A new entry goes to index 0 and the list is shown, also after an
                            // empty-list load.
                            trumpetAdapter.addTrumpetData((Trumpet) data);
                            toggleRegLayout();// 创建成功后重置布局，创建失败后不重置，不清除数据
                        }
                        // Runs on both outcomes, so a failed add leaves the typed text in place
                        // and editable for another try.
                        setRegisterTrumpetEnable(true);
                    }
                });
            }
        });
    }

    /**
     * Called with the row's submit button already disabled by submitBtn; an invalid remark
     * restores the button and leaves the edit layout open.
     */
    private void onTrumpetUpdate(final Trumpet trumpet, final String remark, final TrumpetListAdapter.TrumpetHolder holder) {
        // 提交小号修改
        if (!isValidRemark(remark)) {
            holder.restoreBtn();
            return;
        }
        final Map<String, String> paramsMap = new HashMap<>();
        // The token identifies which entry the server renames.
        paramsMap.put("mTrumpetToken",trumpet.trumpetToken);
        paramsMap.put("remark", remark);
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/trumpet_update"), new NewFetchSdkUrlParams(mActivity).fetchParams(paramsMap), new SdkAsyncHttpStandardResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    Log.e(TAG, jsonObject.toString());
                    if (jsonObject.getInt("status") == 1) {
                        // The local remark changes only after the server confirms, so cancelling
                        // later restores the confirmed text.
                        trumpet.remark = remark;
                        // Passing the Trumpet makes setUpdateResult rebind the row, which shows
                        // the new name and switches it back to display mode.
                        setUpdateResult(trumpet);
                    } else {
                        throw new IllegalStateException(jsonObject.getString("msg"));
                    }
                } catch (Throwable throwable) {
                    onFailure(statusCode, headers, responseBody, throwable);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] errorResponse, Throwable exception) {
                Log.e(TAG, "onFailure.response: " + new String(errorResponse));
                try {
                    JSONObject jsonObject = new JSONObject(new String(errorResponse));
                    setUpdateResult(jsonObject.getString("msg"));
                } catch (Throwable throwable) {
                    setUpdateResult("小号更新失败");
                }
                exception.printStackTrace();
            }
            
            private void setUpdateResult(final Object data) {
                mActivity.runOnUiThread(new Worker() {
                    @Override
                    public void onCalling() throws Throwable {
                        if (data instanceof String) {
                            Utils.getInstance().toast(mActivity, (String) data);
                        } else {
                            holder.setTrumpet((Trumpet) data);
                        }
                        // Runs on both outcomes, so the submit button and cancel are usable again
                        // whether or not the rename took effect.
                        holder.restoreBtn();
                    }
                });
            }
        });
    }

    /**
     * Requests the chosen entry's login data; the result is applied by setEnterResult on the UI
     * thread.
     */
    private void onTrumpetLogin(final Trumpet trumpet) {
        // 进入小号，获取小号信息
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("mTrumpetToken", trumpet.trumpetToken);
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/trumpet_enter"), new NewFetchSdkUrlParams(mActivity).fetchParams(paramsMap), new SdkAsyncHttpStandardResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // 响应中含有登录 token，只记录提示信息
                    Log.e(TAG, jsonObject.optString("msg"));
                    if (jsonObject.getInt("status") == 1) {
                        // Only the "data" object is handed on; it must hold trumpetToken, openId
                        // and token.
                        setEnterResult(jsonObject.getJSONObject("data"));
                    } else {
                        throw new IllegalStateException(jsonObject.getString("msg"));
                    }
                } catch (Throwable throwable) {
                    onFailure(statusCode, headers, responseBody, throwable);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] errorResponse, Throwable exception) {
                Log.e(TAG, "onFailure.response: " + new String(errorResponse));
                try {
                    JSONObject jsonObject = new JSONObject(new String(errorResponse));
                    setEnterResult(jsonObject.getString("msg"));
                } catch (Throwable throwable) {
                    setEnterResult("小号登录失败");
                }
                exception.printStackTrace();
            }
        });
    }
    
    /**
     * A String is an error to toast; a JSONObject is the entered entry. getString throws if a key
     * is missing, and the Worker's onFailure then reposts with a String. Example: data lacking
     * "openId" throws after the token has already been stored in LoginDataContainer, and ends in a
     * failure toast.
     */
    private void setEnterResult(final Object data) {
        mActivity.runOnUiThread(new Worker() {
            @Override
            public void onCalling() throws Throwable {
                if (data instanceof String) {
                    Utils.getInstance().toast(mActivity, (String) data);
                } else {
                    JSONObject jsonObject = (JSONObject) data;
                    // 保存玩家中心小号身份
                    final String trumpetToken = jsonObject.getString("trumpetToken");
                    LoginDataContainer.getInstance().setTrumpetToken(trumpetToken);
                    // The listener receives msg, userId taken from openId, and token.
                    final JSONObject loginJson = new JSONObject()
                            .put("msg", "登录成功")
                            .put("userId", jsonObject.getString("openId"))
                            .put("token", jsonObject.getString("token"));
                    // The dialog is dismissed before the listener runs and the host activity is
                    // finished.
                    dismiss();
                    SdkManager.defaultSDK().getOnTrumpetLoginListener().callBack(210, loginJson.toString());
                    mActivity.finish();
                }
            }
            
            @Override
            protected void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                setEnterResult("小号登录失败");
            }
        });
    }
    
    /**
     * Holds one entry: trumpetToken identifies it in server requests and remark is the displayed
     * name.
     */
    static class Trumpet {
        String trumpetToken;
        String remark;
        
        public Trumpet() {
        }
        
        /**
         * Both keys are required; getString throws JSONException if either is missing.
         */
        public Trumpet(JSONObject jsonObject) throws JSONException {
            trumpetToken = jsonObject.getString("trumpetToken");
            remark = jsonObject.getString("remark");
        }
    }
    
    /**
     * Keeps its own list and overrides getCount and getItem, so the ListView sees only trumpetList
     * and never ArrayAdapter's internal storage.
     */
    private static class TrumpetListAdapter extends ArrayAdapter<Trumpet> {
        private final List<Trumpet> trumpetList = new ArrayList<>();
        private OnTrumpetActionCallback actionCallback;
        private TextView loading;
        private View[] showViews;
        
        TrumpetListAdapter(Context context) {
            super(context, UtilResources.getLayoutId("br_item_user_trumpet"));
        }
        
        @Override
        public int getCount() {
            return trumpetList.size();
        }
        
        @Override
        public Trumpet getItem(int i) {
            return trumpetList.get(i);
        }
        
        @Override
        public long getItemId(int i) {
            // The id is the position itself, so it shifts when addTrumpetData prepends an entry.
            return i;
        }
        
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TrumpetHolder trumpetHolder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(UtilResources.getLayoutId("br_item_user_trumpet"), viewGroup, false);
                trumpetHolder = new TrumpetHolder(view);
                view.setTag(trumpetHolder);
            } else {
                trumpetHolder = (TrumpetHolder) view.getTag();
            }
            // The callback is set on every bind, so freshly inflated and recycled holders both
            // have it before any click.
            trumpetHolder.setTrumpetAction(actionCallback);
            trumpetHolder.setTrumpet(trumpetList.get(i));
            return view;
        }
        
        void setTrumpetAction(OnTrumpetActionCallback actionCallback) {
            this.actionCallback = actionCallback;
        }
        
        /**
         * Contents are copied into the adapter's own list, so later changes to the argument do not
         * affect it.
         */
        void setTrumpetData(List<Trumpet> trumpetListData) {
            this.trumpetList.clear();
            this.trumpetList.addAll(trumpetListData);
            checkTrumpetListState();
            notifyDataSetChanged();
        }
        
        void addTrumpetData(Trumpet mTrumpet) {
            // Prepending puts the newest entry at the top.
            this.trumpetList.add(0, mTrumpet);
            checkTrumpetListState();
            notifyDataSetChanged();
        }
        
        private void checkTrumpetListState() {
            // 有小号时显示列表和描述，隐藏状态文本；没有小号时只显示状态文本
            boolean hasLoginList = !trumpetList.isEmpty();
            loading.setVisibility(hasLoginList ? View.GONE : View.VISIBLE);
            // These are accounts and descLayout as passed from initView. Example: an empty list
            // shows only the state text with the empty message, hiding both.
            for (View view : showViews) {
                view.setVisibility(hasLoginList ? View.VISIBLE : View.GONE);
            }
            loading.setText(hasLoginList ? "小号获取成功" : "没有相关小号");
        }
        
        /**
         * Must be called before setTrumpetData or addTrumpetData, which read loading and
         * showViews.
         */
        void setStateView(TextView tvState, View... showViews) {
            this.loading = tvState;
            this.showViews = showViews;
        }
        
        /**
         * Drives one row, which switches between a display layout (name, pen, login) and an edit
         * layout (input, cancel, submit).
         */
        private static class TrumpetHolder implements View.OnClickListener {
            View showLayout;
            View editLayout;
            TextView trumpet;
            View pen;
            TextView login;
            EditText input;
            TextView cancel;
            TextView submit;
            Trumpet trumpetData;
            OnTrumpetActionCallback actionCallback;
            
            TrumpetHolder(View view) {
                showLayout = view.findViewById(UtilResources.getId("itemTrumpetLoginShow"));
                editLayout = view.findViewById(UtilResources.getId("itemUserTrumpetEdit"));
                trumpet = view.findViewById(UtilResources.getId("itemUserTrumpetName"));
                pen = view.findViewById(UtilResources.getId("itemUserTrumpetPen"));
                login = view.findViewById(UtilResources.getId("itemUserTrumpetLogin"));
                input = view.findViewById(UtilResources.getId("itemUserTrumpetInput"));
                cancel = view.findViewById(UtilResources.getId("itemUserTrumpetCancel"));
                submit = view.findViewById(UtilResources.getId("itemUserTrumpetSubmit"));
            }
            
            /**
             * Listeners are attached on every bind; the row always returns to display mode with
             * the input matching the current remark.
             */
            void setTrumpet(Trumpet trumpet) {
                this.trumpetData = trumpet;
                this.trumpet.setText(trumpetData.remark);
                this.trumpet.setOnClickListener(this);
                this.pen.setOnClickListener(this);
                this.login.setOnClickListener(this);
                this.input.setText(trumpetData.remark);// 点击编辑后每次都更新为最新文本
                this.cancel.setOnClickListener(this);
                this.submit.setOnClickListener(this);
                showAndHideItem(showLayout, editLayout);
            }
            
            /**
             * Shows one layout and hides the other; opening the edit layout also focuses the
             * input.
             */
            private void showAndHideItem(View visible, View hide) {
                visible.setVisibility(View.VISIBLE);
                hide.setVisibility(View.GONE);
                if (visible == editLayout) {
                    // 点击修改后可编辑，则让其聚焦并显示
                    input.requestFocus();
                }
            }
            
            void setTrumpetAction(OnTrumpetActionCallback actionCallback) {
                this.actionCallback = actionCallback;
            }
            
            @Override
            public void onClick(View view) {
                // Tapping the name or the pen opens the editor and lets the callback close any
                // other row that is being edited.
                if (view.getId() == UtilResources.getId("itemUserTrumpetName") || view.getId() == UtilResources.getId("itemUserTrumpetPen")) {
                    showAndHideItem(editLayout, showLayout);
                    actionCallback.onTrumpetEdit(this);
                } else if (view.getId() == UtilResources.getId("itemUserTrumpetLogin")) {
                    actionCallback.onTrumpetLogin(trumpetData, view);
                } else if (view.getId() == UtilResources.getId("itemUserTrumpetCancel")) {
                    input.setText(trumpetData.remark);// 恢复为初始文本，即最初显示的文本，或者提交之后的最新文本
                    showAndHideItem(showLayout, editLayout);
                } else if (view.getId() == UtilResources.getId("itemUserTrumpetSubmit")) {
                    // The button is disabled before the request is made; onTrumpetUpdate calls
                    // restoreBtn on every path, including invalid input.
                    submitBtn();
                    String remark = String.valueOf(input.getText());
                    actionCallback.onTrumpetUpdate(trumpetData, remark, this);
                }
            }
            
            /**
             * Hiding cancel while submitting keeps the row from closing in the middle of a
             * request.
             */
            void submitBtn() {
                cancel.setVisibility(View.GONE);
                submit.setText("正在提交");
                submit.setEnabled(false);
            }
            
            void restoreBtn() {
                cancel.setVisibility(View.VISIBLE);
                submit.setText("提交");
                submit.setEnabled(true);
            }
            
            /**
             * Used to close a previously edited row; it does not reset the input text, which the
             * next bind or cancel does.
             */
            void restoreItem() {
                showAndHideItem(showLayout, editLayout);
                restoreBtn();
            }
        }
    }
    
    /**
     * Bridges row clicks to the dialog's request methods; each call is wrapped so an exception
     * thrown while building or posting the request becomes a toast instead of leaving the click
     * handler.
     */
    private final OnTrumpetActionCallback actionCallback = new OnTrumpetActionCallback() {
        // The row last opened for editing; keeping it lets only one row stay in edit mode at a
        // time.
        private TrumpetListAdapter.TrumpetHolder editHolder;
        
        @Override
        public void onTrumpetLogin(Trumpet trumpet, View v) {
            try {
                TrumpetLoginDialog.this.onTrumpetLogin(trumpet);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Utils.getInstance().toast(mActivity, "登录失败");
            }
        }
        
        @Override
        public void onTrumpetUpdate(Trumpet trumpet, String remark, TrumpetListAdapter.TrumpetHolder holder) {
            try {
                TrumpetLoginDialog.this.onTrumpetUpdate(trumpet, remark, holder);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Utils.getInstance().toast(mActivity, "修改失败");
            }
        }
        
        @Override
        public void onTrumpetEdit(TrumpetListAdapter.TrumpetHolder holder) {
            // 存储正在编辑修改小号的 View，当有另一个小号的修改时点击，恢复前一个的状态
            if (editHolder != null && editHolder != holder) {
                editHolder.restoreItem();
            }
            editHolder = holder;
        }
    };
    
    /**
     * Implemented only by the actionCallback field; row holders call it for login, rename and
     * edit-open clicks.
     */
    public interface OnTrumpetActionCallback {
        void onTrumpetLogin(Trumpet trumpet, View v);
        
        void onTrumpetUpdate(Trumpet trumpet, String remark, TrumpetListAdapter.TrumpetHolder holder);
        
        void onTrumpetEdit(TrumpetListAdapter.TrumpetHolder holder);
    }
    
    /**
     * Runs onCalling and routes any Throwable to onFailure, which does nothing unless overridden,
     * so errors in posted UI code do not escape run.
     */
    public static abstract class Worker implements Runnable {
        @Override
        public final void run() {
            try {
                onCalling();
            } catch (Throwable throwable) {
                onFailure(throwable);
            }
        }
        
        protected abstract void onCalling() throws Throwable;
        
        protected void onFailure(Throwable t) {
        }
    }
    
    /**
     * Tag for the log calls in the anonymous response handlers above.
     */
    private static final String TAG = TrumpetLoginDialog.class.getSimpleName();
    
}
