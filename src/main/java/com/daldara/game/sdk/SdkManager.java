/*
 * Acts as the single entry point the game calls for SDK setup, login, payment, real-name checks,
 * role reporting, logout, the floating button and activity lifecycle events, and routes each call
 * to an optional platform SDK plugin and an optional advertising SDK plugin. initSDK has to run
 * first, on the main thread: it stores the settings and activity, then finishes asynchronously
 * once device info arrives by resolving both plugins, the platform name and the channel. Later
 * calls check the stored settings, the channel and the InitDataContainer init flag, and report
 * failures through the game's listener. The get*Listener methods wrap the stored game listeners so
 * the advertising SDK can record events around each forwarded result. onDestroy drops the
 * singleton, so the next instance starts empty.
 */
package com.daldara.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.bytedance.hume.readapk.HumeSDK;
import com.daldara.game.common.util.ApkCommentChannelHelper;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.advertising.IAdvertisingSdk;
import com.daldara.game.sdk.autosdf.AdsSdkPlugin;
import com.daldara.game.sdk.autosdf.AutoSdkPlugin;
import com.daldara.game.sdk.bulletin.BulletinDialog;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.information.SystemInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformAdult;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.platform.PlatformInit;
import com.daldara.game.sdk.platform.PlatformLogin;
import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.platform.PlatformTrumpetLogin;
import com.daldara.game.sdk.platform.PlatfromStatusCode;
import com.daldara.game.sdk.task.liulian.UpdateGameRoleTask;
import com.daldara.game.sdk.util.CheckAlertWindowsPermission;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.floating.FloatWindowPermission;
import com.daldara.game.sdk.widget.floating.FloatingViewWindow;

/**
 * SDK的管理器，用于负责所有功能的统一管理。
 */
public class SdkManager {

	/**
	 * SDK当前的版本号。<p>
	 * 900 对应的版本名称为：v9.0.0
	 */
	public static final int SDK_VERSION_CODE = 913;

	/**
	 * SDK当前的版本名称。<p>
	 * v9.0.0 对应的版本号为：900
	 */
	public static final String SDK_VERSION_NAME = "v9.1.3";
	/**
	 * 是用log日志的时候的打印的TAG
	 */
	public static String DaldaRaSdkTag = "DaldaRaSdk";
	/**
	 * 支付数据的封装对象
	 */
	public static PayData payData;
	/**
	 * 调用SDK的Activity
	 */
	private Activity mActivity;
	/**
	 * 玩家是否选择显示悬浮框，true(显示)，false(隐藏)
	 */
	private boolean isUserShowFloatingView = false;
	/**
	 * 存储渠道标识值的变量。
	 */
	private static String mChannel;
	/**
	 * 用于保存SDK的一些基本信息的参数。
	 */
	private DaldaRaSdkSetting mBoRanSdkSetting;
	/**
	 * 保存平台SDK的一个接口，用于统一调用各个渠道的SDK。
	 */
	private IPlatformSdk mPlatformSdk;

	/**
	 * 保存广告SDK的一个接口
	 */
	private IAdvertisingSdk mAdvertisingSdk;
	/**
	 * 保存平台SDK的名称，默认盒子渠道
	 */
	private String mPlatformName = "yxchannelmain";
	/**
	 * SDK的初始化回调提供者。
	 */
	private SDKCallBackListener mOnInitListener;
	/**
	 * SDK的登录回调提供者。
	 */
	private SDKCallBackListener mOnLoginListener;
	/**
	 * SDK的支付回调提供者
	 */
	private SDKCallBackListener mOnPayListener;
	/**
	 * SDK的注销回调提供者。
	 */
	private SDKCallBackListener mOnLogoutListener;
	/**
	 * SDK的实名认证回调提供者
	 */
	private SDKCallBackListener mOnCheckAgeListener;
	/**
	 * SDK的退出SDK回调。
	 */
	private SDKCallBackListener mOnLogoutSDKListener;//退出SDK回调
	/**
	 * SDK单例工具类
	 */
	private static SdkManager sdkManager;
	/**
	 * 用于记录支付按钮的点击时间
	 */
	private long mLastPayClickTime;
	/**
	 * pay() silently drops any call made within 3000 ms of the last call it accepted. For example,
	 * calls at 0 ms and 2500 ms run only the first; a call at 3000 ms passes again.
	 */
	private static final long PAY_CLICK_INTERVAL_TIME = 3000;//支付点击的时间间隔
	/**
	 * 悬浮框对象
	 */
	private FloatingViewWindow mFloatingViewWindow;

