/*
 * Starts a game payment by posting the order in SdkManager.payData, plus common device and app
 * fields, to the server's init endpoint, then following the route the reply picks: the web pay
 * page in SDKActivity or the attached platform SDK. On the SDK route, platFormSdkPay writes the
 * server's order number and amount back into the shared payData and hands it to the platform SDK
 * together with mPlatformCallBackListener. That listener turns platform status codes into calls on
 * SdkManager's pay listener. The single instance keeps the activity, pay way code and optional web
 * view between calls, so setPlatformSdk has to run before platformPay for the SDK route to work.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.DaldaRaProgress;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.pay.PayWebView;

import java.util.HashMap;
import java.util.Map;

public class PlatformPay {
    private static PlatformPay mInstance;

    /**
     * Optional platform SDK; when it is null the pay way code falls back to "boRan" and
     * platFormSdkPay sends nothing.
     */
    private IPlatformSdk mPlatformSdk;

    private Activity mActivity;
    private String mPayWayCode;

    private DaldaRaSdkSetting mBoRanSdkSetting;

    /**
     * Set on every platFormSdkPay call and null when the call comes from initPayChannel; it picks
     * which switch the listener runs, and it stays set until the next call.
     */
    private PayWebView mPayWebView;

    /**
     * With a web view, success and submit both send code 223 with the platform's message and close
     * the view, and cancel sends nothing. Without one, success sends 223 with the platform's
     * message, submit sends 223 with a fixed text, cancel sends 221 and every other code sends
     * 222. The iscallBackNow flag is not read.
     */
    private PlatformCallBackListener mPlatformCallBackListener = new PlatformCallBackListener() {

        @Override
        public void callBack(int code, String msg, boolean iscallBackNow) {

            if (mPayWebView != null) {
                switch (code) {
                    case PlatfromStatusCode.PAY_SUCCESS:
                        SdkManager.defaultSDK().getOnPayListener().callBack(223, msg );
                        mPayWebView.close();
                        break;
                    case PlatfromStatusCode.PAY_CANCEL:
                        break;
                    case PlatfromStatusCode.PAY_SUBMIT_ORDER:
                        SdkManager.defaultSDK().getOnPayListener().callBack(223, msg );
                        mPayWebView.close();
                        break;
                }
            } else {
                switch (code) {
                    case PlatfromStatusCode.PAY_SUCCESS:
                        SdkManager.defaultSDK().getOnPayListener().callBack(223, msg );
                        break;
                    case PlatfromStatusCode.PAY_SUBMIT_ORDER:
                        SdkManager.defaultSDK().getOnPayListener().callBack(223, "支付完成，等待结果" );
                        break;
                    case PlatfromStatusCode.PAY_CANCEL:
                        SdkManager.defaultSDK().getOnPayListener().callBack(221, "支付已取消" );
                        break;
                    default:
                        SdkManager.defaultSDK().getOnPayListener().callBack(222, "支付失败" );
                        break;
                }
            }

        }
    };

    /**
     * Creates the instance on the first call under a lock on the class. The constructor reads
     * SdkManager's setting, so SdkManager must already hold it.
     */
    public static PlatformPay getInstance() {
        if (mInstance == null) {
            synchronized (PlatformPay.class) {
                if (mInstance == null) {
                    mInstance = new PlatformPay();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns this so the call can be chained after getInstance.
     */
    public PlatformPay setPlatformSdk(IPlatformSdk iPlatformSdk) {
        mPlatformSdk = iPlatformSdk;
        return this;
    }

    private PlatformPay() {
        // The setting reference is read only once, so if SdkManager later holds a different
        // setting object, this instance does not see it.
        mBoRanSdkSetting = SdkManager.defaultSDK().getBoRanSdkSetting();
    }

    public void platformPay(final Activity activity) {
        mActivity = activity;
        initPayChannel(activity);
    }

    /**
     * Shows a progress dialog and posts the init request, and the server reply decides the pay
     * route; all outcomes except the two success routes go to the pay listener with code 222.
     */
    private void initPayChannel(final Activity activity) {
        Map<String, String> params = new HashMap<String, String>();

        if (mPlatformSdk != null) {
            mPayWayCode = mPlatformSdk.getPayWayCode(activity);
        } else {
            mPayWayCode = "boRan";
        }
        params.put("money", String.valueOf(SdkManager.payData.getMoney()));
        params.put("serverId", SdkManager.payData.getServerId());
        params.put("roleId", SdkManager.payData.getRoleId());
        // The sign is computed while the map holds only money, serverId and roleId, so the fields
        // added after this line are not part of the signed input; moving the line changes the
        // signature.
        params.put("sign", SdkUrl.getSign(params, "YOUR_SIGN_KEY"));
        params.put("extInfo", SdkManager.payData.getExtInfo());
        params.put("roleName", SdkManager.payData.getRoleName());
        params.put("payWayCode", mPayWayCode);
        params.put("product", SdkManager.payData.getProductName());

        DaldaRaProgress.getInstance(activity).showProgress("加载中");
        // NewFetchSdkUrlParams supplies the shared device and app fields, and the pay fields above
        // overwrite any entry with the same key.
        TwitterRestClient.post(SdkUrl.getNewPayUrl("/v2/game/init"), new NewFetchSdkUrlParams(activity).fetchParams(params),
                new SdkAsyncHttpStandardResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Map<String, String> header, byte[] responseBody) {
                        if (statusCode == 200) {
                            Map<String, Object> backMap = new JsonObjectCoder().decode(new String(responseBody), null);
                            // status and payMode are read with toString and parseInt, so a
                            // non-numeric value throws NumberFormatException inside the handler.
                            int status = Integer.parseInt(backMap.get("status").toString());
                            if (status == 1) {
                                int payMode = Integer.parseInt(backMap.get("payMode").toString());
                                // payMode 1 or the main channel uses the web pay page, otherwise the platform SDK pays
                                if (payMode == 1 || SdkManager.defaultSDK().getPlatformName().equals("yxchannelmain")) {
                                    boRanPay(activity, backMap.get("payUrl").toString());
                                } else {
                                    final Map<String, Object> orderDataMap = (Map<String, Object>) backMap.get("orderInfo");
                                    // The platform SDK call is posted to the activity's UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            platFormSdkPay(activity, orderDataMap.get("orderNum").toString(), orderDataMap.get("orderMoney").toString(), null);
                                        }
                                    });
                                }
                            } else {
                                String outInfo = backMap.get("msg").toString();
                                // Status other than 1 shows the server message and reports it as a failure.
                                Utils.getInstance().toast(mActivity, outInfo);
                                SdkManager.defaultSDK().getOnPayListener().callBack(222, outInfo);
                            }
                        } else {
                            // A reply other than 200 is reported with code 222 and the status in
                            // the message; for example, 204 yields text containing
                            // "statusCode=204".
                            SdkManager.defaultSDK().getOnPayListener().callBack(222, "支付失败 pay mode 3（statusCode=" + statusCode + "）");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                        // Transport failures report code 222 with the status and the error's text,
                        // and the error part is left empty when error is null.
                        SdkManager.defaultSDK().getOnPayListener().callBack(222, "支付失败 pay mode 1（statusCode=" + statusCode + "_error=" + (error != null ? error.toString() : "") + "）");
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the dialog shown before the post.
                        DaldaRaProgress.getInstance(activity).dissmissProgress();
                    }
                });
    }

    /**
     * Opens SDKActivity at KEY_POSITION 2, with the pay data and the server's payUrl as extras for
     * the web pay page.
     */
    private void boRanPay(final Activity activity, String payUrl) {
        Intent show = new Intent(activity, SDKActivity.class);
        show.putExtra("KEY_POSITION", 2);

        show.putExtra("KEY_MONEY", SdkManager.payData.getMoney());
        show.putExtra("KEY_PRDUCTNAME", SdkManager.payData.getProductName());
        show.putExtra("KEY_EXTINFO", SdkManager.payData.getExtInfo());
        show.putExtra("KEY_SERVERID", SdkManager.payData.getServerId());
        show.putExtra("KEY_ROLEID", SdkManager.payData.getRoleId());
        show.putExtra("KEY_ROLENAME", SdkManager.payData.getRoleName());
        show.putExtra("KEY_PAY_URL", payUrl);
        activity.startActivity(show);
    }

    /**
     * Float.valueOf throws NumberFormatException for non-numeric money, and "6.00" becomes 6.0f.
     * The shared payData amount is replaced by the server's orderMoney before the SDK sees it.
     */
    public void platFormSdkPay(Activity activity, String boRanOrderNum, String money, PayWebView payWebView) {
        mPayWebView = payWebView;
        mActivity = activity;

        SdkManager.payData.setBoRanOrderNum(boRanOrderNum);
        SdkManager.payData.setMoney(Float.valueOf(money));

        // Without a platform SDK, the order is recorded but no pay listener callback is sent.
        if (mPlatformSdk != null) {
            mPlatformSdk.payPlatformSdk(activity, SdkManager.payData,
                    mBoRanSdkSetting, mPlatformCallBackListener);
        }
    }
}
