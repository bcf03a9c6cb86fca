package com.daldara.game.sdk.advertising;

import android.app.Activity;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;

/**
 * 广告sdk基类
 *
 */

public interface IAdvertisingSdk {
    /**
     * 获取广告平台的生命周期接口
     */
    IAdvertisingSdkLifecycle getLifecycle();

    /**
     * 获取广告平台名称
     */
    String getAdsPlatform();

    /**
     * 广告初始化
     */
    void adsInitialized(Activity activity, DaldaRaSdkSetting config);

    /**
     * 用户登录
     */
    void userLogged(Activity activity, String account);

    /**
     * 用户付费
     * @param data  支付数据
     */
    void userPaid(Activity activity, PayData data);

    /**
     * 用户注册
     */
    void userRegistered(Activity activity, String account);

    /**
     * 游戏角色事件
     */
    void roleEvent(Activity activity, GameRoleInfo roleInfo);

    /**
     * 用户登出
     */
    void userLogout(Activity activity);

    /**
     * 游戏退出
     */
    void gameHasQuit(Activity activity);
}
