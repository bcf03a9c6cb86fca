/*
 * Shows a centred prompt to bind the account, with optional custom text, a bind button and a close
 * icon. The constructor stores its arguments and builds the view at once. The view's width follows
 * the SDK orientation setting. A "don't show again" checkbox appears only when requested and
 * writes its state to UserCookies under the tip type. Tapping bind opens SDKActivity on the given
 * URL while the dialog stays up. Every dismissal, including the close icon, ends in the close
 * callback.
 */
package com.daldara.game.sdk.view.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.DaldaRaOrientation;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.util.UserCookies;

public class BindTipsDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    /**
     * Key under which the checkbox state is saved in UserCookies; it has no other use here.
     */
    private int mType;
    private String mBindTipsContext;
    private String mBindText;
    private String mBindUrl;
    /**
     * When true the checkbox is shown. When false it is set to GONE and nothing is ever saved.
     */
    private boolean mIsCancelTips = false;

    private Button mBtnBind;
    private ImageView mIvClose;

    private OnCloseListener mOnCloseListener;

    public BindTipsDialog(Activity activity, int type, String bindTipsContext, String bindText, String bindUrl, boolean isCancelTips, OnCloseListener onCloseListener) {
        super(activity, UtilResources.getStyleId("ll_dialog_login"));
        mActivity = activity;
        mType = type;
        mBindTipsContext = bindTipsContext;
        mBindText = bindText;
        mBindUrl = bindUrl;
        mIsCancelTips = isCancelTips;
        mOnCloseListener = onCloseListener;

        initViews();
    }

    private void initViews() {
        View view = View.inflate(mActivity, UtilResources.getLayoutId("ll_bind_tips_view"), null);
        setContentView(view);
        //获取屏幕大小
        DisplayMetrics displayMetrics = new DisplayMetrics();

        // Screen width in pixels, used only to size the content view below.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        //按屏幕分辨率更改尺寸
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();

        FrameLayout.LayoutParams params;
        // Landscape gets 62% of the screen width and any other orientation gets 94%. On a
        // 1080-pixel-wide screen that is 669 or 1015 pixels, because the int cast drops the
        // fraction.
        if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == DaldaRaOrientation.LANDSCAPE) {
            params = new FrameLayout.LayoutParams((int) (screenWidth * 0.62f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new FrameLayout.LayoutParams((int) (screenWidth * 0.94f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The window spans the full width, so centring this narrower view inside it leaves equal
        // side margins.
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);

        //设置dialog所在位置
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside taps do not close the dialog. The back key still can, and that path also reaches
        // the dismiss listener.
        setCanceledOnTouchOutside(false);

        TextView tvBindTips = findViewById(UtilResources.getId("tv_bindTips"));
        // Null or empty text keeps the layout's default wording. The button text below follows the
        // same rule.
        if (!TextUtils.isEmpty(mBindTipsContext)) {
            tvBindTips.setText(mBindTipsContext);
        }

        mBtnBind = findViewById(UtilResources.getId("btn_bindSub"));
        if (!TextUtils.isEmpty(mBindText)) {
            mBtnBind.setText(mBindText);
        }
        mBtnBind.setOnClickListener(this);

        mIvClose = findViewById(UtilResources.getId("iv_close"));
        mIvClose.setOnClickListener(this);

        CheckBox checkBox = findViewById(UtilResources.getId("cb_prompt"));
        if (mIsCancelTips) {
            checkBox.setVisibility(View.VISIBLE);
            // Each toggle saves the new state at once, so unchecking undoes it, and the state is
            // stored only for mType.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    //保存点击cb信息
                    UserCookies.getInstance(mActivity).setNotShowTipsDialog(mType, b);
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }
        setCanceledOnTouchOutside(false);
        // Fires on any dismissal, whether by the close icon, the back key or an outside call to
        // dismiss, so the caller always learns of the close.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mOnCloseListener.onCloseListener();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnBind) {
            //启动绑定
            Intent intent = new Intent(mActivity, SDKActivity.class);
            // The dialog is not dismissed here, so it is still open behind SDKActivity. The close
            // callback waits until it is actually dismissed.
            intent.putExtra("KEY_POSITION", 4);
            intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, mBindUrl);
            mActivity.startActivity(intent);
        } else if (view == mIvClose) {
            // Closing goes through dismiss, so the dismiss listener, not this method, calls the
            // close callback.
            dismiss();
        }
    }

    public interface OnCloseListener {
        void onCloseListener();
    }
}