	/**
	 * Private, so defaultSDK is the only place an instance is created.
	 */
	private SdkManager(){ }

	/**
	 * 获得该单例工具类的实例。
	 * @return 返回获取到的单例
	 */
	public static SdkManager defaultSDK() {
		// The outer check skips locking once an instance exists. The inner check, made under the
		// class lock, stops two threads that both saw null from creating two instances.
		if (sdkManager == null) {//如果单例为null
			synchronized (SdkManager.class) {
				if (sdkManager == null) {
					//将实例初始化
					sdkManager = new SdkManager();
				}
			}
		}
		// After onDestroy has cleared sdkManager, this returns a fresh instance with no settings,
		// listeners or plugins, so initSDK must be called again.
		return sdkManager;
	}

	/**
	 * 设备信息初始化SDK
	 *
	 * @param activity  上下文
	 * @param boRanSdkSetting SDK基本信息参数
	 * @param onInitListener   SDK的初始化回调
	 */
	public void initSDK(final Activity activity, DaldaRaSdkSetting boRanSdkSetting,
			final SDKCallBackListener onInitListener) throws SDKCallbackListenerNullException {
		Log.i(DaldaRaSdkTag, "initSDK -> " + SDK_VERSION_NAME);
		// A missing listener throws, because there is nothing to report through. Every other
		// precondition failure below reports code 103 and returns before any field is stored.
		if (onInitListener == null) {
			throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
		}

		if (activity == null) {
			onInitListener.callBack(103, "Context 上下文不存在");
			return;
		}

		if (boRanSdkSetting == null) {
			onInitListener.callBack(103, "DaldaRaSdkSetting不能为空");
			return;
		}

		// Compares the current thread's looper with the main looper, so a call from a background
		// thread is rejected rather than run.
		if (!(Looper.getMainLooper() == Looper.myLooper())) {
			onInitListener.callBack(103, "请在主线程执行初始化");
			return;
		}

		// Keeps a new DaldaRaSdkSetting built from the caller's object instead of keeping the
		// caller's reference. The debug flag for SdkUrl is taken from that stored copy.
		mBoRanSdkSetting = new DaldaRaSdkSetting(boRanSdkSetting);
		SdkUrl.DEBUG = mBoRanSdkSetting.isDEBUG();
		//活动赋值
		mActivity = activity;
		//回调接口赋值
		mOnInitListener = onInitListener;

		//检查当前网络状态
		Utils.getInstance().checkNet(mActivity);
		//初始化工具类的上下文
		UtilResources.initResourcesContext(mActivity);

		//获取设备基本信息
		new SystemInfo(activity, new SystemInfo.OnValueCallback() {
			@Override
			public void onCallback(SystemInfo.Data data) {
				// Everything from here runs only when SystemInfo delivers device data, so initSDK
				// has already returned before the plugins, platform name and channel are set. The
				// game learns the outcome through its listener, not from the return.
				Log.e(DaldaRaSdkTag, data.toString());
				Utils.getInstance().setInformation(data); //将设备信息保存在Utils工具里

				//初始化工具数据
				if (mAdvertisingSdk == null){
					// The plugin is looked up only while the field is null, so a second initSDK
					// keeps the plugin found earlier.
					mAdvertisingSdk = AdsSdkPlugin.getInstance().getAdsPlatformSdk();
				}

				if(mAdvertisingSdk!=null){
					Log.i(DaldaRaSdkTag, "adsPlatform: " + mAdvertisingSdk.getAdsPlatform());
				}
				if (mPlatformSdk == null) {
					// onCreate may already have filled this field. In that case the plugin it
					// found is reused.
					mPlatformSdk = AutoSdkPlugin.getInstance().getAutoPlatformSdk();
				}
				//平台SDK的名称 检测
				if (mPlatformSdk != null && !TextUtils.isEmpty(mPlatformSdk.getPlatformName(activity))) {
					// The platform name is replaced only when the plugin returns a non-empty name.
					// Otherwise it stays "yxchannelmain", which initChannel may then use as the
					// channel.
					Log.i(DaldaRaSdkTag, "platformName" + mPlatformSdk);
					mPlatformName = mPlatformSdk.getPlatformName(activity);
				}

				// Must run after the platform name is settled, because initChannel's last fallback
				// copies mPlatformName.
				initChannel();

				Log.i(DaldaRaSdkTag, "platformName = " + mPlatformName + " _ channel = " + mChannel);


				// Hands the wrapped logout listener to the plugin only if the game set one before
				// init. setOnLogoutListener covers the case where the game sets it after init.
				if(mPlatformSdk!=null&&  mOnLogoutListener!=null){
					mPlatformSdk.setOnLogoutListener(getOnLogoutListener());
				}
				//初始化支付的管理类
				PlatformPay.getInstance().setPlatformSdk(mPlatformSdk);
				//初始化实名认证的管理类
				PlatformAdult.getInstance(mActivity).setPlatformSdk(mPlatformSdk);

				//盒子SDK初始化之前的准备初始化流程
				new PlatformInit(activity, mBoRanSdkSetting, mPlatformSdk).initPlatform(new PlatformInit.OnLiuLianInitCompleteListener() {
					@Override
					public void onLiuLianInitComplete() {
						// When the preparatory init completes, the platform plugin gets its own
						// init call with the activity and stored settings. Without a plugin,
						// nothing more happens here.
						if (mPlatformSdk != null){
							mPlatformSdk.onLiuLianInitComplete(mActivity, mBoRanSdkSetting);
						}
					}
				});
			}
		});

	}

