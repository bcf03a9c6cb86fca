/*
 * Keeps a small overlay over the game: a ball whose tap shows or hides a menu, and menu rows built
 * from the login data's floating items. The view tree is inflated once in the constructor, and
 * showFloatingView and hideFloatingView add and remove that same tree through the window manager,
 * with mShowing turning repeated calls into no-ops. Tapping a row hides the menu and starts
 * SDKActivity at position 4 with the row's URL. refItemsData can be called again to rebuild the
 * rows after the item list changes.
 */
package com.daldara.game.sdk.widget.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginDataContainer;

import java.util.List;

/**
 * The floating ball over the game. A tap opens or closes the menu of the login's floating items;
 * an item opens its page.
 */
public class FloatingViewWindow implements View.OnClickListener {

    private final Activity mActivity;
    private final WindowManager mWindowManager;
    private final View mRootView;
    private final View mBall;
    private final LinearLayout mMenu;
    /**
     * True between addView and the matching removeView; adding a view that is already attached
     * would make the window manager throw.
     */
    private boolean mShowing;

    public FloatingViewWindow(Activity activity) {
        mActivity = activity;
        mWindowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mRootView = View.inflate(activity, UtilResources.getLayoutId("br_floating_view"), null);
        mBall = mRootView.findViewById(UtilResources.getId("float_ball"));
        mMenu = mRootView.findViewById(UtilResources.getId("float_menu"));
        mBall.setOnClickListener(this);
        refItemsData();
    }

    public void showFloatingView() {
        if (mShowing) {
            return;
        }
        // An application overlay window needs the overlay permission, and as a non-focusable
        // window it leaves key and back events going to the game's own window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        mWindowManager.addView(mRootView, params);
        mShowing = true;
    }

    public void hideFloatingView() {
        if (!mShowing) {
            return;
        }
        // The menu is closed before removal so the ball comes back with its menu closed on the
        // next show.
        mMenu.setVisibility(View.GONE);
        mWindowManager.removeView(mRootView);
        mShowing = false;
    }

    /**
     * Rebuilds the menu from the current floating item list.
     */
    public void refItemsData() {
        // Cleared first so a rebuild replaces the rows instead of adding to them; a null list
        // leaves the menu empty.
        mMenu.removeAllViews();
        List<LoginDataContainer.FloatingItem> items = LoginDataContainer.getInstance().getFloatingItemList();
        if (items == null) {
            return;
        }
        for (final LoginDataContainer.FloatingItem item : items) {
            TextView itemView = (TextView) View.inflate(mActivity, UtilResources.getLayoutId("br_floating_item"), null);
            itemView.setText(item.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenu.setVisibility(View.GONE);
                    Intent intent = new Intent(mActivity, SDKActivity.class);
                    intent.putExtra("KEY_POSITION", 4);
                    intent.putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, item.getUrl());
                    mActivity.startActivity(intent);
                }
            });
            mMenu.addView(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        // Each ball tap flips the menu between VISIBLE and GONE.
        mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
