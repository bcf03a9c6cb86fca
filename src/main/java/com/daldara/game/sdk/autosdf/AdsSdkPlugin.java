/*
 * Finds an optional advertising SDK implementation by reading a class name from the asset
 * daldara_ads_plugin_config.xml and creating that class by reflection. init must run before
 * getAdsPlatformSdk, which otherwise reports no channel and returns null. The parsed config is
 * cached on the single shared instance, but each getAdsPlatformSdk call builds a new object.
 */
package com.daldara.game.sdk.autosdf;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.advertising.IAdvertisingSdk;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 第三方广告对接插件
 *
 */
public class AdsSdkPlugin {

    private static AdsSdkPlugin mInstance;

    private AdsSdkPluginConfig mAdsSdkPluginConfig;

    public static AdsSdkPlugin getInstance() {

        // The second check inside the lock covers a thread that waited while another thread
        // created the instance.
        if (mInstance == null) {
            synchronized (AdsSdkPlugin.class) {
                if (mInstance == null) {
                    mInstance = new AdsSdkPlugin();
                }
            }
        }

        return mInstance;
    }

    public void init(Context context) {

        // A failed read leaves the config null, so a later init call tries the asset again; once a
        // read succeeds, the asset is not read again.
        if (mAdsSdkPluginConfig == null) {
            mAdsSdkPluginConfig = readConfig2Obj(context);
        }
    }

    public IAdvertisingSdk getAdsPlatformSdk() {

        if (mAdsSdkPluginConfig == null) {
            Log.i(SdkManager.DaldaRaSdkTag, "不存在第三方ads渠道");
            return null;
        } else {
            Log.i(SdkManager.DaldaRaSdkTag, "存在第三方ads渠道");
        }

        String pluginImplName = mAdsSdkPluginConfig.getPluginImplName();
        Log.i(SdkManager.DaldaRaSdkTag, "AutoSdkPlugin > getAutoPlatformSdk() > pluginImplName = " + pluginImplName);

        // An absent pluginImplName element leaves the name null, which ends here with null.
        if (!TextUtils.isEmpty(pluginImplName)) {
            try {
                Class<?> platformSdkImpl = Class.forName(pluginImplName);
                Log.i(SdkManager.DaldaRaSdkTag, "AdsSdkPlugin > getAdsPlatformSdk() > platformSdkImpl(Class) = " + platformSdkImpl);
                if (platformSdkImpl != null) {

                    try {
                        // Needs a public no-argument constructor; a class that is not an
                        // IAdvertisingSdk fails the cast, and that and any other throwable are
                        // caught below and logged, giving null.
                        return (IAdvertisingSdk) platformSdkImpl.newInstance();
                    } catch (InstantiationException e) {
                        Log.i(SdkManager.DaldaRaSdkTag, "crash e = " + e.toString());
                    }
                }
            } catch (Throwable e) {
                Log.i(SdkManager.DaldaRaSdkTag, "AdsSdkPlugin > getAdsPlatformSdk() > e = " + e.toString());
            }
        }

        return null;
    }

    private AdsSdkPluginConfig readConfig2Obj(Context context) {

        AdsSdkPluginConfig bean = null;
        InputStream is = null;
        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open("daldara_ads_plugin_config.xml");
            bean = new AdsSdkPluginConfig();
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = docBuilder.parse(is);
            Element docEle = doc.getDocumentElement();
            NodeList nodeList = docEle.getChildNodes();
            // 遍历根节点的子节点，取第一个pluginImplName
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node nodeOwner = nodeList.item(i);
                String nodeName = nodeOwner.getNodeName();
                if ("pluginImplName".equals(nodeName)) {
                    // The element's first child text is taken as-is, without trimming; an empty
                    // element has no child, so this line throws and the whole read returns null.
                    String pluginImplNameStr = nodeOwner.getFirstChild().getNodeValue();
                    bean.setPluginImplName(pluginImplNameStr);

                    break;
                }
            }
            // 打印结果
            Log.i(SdkManager.DaldaRaSdkTag, "AdsSdkPlugin > readConfig2Obj() > AdsSdkPluginConfig = " + bean);
        } catch (Exception e) {
            Log.i(SdkManager.DaldaRaSdkTag, "AdsSdkPlugin > readConfig2Obj() e = " + e.toString());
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