	/**
	 * 盒子SDK执行登录流程
	 *
	 * @param onLoginListener 盒子SDK的登录回调
	 */
	public void login(final Activity activity, final SDKCallBackListener onLoginListener) throws SDKCallbackListenerNullException {
		// The activity is stored before the listener is checked, so it is updated even when the
		// call then throws.
		mActivity = activity;
		//参数非空判断
		if (onLoginListener == null) {
			throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}

		//给登录回调赋值
		mOnLoginListener = onLoginListener;
		//sdk未初始化提示
		if (Utils.getInstance().isEntity(mBoRanSdkSetting.getAppid()) || Utils.getInstance().isEntity(mBoRanSdkSetting.getAppkey()) || Utils.getInstance().isEntity(getChannel()) || (!InitDataContainer.getInstance().isInitSuc())) {//如果初始化未成功
			mOnLoginListener.callBack(211, "未初始化SDK！");
			return;
		}
		//SDK初始化成功后，进入登录流程。

		//检查网络是否可用
		if (!Utils.getInstance().checkNet(activity)) {//如果网络不可用
			mOnLoginListener.callBack(211, "网络不可用");
			return;
		}

		String bulletinUrl = InitDataContainer.getInstance().getBulletinUrl();
		// A null or empty bulletin URL goes straight to login. Otherwise the bulletin dialog is
		// shown, and login starts only from its close callback.
		if (TextUtils.isEmpty(bulletinUrl)) {
			new PlatformLogin(activity, mBoRanSdkSetting, mPlatformSdk, mOnLoginListener).platformLogin(false); //登录
		} else {
			new BulletinDialog(mActivity, bulletinUrl, new BulletinDialog.OnCloseListener() {
				@Override
				public void onClose() {
					//登录流程
					new PlatformLogin(activity, mBoRanSdkSetting, mPlatformSdk, mOnLoginListener).platformLogin(false); //登录
				}
			}).show();
		}
	}
	/**
	 * 小号登录
	 * @param activity
	 */
	private void trumpetLogin(Activity activity) {
		// Called only from the wrapper returned by getOnLoginListener, after the main login has
		// reported code 210.
		this.mActivity = activity;
		new PlatformTrumpetLogin(activity)
				.platformLogin(); //登录
	}

	/**
	 * 盒子SDK执行登录流程(简单)
	 * 该方法无登录界面弹出
	 *
	 * @param onLoginListener 盒子SDK的登录回调
	 */
	public void loginSimple(final Activity activity, final SDKCallBackListener onLoginListener) throws SDKCallbackListenerNullException {
		mActivity = activity;
		//参数非空判断
		if (onLoginListener == null) {
			throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}

		//给登录回调赋值
		mOnLoginListener = onLoginListener;
		//sdk未初始化提示
		if (Utils.getInstance().isEntity(mBoRanSdkSetting.getAppid()) || Utils.getInstance().isEntity(mBoRanSdkSetting.getAppkey()) || Utils.getInstance().isEntity(getChannel()) || (!InitDataContainer.getInstance().isInitSuc())) {//如果初始化未成功
			mOnLoginListener.callBack(211, "未初始化SDK！");
			return;
		}
		//SDK初始化成功后，进入登录流程。

		//检查网络是否可用
		if (!Utils.getInstance().checkNet(activity)) {//如果网络不可用
			mOnLoginListener.callBack(211, "网络不可用");
			return;
		}
		String bulletinUrl = InitDataContainer.getInstance().getBulletinUrl();
		if (TextUtils.isEmpty(bulletinUrl)) {
			// Passes true to platformLogin; this flag is the only difference from login().
			new PlatformLogin(activity, mBoRanSdkSetting, mPlatformSdk, mOnLoginListener).platformLogin(true);
		} else {
			new BulletinDialog(mActivity, bulletinUrl, new BulletinDialog.OnCloseListener() {
				@Override
				public void onClose() {
					//登录流程
					new PlatformLogin(activity, mBoRanSdkSetting, mPlatformSdk, mOnLoginListener).platformLogin(true);
				}
			}).show();
		}
	}

