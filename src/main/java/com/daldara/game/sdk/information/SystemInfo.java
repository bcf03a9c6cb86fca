/*
 * Collects device identifiers in the constructor and passes them to the callback before the
 * constructor returns, so the callback runs on the caller's thread. Each reader catches
 * RuntimeException and falls back to an empty string, and orEmpty turns null results into "".
 * Apart from deviceId, which comes from Utils, no field is null. adid and oaid are never assigned
 * and keep their "" default.
 */
package com.daldara.game.sdk.information;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.daldara.game.sdk.util.Utils;

/**
 * Reads what the device gives about itself and hands it back once, on the calling (main) thread.
 * No advertising-ID service is bundled, so adid and oaid stay empty.
 */
public class SystemInfo {

    public SystemInfo(Activity activity, OnValueCallback callback) {
        Data data = new Data();
        data.deviceId = Utils.getInstance().getDeviceId(activity);
        data.imei = readImei(activity);
        data.mac = readMac(activity);
        try {
            // A RuntimeException from the WebView user-agent lookup leaves the user agent empty.
            data.userAgent = orEmpty(WebSettings.getDefaultUserAgent(activity));
        } catch (RuntimeException e) {
            data.userAgent = "";
        }
        data.phoneModel = orEmpty(Build.MODEL);
        callback.onCallback(data);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(Context context) {
        // Without READ_PHONE_STATE granted, no telephony call is made and the IMEI is "".
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException or other RuntimeException from the telephony service also gives
            // "".
            return orEmpty(telephonyManager.getImei());
        } catch (RuntimeException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    private static String readMac(Context context) {
        try {
            // The Wi-Fi service is taken from the application context. A null manager or null
            // connection info throws NullPointerException, which is caught below and gives "".
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifiManager.getConnectionInfo().getMacAddress());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public interface OnValueCallback {
        void onCallback(Data data);
    }

    /**
     * Its fields are set only by the SystemInfo constructor, since they are private and have no
     * setters.
     */
    public static class Data {
        private String deviceId = "";
        private String imei = "";
        private String mac = "";
        private String userAgent = "";
        private String adid = "";
        private String oaid = "";
        private String phoneModel = "";

        public String getDeviceId() {
            return deviceId;
        }

        public String getImei() {
            return imei;
        }

        public String getMac() {
            return mac;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public String getAdid() {
            return adid;
        }

        public String getOaid() {
            return oaid;
        }

        public String getPhoneModel() {
            return phoneModel;
        }

        @Override
        public String toString() {
            return "SystemInfo.Data{deviceId='" + deviceId + "', imei='" + imei + "', mac='" + mac
                    + "', userAgent='" + userAgent + "', adid='" + adid + "', oaid='" + oaid
                    + "', phoneModel='" + phoneModel + "'}";
        }
    }
}
