/*
 * Shows an auto-login prompt for the account saved in UserCookies and counts down three seconds on
 * the join button before logging in by itself. The constructor inflates the layout, fills in the
 * account text and starts the timer, so the countdown begins when the view is built. The login
 * callback fires when the timer finishes or when the button is tapped. Tapping the switch-account
 * text stops the timer and calls the switch callback instead.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.util.UserCookies;

import java.util.Locale;

/**
 * 自动登录游戏View
 */

public class AutoLoginView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;

    private TextView mTvSwitchLoginAccount;
    private Button mBtnJoinGame;

    private OnAutoLoginListener mOnAutoLoginListener;
    private OnSwitchAccountListener mOnSwitchAccountListener;
    /**
     * Started in initViews and cancelled by either click, so onFinish cannot call the login
     * callback after the user has chosen.
     */
    private CountDownTimer mCountDownTimer;

    public AutoLoginView(Activity activity, OnAutoLoginListener onAutoLoginListener,OnSwitchAccountListener onSwitchAccountListener) {
        super(activity);
        mActivity = activity;
        mOnAutoLoginListener = onAutoLoginListener;
        mOnSwitchAccountListener = onSwitchAccountListener;

        initViews();
    }

    private void initViews() {
        inflate(mActivity, UtilResources.getLayoutId("ll_login_auto_view"), this);
        String  account = UserCookies.getInstance(mActivity).getAccount();
        TextView tvLoginAccount = findViewById(UtilResources.getId("tv_loginAccount"));
        mTvSwitchLoginAccount = findViewById(UtilResources.getId("tv_switchAccount"));
        mTvSwitchLoginAccount.setOnClickListener(this);
        tvLoginAccount.setText(String.format(Locale.getDefault(), "玩家账号 %s 登录中...", account));


        mBtnJoinGame = findViewById(UtilResources.getId("btn_switchLoginAccountSubmit"));
        mBtnJoinGame.setOnClickListener(this);

        //第一次设置开始倒计时显示
        mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 3));

        //开始倒计时
        mCountDownTimer = new CountDownTimer(3 * 1000, 1 * 1000) {
            // Seconds are cut down by integer division, so 2500 ms left shows 2. The count is
            // passed as the format argument of the same string resource used for the first text.
            @Override
            public void onTick(long millisUntilFinished) {
                //接下来停留的时间；
                mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), (int) Math.abs(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                //视为结束
                mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 0));
                // Reached about three seconds after construction, but only if neither click
                // cancelled the timer first.
                mOnAutoLoginListener.onAutoLoginListener();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnJoinGame) {
            // Cancel first so that onFinish does not call the login callback a second time.
            mCountDownTimer.cancel();
            mOnAutoLoginListener.onAutoLoginListener();
        } else if (view == mTvSwitchLoginAccount) {
            // Cancel so the pending auto-login does not fire after the user asked to switch
            // accounts.
            mCountDownTimer.cancel();
            mOnSwitchAccountListener.onSwitchAccountListener();
        }
    }

    public interface OnAutoLoginListener {
        void onAutoLoginListener();
    }

    public interface OnSwitchAccountListener {
        void onSwitchAccountListener();
    }
}