	/**
	 * 盒子SDK执行支付流程
	 *
	 * @param payData        支付数据
	 * @param onPayListener 盒子SDK的支付回调
	 */
	public void pay(final Activity activity, final PayData payData, final SDKCallBackListener onPayListener) throws SDKCallbackListenerNullException {
		if (System.currentTimeMillis() - mLastPayClickTime < PAY_CLICK_INTERVAL_TIME) {
			return;
		}
		// The timestamp is updated before the checks below run. A call rejected for being
		// uninitialised or logged out still blocks the next 3 seconds.
		mLastPayClickTime = System.currentTimeMillis();
		//参数非空判断
		if (onPayListener == null) {
			throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
		}

		//sdk未初始化提示
		if (!InitDataContainer.getInstance().isInitSuc()) {
			// The init flag is checked before the activity, and every failure in this method
			// reports 222.
			onPayListener.callBack(222, "SDK未初始化成功");
			return;
		}

		if (activity == null) {
			onPayListener.callBack(222, "Context 上下文不存在");
			return;
		}
		mActivity = activity;
		//如果网络不可用
		if (!Utils.getInstance().checkNet(activity)) {
			onPayListener.callBack(222, "网络不可用");
			return;
		}

		//如果玩家未登录
		if (!(UserCookies.getInstance(activity).isLogin())) {
			onPayListener.callBack(222, "玩家未登录");
			return;
		}
		//给盒子SDK支付回调接口赋值
		mOnPayListener = onPayListener;
		// The listener and the static payData are stored only after every check passes, and before
		// PlatformPay starts. The wrapper from getOnPayListener and the ad report therefore see
		// the data of the last accepted payment.
		SdkManager.payData = payData;
		//进入支付管理类开始支付流程
		PlatformPay.getInstance().platformPay(activity);
	}

	/**
	 * 实名认证
	 *
	 * @param onCheckAgeListener 实名回调之后
	 */
	public void checkAge(final Activity activity, final SDKCallBackListener onCheckAgeListener) throws SDKCallbackListenerNullException {
		mActivity = activity;
		if (onCheckAgeListener == null) {
			throw new SDKCallbackListenerNullException("获取实名回调侦听器（listener）为空！");
		}
		//给实名的回调接口赋值
		mOnCheckAgeListener = onCheckAgeListener;
		// Uses the same init gate and failure code 211 as login. The listener is passed straight
		// to PlatformAdult as well as being stored.
		if (Utils.getInstance().isEntity(mBoRanSdkSetting.getAppid()) || Utils.getInstance().isEntity(mBoRanSdkSetting.getAppkey()) || Utils.getInstance().isEntity(getChannel()) || (!InitDataContainer.getInstance().isInitSuc())) {//如果初始化未成功
			mOnCheckAgeListener.callBack(211, "未初始化SDK！");
			return;
		}
		if (!Utils.getInstance().checkNet(activity)) {//如果网络不可用
			mOnCheckAgeListener.callBack(211, "网络不可用");
			return;
		}
		//进入实名类开始流程
		PlatformAdult.getInstance(activity).checkAge(onCheckAgeListener);
	}

	/**
	 * 上报游戏角色信息的方法
	 *
	 * @param activity     上下文
	 * @param gameRoleInfo 角色信息的封装对象
	 * @param listener     盒子SDK上传游戏角色信息的回调接口
	 * @throws SDKCallbackListenerNullException 上报角色信息的回调接口为空的异常
	 */
	public void reportGameRole(Activity activity, final GameRoleInfo gameRoleInfo, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
		//参数非空判断
		if (listener == null) {
			throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}
		// A null role object throws the same exception type as a null listener.
		if (gameRoleInfo == null) {
			throw new SDKCallbackListenerNullException("角色信息对象为空（gameRoleInfo）为空！");
		}

		//sdk未初始化提示
		if (!InitDataContainer.getInstance().isInitSuc()) {
			listener.callBack(103, "SDK未初始化成功");
			return;
		}

		// Reports to the game server first. The platform and advertising plugins then get the same
		// role only if they were resolved.
		UpdateGameRoleTask.getInstance(activity).updateGameRole(listener, gameRoleInfo);

		//刘链上传角色信息
		if (mPlatformSdk != null) {
			mPlatformSdk.commitGameRole(activity,gameRoleInfo);
		}
		//广告上传角色信息
		if(mAdvertisingSdk !=null){
			mAdvertisingSdk.roleEvent(activity, gameRoleInfo);
		}
	}

