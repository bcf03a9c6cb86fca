/*
 * Shared helper reached through one eagerly created instance: it checks connectivity, shows toasts
 * and the SDK progress dialog, reads device identifiers, and validates name, ID number, phone and
 * code input. Device fields such as IMEI and MAC come from the SystemInfo.Data given to
 * setInformation and read as empty text until then. Each format check toasts its own error
 * message, so callers only need to stop on false.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.daldara.game.sdk.information.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, network, toast, progress and input-format helpers shared by the SDK screens.
 */
public class Utils {

    private static final Utils mInstance = new Utils();

    /**
     * One weight for each of the first 17 ID characters, applied in order by formatIdentify.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11 to give the expected last character.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    private SystemInfo.Data mInformation;
    /**
     * The dialog from the last showProgress, so dissmissProgress hides only that one.
     */
    private DaldaRaProgress mProgress;

    public static Utils getInstance() {
        return mInstance;
    }

    /**
     * Toasts when there is no connected network.
     */
    public boolean checkNet(Context context) {
        if (!"none".equals(getNetworkState(context))) {
            return true;
        }
        toast(context, "网络不可用");
        return false;
    }

    public void setInformation(SystemInfo.Data information) {
        mInformation = information;
    }

    /**
     * True when the text is null or empty.
     */
    public boolean isEntity(String text) {
        return text == null || text.isEmpty();
    }

    public void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(Context context, String msg) {
        // May replace the dialog when the context differs from the previous call's.
        mProgress = DaldaRaProgress.getInstance(context);
        mProgress.showProgress(msg);
    }

    public void dissmissProgress() {
        if (mProgress != null) {
            mProgress.dissmissProgress();
        }
    }

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; callers get an empty string instead.
        return id == null ? "" : id;
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or active network counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getDeviceIMEI() {
        return mInformation == null ? "" : mInformation.getImei();
    }

    public String getCurrentMAC() {
        return mInformation == null ? "" : mInformation.getMac();
    }

    public String getUserAgent() {
        return mInformation == null ? "" : mInformation.getUserAgent();
    }

    public String getDeviceADID() {
        return mInformation == null ? "" : mInformation.getAdid();
    }

    public String getDeviceOAID() {
        return mInformation == null ? "" : mInformation.getOaid();
    }

    /**
     * 2 to 15 Chinese characters; the middle dot of minority names is allowed.
     */
    public boolean formatRealName(Context context, String realName) {
        // Accepts only characters in U+4E00 to U+9FA5 plus the middle dot; null falls through to
        // the toast.
        if (realName != null && realName.matches("^[\u4e00-\u9fa5·]{2,15}$")) {
            return true;
        }
        toast(context, "请输入正确的真实姓名");
        return false;
    }

    /**
     * An 18-character mainland ID number: 17 digits, then a digit or X that matches the check
     * digit computed from them.
     */
    public boolean formatIdentify(Context context, String identify) {
        if (identify != null && identify.matches("^\\d{17}[\\dX]$")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Converts each digit character to its value; the regex has already guaranteed
                // digits here.
                sum += (identify.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            // Example: a weighted sum of 189 gives 189 mod 11 = 2, so the 18th character must be
            // X; a lowercase x never passes the regex.
            if (ID_CHECK_CODES.charAt(sum % 11) == identify.charAt(17)) {
                return true;
            }
        }
        toast(context, "请输入正确的身份证号");
        return false;
    }

    public boolean formatPhone(Context context, String phone) {
        // Eleven digits starting with 1; spaces, a plus sign or a country code fail.
        if (phone != null && phone.matches("^1\\d{10}$")) {
            return true;
        }
        toast(context, "请输入正确的手机号");
        return false;
    }

    public boolean formatPhoneCode(Context context, String code) {
        if (code != null && code.matches("^\\d{4,6}$")) {
            return true;
        }
        toast(context, "请输入正确的验证码");
        return false;
    }

    /**
     * {"age":N,"adult":true/false}; adult from 18 on.
     */
    public static String formatAgeMsg(int age) {
        try {
            // Age 17 gives adult false and age 18 gives true.
            return new JSONObject().put("age", age).put("adult", age >= 18).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
