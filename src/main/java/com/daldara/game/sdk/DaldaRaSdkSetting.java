/*
 * Holds SDK start-up settings filled in through setters, turns two splash drawable names into
 * resource IDs, and can be passed between components as a Parcelable. Parceling and the copy
 * constructor each carry only some of the fields, so the rest fall back to their defaults.
 */
package com.daldara.game.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.daldara.game.common.util.UtilResources;

/**
 * sdk初始化配置对象
 *
 */
public class DaldaRaSdkSetting implements Parcelable {
    //游戏方向：横向0/纵向1
    private int orientation;
    //是否跳过启动页
    private boolean skipSplash;
    //登录渠道锁定状态，默认为0
    private int lockLoginChannelStatus;
    private int lockFloatingCannelStatus;
    private boolean DEBUG;
    private String appid;
    private String gameName;
    private String appkey;
    /**
     * Drawable resource ID resolved from the first name passed to setSplashImg; it stays 0 until
     * that call.
     */
    private int splashImgH;
    private int splashImgV;

    public DaldaRaSdkSetting() {
    }

    /**
     * Copies only orientation, appkey, appid and the debug flag; skipSplash, gameName, both lock
     * statuses and the splash IDs stay 0, false or null.
     */
    DaldaRaSdkSetting(DaldaRaSdkSetting setting) {
        setOrientation(setting.orientation);
        setAppkey(setting.appkey);
        setAppid(setting.appid);
        setDEBUG(setting.DEBUG);
    }

    public int getOrientation() {
        return orientation;
    }

    public int getLockLoginChannelStatus() {
        return lockLoginChannelStatus;
    }

    public void setLockLoginChannelStatus(int lockLoginChannelStatus) {
        this.lockLoginChannelStatus = lockLoginChannelStatus;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getLockFloatingCannelStatus() {
        return lockFloatingCannelStatus;
    }

    public void setLockFloatingCannelStatus(int lockFloatingCannelStatus) {
        this.lockFloatingCannelStatus = lockFloatingCannelStatus;
    }

    public boolean isDEBUG() {
        return DEBUG;
    }

    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    /**
     * Both names are looked up through UtilResources.getDrawableId, and only the returned IDs are
     * kept, in splashImgH and splashImgV respectively.
     */
    public void setSplashImg(String splashH, String splashV) {
        this.splashImgH = UtilResources.getDrawableId(splashH);
        this.splashImgV = UtilResources.getDrawableId(splashV);
    }

    public int getSplashImgH() {
        return splashImgH;
    }

    public int getSplashImgV() {
        return splashImgV;
    }

    public boolean isSkipSplash() {
        return skipSplash;
    }

    public void setSkipSplash(boolean skipSplash) {
        this.skipSplash = skipSplash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is debug byte, appid, appkey; createFromParcel must read in the same order,
        // and a new field has to be added to both methods.
        dest.writeByte((byte) (this.DEBUG ? 1 : 0));
        dest.writeString(this.appid);
        dest.writeString(this.appkey);
    }

    public static final Parcelable.Creator<DaldaRaSdkSetting> CREATOR = new Parcelable.Creator<DaldaRaSdkSetting>() {
        @Override
        public DaldaRaSdkSetting createFromParcel(Parcel source) {
            DaldaRaSdkSetting ins = new DaldaRaSdkSetting();
            // Any non-zero byte reads as true; fields not in the Parcel keep the no-arg
            // constructor's defaults.
            ins.DEBUG = source.readByte() != 0;
            ins.appid = source.readString();
            ins.appkey = source.readString();
            return ins;
        }

        @Override
        public DaldaRaSdkSetting[] newArray(int size) {
            return new DaldaRaSdkSetting[size];
        }
    };
}