	/**
	 * 注销
	 *
	 * @param onLogoutSDKListener 注销回调
	 */
	public void logoutSDK(final Activity activity, final SDKCallBackListener onLogoutSDKListener) throws SDKCallbackListenerNullException {
		mActivity = activity;
		//参数非空判断
		if (onLogoutSDKListener == null) {
			throw new SDKCallbackListenerNullException("退出回调侦听器（listener）为空！");
		}

		mOnLogoutSDKListener = onLogoutSDKListener;

		// Failures here report 272, the same code the platform path uses for a failed logout.
		if (Utils.getInstance().isEntity(mBoRanSdkSetting.getAppid()) || Utils.getInstance().isEntity(mBoRanSdkSetting.getAppkey()) || Utils.getInstance().isEntity(getChannel()) || (!InitDataContainer.getInstance().isInitSuc())) {//如果初始化未成功
			//sdk未初始化提示
			onLogoutSDKListener.callBack(272, "未初始化SDK！");
			return;
		}
		//SDK初始化成功后，进入退出SDK流程。
		//检查网络是否可用
		if (!Utils.getInstance().checkNet(activity)) {
			onLogoutSDKListener.callBack(272, "网络不可用");
			return;
		}
		//执行渠道登出流程
		if (mPlatformSdk != null) {
			// With a platform plugin, the result depends entirely on its callback, and this branch
			// does not clear stored user info or hide the floating button. Without a plugin, both
			// are done locally and success 271 is reported at once.
			mPlatformSdk.logoutPlatformSDK(activity, new PlatformCallBackListener() {
				@Override
				public void callBack(int code, String str, boolean bool) {
					// A platform logout success becomes 271 and a failure becomes 272. Any
					// other code produces no callback at all.
					switch (code) {
						case PlatfromStatusCode.LOGOUT_SDK_SUCCESS: //渠道登出成功
							mOnLogoutSDKListener.callBack(271, "SDK登出成功");
							break;

						case PlatfromStatusCode.LOGOUT_SDK_FAIL: //渠道登出失败
							mOnLogoutSDKListener.callBack(272, "SDK账号登出失败");
							break;
					}
				}
			});
		} else {
			//清除保存的用户信息
			UserCookies.getInstance(mActivity).clearUserInfo();
			//隐藏游戏悬浮球
			hideFloatingButton();

			//执行SDK退出成功流程
			mOnLogoutSDKListener.callBack(271, "SDK登出成功");
		}
	}

	/**
	 * 显示悬浮球，外层游戏调用
	 */
	public void showFloatingButton(final Activity activity) {

		//SDK初始化成功后，进入显示悬浮球流程
		if (!InitDataContainer.getInstance().isInitSuc()) {
			// Returns before recording the player's choice, so an early call is not repeated by
			// onResume.
			Log.i(DaldaRaSdkTag, "游戏SDK未初始化成功，不执行 showFloatingButton");
			return;
		}

		mActivity = activity;
		//记录玩家要求显示悬浮框
		isUserShowFloatingView = true;
		// The float-window permission check runs only when the login-channel lock status is 1 or
		// the platform name is still the default. Any exception it throws is swallowed, so the
		// flow continues.
		if (SdkManager.defaultSDK().getBoRanSdkSetting().getLockLoginChannelStatus() == 1 || SdkManager.defaultSDK().getPlatformName().equals("yxchannelmain")) {
			try {
				FloatWindowPermission.getInstance().checkFloatWindowPermission(mActivity); //盒子权限检查
			} catch (Exception e) {
			}
		}

		CheckAlertWindowsPermission checkAlertWindowsPermission = new CheckAlertWindowsPermission();

		// isUserShowFloatingView is already true at this point. If the permission is missing, each
		// onResume calls this method again until it is granted.
		if (!checkAlertWindowsPermission.isGetAlertWindowsPermission(mActivity)) {//悬浮框权限未获取
			Log.i(DaldaRaSdkTag, "需要开启悬浮球权限");
			return;
		}
		//显示盒子悬浮框
		handlerShowBoRanFloatingView(true);
		//悬浮窗口数据刷新
		if (mFloatingViewWindow != null) {
			// Refreshes the items only when the window already exists, which requires an earlier
			// successful show.
			mFloatingViewWindow.refItemsData();
		}
		//平台相关
		if (mPlatformSdk != null && mBoRanSdkSetting != null &&
				mBoRanSdkSetting.getLockFloatingCannelStatus() == 2) {
			// The platform's own floating view is shown only when the floating lock status is 2.
			// Status 1 is handled by handlerShowBoRanFloatingView instead.
			mPlatformSdk.showFloatView(activity);
		}
	}

