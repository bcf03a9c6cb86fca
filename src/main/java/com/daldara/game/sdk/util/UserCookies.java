/*
 * Stores the last account and token in private SharedPreferences behind one shared instance, and
 * treats a non-empty saved token as being logged in. Clearing the login also nulls the tokens held
 * in LoginDataContainer.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldara.game.sdk.data.LoginDataContainer;

/**
 * The last login (account and token) and the player's tip choices, kept in SharedPreferences.
 */
public class UserCookies {

    private static final String PREFS_NAME = "daldara_user_cookies";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TOKEN = "token";
    /**
     * Suffixed with the tip type, so type 2 is stored under not_show_tips_2.
     */
    private static final String KEY_NOT_SHOW_TIPS = "not_show_tips_";

    private static UserCookies mInstance;

    private final SharedPreferences mPreferences;

    private UserCookies(Context context) {
        // Uses the application context, so the shared instance does not hold on to the activity
        // that created it.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserCookies getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (mInstance == null) {
            mInstance = new UserCookies(context);
        }
        return mInstance;
    }

    public boolean isLogin() {
        // A missing token reads as the empty default, so a fresh install is not logged in.
        return !TextUtils.isEmpty(getToken());
    }

    public String getAccount() {
        return mPreferences.getString(KEY_ACCOUNT, "");
    }

    public String getToken() {
        return mPreferences.getString(KEY_TOKEN, "");
    }

    public void setUserInfo(String account, String token) {
        mPreferences.edit().putString(KEY_ACCOUNT, account).putString(KEY_TOKEN, token).apply();
    }

    public void clearUserInfo() {
        mPreferences.edit().remove(KEY_ACCOUNT).remove(KEY_TOKEN).apply();
        // The session ends with the saved login: requests no longer carry its tokens.
        LoginDataContainer.getInstance().setUserToken(null);
        LoginDataContainer.getInstance().setTrumpetToken(null);
    }

    public void setNotShowTipsDialog(int type, boolean notShow) {
        mPreferences.edit().putBoolean(KEY_NOT_SHOW_TIPS + type, notShow).apply();
    }
}
