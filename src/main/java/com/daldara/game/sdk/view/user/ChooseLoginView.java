/*
 * Shows a login-method picker with three tappable text entries and reports the chosen method as an
 * integer type to the listener given at construction. The view is built in the constructor. Each
 * click maps one entry to one of the type constants defined here and does nothing else.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;

/**
 * 选择登录方式View
 */

public class ChooseLoginView extends FrameLayout implements View.OnClickListener {
    // 正常游客登录
    public static final int LOGIN_TYPE_VISITOR = 1;
    // 正常手机号登陆
    public static final int LOGIN_TYPE_PHONE = 2;
    // 正常OauthClient登录
    public static final int LOGIN_TYPE_LIU_LIAN = 3;
    // 选择新用户名登录
    public static final int LOGIN_TYPE_USER_NAME = 4;
    private Activity mActivity;
    private TextView mTvLoginRegister;
    private TextView mTvLoginPhone;
    private TextView mTvLoginUser;
    /**
     * Gets exactly one type per recognised click and is kept for the view's lifetime.
     */
    private OnLoginClickListener mOnLoginClickListener;

    public ChooseLoginView(Activity activity, OnLoginClickListener onLoginClickListener) {
        super(activity);
        mActivity = activity;
        mOnLoginClickListener = onLoginClickListener;

        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("ll_login_choose_view"), this);
        mTvLoginRegister = findViewById(UtilResources.getId("tv_loginRegister"));
        mTvLoginPhone = findViewById(UtilResources.getId("tv_loginPhone"));
        mTvLoginUser = findViewById(UtilResources.getId("tv_loginUser"));

        // All three entries share this view as their listener, so onClick tells them apart by
        // object identity.
        mTvLoginRegister.setOnClickListener(this);
        mTvLoginPhone.setOnClickListener(this);
        mTvLoginUser.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The mapping is tv_loginUser to LOGIN_TYPE_LIU_LIAN (3), tv_loginPhone to
        // LOGIN_TYPE_PHONE (2) and tv_loginRegister to LOGIN_TYPE_VISITOR (1).
        if (view == mTvLoginUser) {
            mOnLoginClickListener.onLoginClickListener(LOGIN_TYPE_LIU_LIAN);
        } else if (view == mTvLoginPhone) {
            mOnLoginClickListener.onLoginClickListener(LOGIN_TYPE_PHONE);
        } else if (view == mTvLoginRegister) {
            mOnLoginClickListener.onLoginClickListener(LOGIN_TYPE_VISITOR);
        }
    }

    public interface OnLoginClickListener {
        void onLoginClickListener(int loginType);
    }
}