	/**
	 * 关闭显示悬浮球，外层游戏调用
	 */
	public void hideFloatingButton() {

		// SDK初始化成功后，进入隐藏悬浮球流程
		if (!InitDataContainer.getInstance().isInitSuc()) {
			Log.i(DaldaRaSdkTag, "游戏SDK未初始化成功，不执行 hideFloatingButton");
			return;
		}
		//隐藏SDK悬浮球
		handlerShowBoRanFloatingView(false);
		//记录玩家要求隐藏悬浮框
		isUserShowFloatingView = false;

		//平台相关
		if (mPlatformSdk != null && mBoRanSdkSetting != null &&
				mBoRanSdkSetting.getLockFloatingCannelStatus() == 2) {
			mPlatformSdk.closeFloatView(mActivity);
		}
	}

	/**
	 * 处理显示盒子悬浮框的内部逻辑，用来隐藏显示的悬浮框
	 *
	 * @param isShow true（显示）、false（隐藏）
	 */
	private void handlerShowBoRanFloatingView(boolean isShow) {
		// Only floating lock status 1 drives the SDK's own window. Any other status or missing
		// settings makes this a no-op.
		if (mBoRanSdkSetting != null && mBoRanSdkSetting.getLockFloatingCannelStatus() == 1) {//锁逻辑
			if (isShow) {
				Log.i(DaldaRaSdkTag, "开始悬浮框调用");
				// Showing needs a logged-in user and a non-null floating item list. The window is
				// created once and then reused for later shows.
				if (!(UserCookies.getInstance(mActivity).isLogin()) || LoginDataContainer.getInstance().getFloatingItemList() == null) {
					Log.i(DaldaRaSdkTag, "悬浮框调用异常:请先登录");
					return;
				}
				if (mFloatingViewWindow == null) {
					mFloatingViewWindow = new FloatingViewWindow(mActivity);
				}

				mFloatingViewWindow.showFloatingView();
			} else {
				// Hiding before any show only logs and returns.
				if (mFloatingViewWindow == null) {
					Log.i(DaldaRaSdkTag, "悬浮框隐藏失败（当前没有显示）");
					return;
				}
				mFloatingViewWindow.hideFloatingView();
			}
		}
	}

	/**
	 * SDK生命周期方法，转发给平台SDK和广告SDK
	 *
	 * @param activity
	 */
	public void onCreate(Activity activity) {
		Log.i(DaldaRaSdkTag, "SDK Lifecycle -> " + " onCreate");
		// Can resolve the platform plugin before initSDK runs, and initSDK keeps it. The
		// advertising plugin is resolved only by initSDK, so it receives onCreate only if an
		// earlier init set it.
		if (mPlatformSdk == null) {
			mPlatformSdk = AutoSdkPlugin.getInstance().getAutoPlatformSdk();
		}
		if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
			mPlatformSdk.getLifecycle().onCreate(activity, activity.getIntent());
		}

