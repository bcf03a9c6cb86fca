/*
 * Shows a short countdown screen for the stored account, which logs in on its own after about
 * three seconds unless the user acts first. The constructor keeps the activity and both listeners,
 * then initViews inflates the layout, writes the account into the label and starts the timer. The
 * timer's finish and the two click targets share that one timer, and each of them ends in one of
 * the two listener callbacks.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.util.UserCookies;

import java.util.Locale;

public class AutoLoginView extends FrameLayout implements View.OnClickListener {
    private Activity mActivity;
    private OnAutoLoginListener mOnAutoLoginListener;
    private OnSwitchAccountListener mOnSwitchAccountListener;
    private TextView mTvSwitchLoginAccount;
    private CountDownTimer mCountDownTimer;
    private Button mBtnJoinGame;

    public AutoLoginView(Activity context,
                         OnAutoLoginListener onAutoLoginListener,
                         OnSwitchAccountListener onSwitchAccountListener) {
        super(context);

        mActivity = context;
        mOnAutoLoginListener = onAutoLoginListener;
        mOnSwitchAccountListener = onSwitchAccountListener;

        this.initViews();
    }


    private void initViews() {
        // Inflating into this view makes the layout's children findable with findViewById below;
        // layout and view ids are looked up by name at run time.
        inflate(mActivity, UtilResources.getLayoutId("br_auto_login_view"), this);
        String account = UserCookies.getInstance(mActivity).getAccount();

        TextView lblLoginAccount = findViewById(UtilResources.getId("tv_loginAccount"));
        mTvSwitchLoginAccount = findViewById(UtilResources.getId("tv_switchAccount"));
        mTvSwitchLoginAccount.setOnClickListener(this);

        lblLoginAccount.setText(String.format(Locale.getDefault(), "账号 %s 登录中...", account));

        mBtnJoinGame = findViewById(UtilResources.getId("btn_switchLoginAccountSubmit"));
        mBtnJoinGame.setOnClickListener(this);

        // The label is a format string with one number argument; it starts at 3 to match the 3000
        // ms timer before the first tick arrives.
        mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 3));
        // Ticks every 1000 ms over 3000 ms; each tick uses integer division for the whole seconds
        // left, so a tick at 2400 ms left shows 2.
        mCountDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), (int) Math.abs(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                mBtnJoinGame.setText(mActivity.getResources().getString(UtilResources.getStringId("ll_login_switch_account"), 0));
                // Reaching the end with no click counts as joining, so the auto-login listener
                // fires here.
                mOnAutoLoginListener.onAutoLoginListener();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnJoinGame) {
            // Cancelling first stops onFinish from firing the auto-login listener a second time
            // once the user has already chosen.
            mCountDownTimer.cancel();
            mOnAutoLoginListener.onAutoLoginListener();
        } else if (v == mTvSwitchLoginAccount) {
            // The same cancel keeps an automatic login from following the account switch when the
            // three seconds run out.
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
