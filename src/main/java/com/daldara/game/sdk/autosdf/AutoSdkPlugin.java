/*
 * Finds an optional IPlatformSdk implementation by reading a class name from the asset
 * daldara_sdk_plugin_config.xml and creating that class by reflection. init must run before
 * getAutoPlatformSdk, which otherwise reports no third party and returns null. The parsed config
 * is cached on the single shared instance, while every successful getAutoPlatformSdk call returns
 * a fresh object.
 */
package com.daldara.game.sdk.autosdf;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.platform.IPlatformSdk;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 第三方登录支付插件
 *
 */
public class AutoSdkPlugin {

    private static AutoSdkPlugin mInstance;

    private AutoSdfPluginConfig mAutoSdfPluginConfig;

    public static AutoSdkPlugin getInstance() {

        // The second check inside the lock covers a thread that waited while another thread
        // created the instance.
        if (mInstance == null) {
            synchronized (AutoSdkPlugin.class) {
                if (mInstance == null) {
                    mInstance = new AutoSdkPlugin();
                }
            }
        }

        return mInstance;
    }

    public void init(Context context) {

        // A failed read leaves the config null, so a later init call tries the asset again; once a
        // read succeeds, the asset is not read again.
        if (mAutoSdfPluginConfig == null) {
            mAutoSdfPluginConfig = readConfig2Obj(context);
        }
    }

    public IPlatformSdk getAutoPlatformSdk() {

        if (mAutoSdfPluginConfig == null) {
            Log.i(SdkManager.DaldaRaSdkTag, "不存在第三方");
            return null;
        } else {
            Log.i(SdkManager.DaldaRaSdkTag, "存在第三方");
        }

        String pluginImplName = mAutoSdfPluginConfig.getPluginImplName();
        Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > pluginImplName = " + pluginImplName);

        // An absent pluginImplName element leaves the name null, so this returns null without any
        // class lookup.
        if (!TextUtils.isEmpty(pluginImplName)) {
            try {
                Class<?> platformSdkImpl = Class.forName(pluginImplName);
                Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > platformSdkImpl(Class) = " + platformSdkImpl);
                if (platformSdkImpl != null) {
                    try {
                        // Needs a public no-argument constructor; only Exception subclasses are
                        // caught, so a bad cast ends in null, while an Error thrown during loading
                        // or construction reaches the caller.
                        return (IPlatformSdk) platformSdkImpl.newInstance();
                    } catch (InstantiationException e) {
                        Log.i(SdkManager.DaldaRaSdkTag, "crash e = " + e.toString());
                    }
                }
            } catch (Exception e) {
                Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > e = " + e.toString());
            }
        }

        return null;
    }

    private AutoSdfPluginConfig readConfig2Obj(Context context) {

        AutoSdfPluginConfig bean = null;
        InputStream is = null;
        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open("daldara_sdk_plugin_config.xml");
            bean = new AutoSdfPluginConfig();
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = docBuilder.parse(is);
            Element docEle = doc.getDocumentElement();
            NodeList nodeList = docEle.getChildNodes();
            // 遍历根节点的子节点，取第一个pluginImplName
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node nodeOwner = nodeList.item(i);
                String nodeName = nodeOwner.getNodeName();
                if ("pluginImplName".equals(nodeName)) {
                    // The element's first child text is used untrimmed; an empty element has no
                    // child, so this line throws and the whole read returns null.
                    String pluginImplNameStr = nodeOwner.getFirstChild().getNodeValue();
                    bean.setPluginImplName(pluginImplNameStr);

                    break;
                }
            }
            // 打印结果
            Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > readConfig2Obj() > AutoSdfPluginConfig = " + bean);
        } catch (Exception e) {
            Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > readConfig2Obj() e = " + e.toString());
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bean;
    }
}