		if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null){
			mAdvertisingSdk.getLifecycle().onCreate(activity,activity.getIntent());
		}
	}

	public void onStart(Activity activity) {
		Log.i(DaldaRaSdkTag, "SDK Lifecycle -> " + " onStart");
		if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
			mPlatformSdk.getLifecycle().onStart(activity);
		}
		if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null ){
			mAdvertisingSdk.getLifecycle().onStart(activity);
		}

	}

	public void onRestart(Activity activity) {
		Log.i(DaldaRaSdkTag, "SDK Lifecycle -> " + "onRestart");
		if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
			mPlatformSdk.getLifecycle().onRestart(activity);
		}
		if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null ){
			mAdvertisingSdk.getLifecycle().onRestart(activity);
		}
	}

	public void onPause(Activity activity) {

		Log.i(DaldaRaSdkTag, "SDK Lifecycle -> " + " onPause");
		// Hides the SDK window without touching isUserShowFloatingView, so onResume can show it
		// again.
		handlerShowBoRanFloatingView(false);
		if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
			mPlatformSdk.getLifecycle().onPause(activity);
		}
		if (mAdvertisingSdk!= null && mAdvertisingSdk.getLifecycle() != null){
			mAdvertisingSdk.getLifecycle().onPause(activity);
		}

	}

	public void onResume(Activity activity) {
		Log.i(DaldaRaSdkTag, "SDK Lifecycle -> " + "onResume... isUserShowFloatingView = " + isUserShowFloatingView);
		// Re-runs the whole show flow, including the init and permission checks, each time the
		// activity resumes while the player wants the button shown.
		if (isUserShowFloatingView) { //如果玩家主动要求显示悬浮框
			showFloatingButton(activity);
		}
		if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
			mPlatformSdk.getLifecycle().onResume(activity);
		}
		if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null){
			mAdvertisingSdk.getLifecycle().onResume(activity);
		}
	}

	public void onStop(Activity activity) {
		Log.i(DaldaRaSdkTag, "SDK Lifecycle -> " + " onStop");
		if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
			mPlatformSdk.getLifecycle().onStop(activity);
		}
		if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null){
			mAdvertisingSdk.getLifecycle().onStop(activity);
		}
	}

	public void onDestroy(Activity activity) {
		Log.i(DaldaRaSdkTag, "SDK Lifecycle -> " + " onDestroy");

		if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
			mPlatformSdk.getLifecycle().onDestroy(activity);
		}

		if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null){
			mAdvertisingSdk.getLifecycle().onDestroy(activity);
		}
		// Clears the stored activity, listeners and platform plugin, then drops the singleton, so
		// the next defaultSDK returns a new instance that needs initSDK again.
		mActivity = null;
		mOnInitListener = null;
		mOnLoginListener = null;
		mOnLogoutListener = null;
		mOnPayListener = null;
		mPlatformSdk = null;
		sdkManager = null;
		mOnCheckAgeListener = null;
		//清除工具类的上下文
		UtilResources.destroy();
	}

	public void onNewIntent(Activity activity, Intent intent) {
		Log.i(DaldaRaSdkTag, "SDK Lifecycle -> " + " onNewIntent");
		if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
			mPlatformSdk.getLifecycle().onNewIntent(activity, intent);
		}

		if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null){
			mAdvertisingSdk.getLifecycle().onNewIntent(activity,intent);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		Log.i(DaldaRaSdkTag, "SDK Lifecycle -> " + " onActivityResult");
		if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
			mPlatformSdk.getLifecycle().onActivityResult(activity, requestCode, resultCode, intent);
		}
		if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null){
			mAdvertisingSdk.getLifecycle().onActivityResult(activity,requestCode,resultCode,intent);
		}
	}

	/**
	 * 设置注销回调，并同步给平台SDK
	 *
	 * @param onLogoutListener 注销回调
	 */
	public void setOnLogoutListener(SDKCallBackListener onLogoutListener) {
		// Can be called before or after init: the value is stored here, and pushed to the plugin
		// now if one exists, or by initSDK later.
		Log.i(DaldaRaSdkTag, "SDK ->  setOnLogoutListener");
		mOnLogoutListener = onLogoutListener;
		if (mPlatformSdk != null) {
			mPlatformSdk.setOnLogoutListener(getOnLogoutListener());
		}
	}

	/**
	 * 平台SDK专属函数，每个平台的功能略有不同，统一提供重写方法
	 * 用户在主界面点击返回或者退出游戏时需要执行的退出操作
	 *
	 * @param activity
	 * @param i
	 * @param keyEvent
	 * @return
	 */
	public boolean exitGame(Activity activity, int i, KeyEvent keyEvent, final SDKCallBackListener sdkCallBackListener) {
		Log.i(DaldaRaSdkTag, "SDK ->  exitGame");
		// With a platform plugin, its return value and handling are used as they are. Without one,
		// a confirm dialog is shown only when a listener is given, and false is returned either
		// way.
		if (mPlatformSdk != null) {
			return mPlatformSdk.exitGame(activity, i, keyEvent, sdkCallBackListener);
		}

		if (sdkCallBackListener != null) {
			new AlertDialog.Builder(activity)
					.setMessage("是否退出当前游戏？")
					.setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing to keep playing reports 242.
							sdkCallBackListener.callBack(242, null);
						}
					})
					.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mAdvertisingSdk!= null){
								// Choosing to quit tells the advertising plugin first, using the
								// stored activity rather than the one passed in, and then reports
								// 241.
								mAdvertisingSdk.gameHasQuit(mActivity);
							}
							sdkCallBackListener.callBack(241, null);
						}
					})
					.create().show();
		}
		return false;
	}

	/**
	 * 初始化Channel区分包
	 */
	private void initChannel() {
		// Lookup order is HumeSDK, then the APK comment, then the platform name. With both lookups
		// empty and no plugin name, the channel becomes "yxchannelmain".
		mChannel = HumeSDK.getChannel(mActivity);
		if (TextUtils.isEmpty(mChannel)) {
			mChannel = ApkCommentChannelHelper.getChannel(mActivity);
			if (TextUtils.isEmpty(mChannel)) {
				mChannel = mPlatformName;//如果渠道包为空，设为平台值
			}
		}
	}

	/**
	 * Static, and null until initChannel runs in the initSDK callback.
	 */
	public static String getChannel() {
		return mChannel;
	}

	public DaldaRaSdkSetting getBoRanSdkSetting() {
		return mBoRanSdkSetting;
	}

	/**
	 * Each call returns a new wrapper that forwards every code to the game's init listener. For
	 * code 101 it first notifies the advertising plugin, using the stored settings.
	 */
	public SDKCallBackListener getOnInitListener() {
		//自定义SDK初始化回调--广告数据上报初始化
		return new SDKCallBackListener() {
			@Override
			public void callBack(int i, String s) {
				if (mAdvertisingSdk != null && i == 101){
					mAdvertisingSdk.adsInitialized(mActivity, getBoRanSdkSetting());
				}

				Log.e(DaldaRaSdkTag,i+", "+s);
				mOnInitListener.callBack(i, s);
			}
		};
	}

	public SDKCallBackListener getOnLoginListener() {
		//自定义SDK登录回调--广告数据上报登录，登录成功后进入小号登录
		return new SDKCallBackListener() {

			@Override
			public void callBack(int i, String s) {
				// Code 210 is not forwarded to the game. The advertising plugin records the login,
				// and the trumpet login starts. Every other code goes straight to the game's login
				// listener.
				if (i == 210) {
					if (mAdvertisingSdk != null){
						mAdvertisingSdk.userLogged(mActivity,s);
					}
					trumpetLogin(mActivity);
				} else {
					mOnLoginListener.callBack(i, s);
				}
			}
		};
	}

	/**
	 * Passes every trumpet-login result unchanged to the listener stored by login or loginSimple.
	 */
	public SDKCallBackListener getOnTrumpetLoginListener() {
		return new SDKCallBackListener() {
			@Override
			public void callBack(int i, String s) {
				mOnLoginListener.callBack(i, s);
			}
		};
	}

	public SDKCallBackListener getOnPayListener() {
		//自定义SDK支付回调
		return new SDKCallBackListener() {

			@Override
			public void callBack(int i, String s) {
				// The game is told first. For code 223, the message string is then stored as the
				// order number on the static payData before the advertising plugin reports the
				// payment.
				mOnPayListener.callBack(i, s);

				//支付上报
				if (mAdvertisingSdk != null && i == 223){
					payData.setBoRanOrderNum(s);
					mAdvertisingSdk.userPaid(mActivity,payData);
				}
			}
		};
	}

	public SDKCallBackListener getOnLogoutListener() {
		//自定义SDK注销/退出登录
		return new SDKCallBackListener() {
			@Override
			public void callBack(int i, String s) {
				// Every code reaches the game's logout listener. Only codes 215 and 216 also
				// notify the advertising plugin.
				mOnLogoutListener.callBack(i, s);
				if (mAdvertisingSdk != null && (i == 215 || i == 216)) {
					mAdvertisingSdk.userLogout(mActivity);
				}
			}
		};
	}

	public SDKCallBackListener getOnRegListener() {
		//自定义SDK账号注册
		return new SDKCallBackListener() {
			@Override
			public void callBack(int i, String s) {
				// Nothing is forwarded to the game here; only code 200 reaches the advertising
				// plugin.
				if (mAdvertisingSdk != null && i == 200){
					mAdvertisingSdk.userRegistered(mActivity,s);
				}
			}
		};
	}

    /**
     * Returns "yxchannelmain" until the initSDK callback finds a non-empty name from the platform
     * plugin.
     */
    public String getPlatformName() {
        return mPlatformName;
    }
}
