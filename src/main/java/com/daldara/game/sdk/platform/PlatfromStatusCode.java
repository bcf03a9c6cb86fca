/*
 * Integer status codes that platform SDK callbacks report, grouped by phase. Init uses 1 and 2,
 * login 3 to 5, pay 6 to 9, the age check 10, 11 and -10, and logout 12 and 13.
 */
package com.daldara.game.sdk.platform;

public class PlatfromStatusCode {

    /**
     * 初始化成功
     */
    public final static int INIT_SUCC = 1;

    /**初始化失败**/
    public final static int INIT_FAIL = 2;

    /**
     * Login success and cancel codes, which sit beside LOGIN_FAIL in the login range 3 to 5.
     */
    public final static int LOGIN_SUCCESS = 3;
    public final static int LOGIN_CANCEL = 4;
    /** 登录失败**/
    public final static int LOGIN_FAIL = 5;

    /**
     * 支付成功
     */
    public final static int PAY_SUCCESS = 6;

    /**
     * 支付取消
     */
    public final static int PAY_CANCEL = 7;

    /**
     * 支付失败
     */
    public final static int PAY_FAIL = 8;

    /**
     * 已经提交订单，但支付结果未知
     */
    public final static int PAY_SUBMIT_ORDER = 9;

    /**
     * Age check results; the cancel case is the separate negative value CHECK_AGE_CANCEL.
     */
    public final static int CHECK_AGE_SUCCESS = 10;

    public final static int CHECK_AGE_FAIL = 11;

    /*登出SDK成功*/
    public final static int LOGOUT_SDK_SUCCESS = 12;

    /*登出SDK失败*/
    public final static int LOGOUT_SDK_FAIL = 13;

    /**
     * 防沉迷取消
     */
    public final static int CHECK_AGE_CANCEL = -10;
}
