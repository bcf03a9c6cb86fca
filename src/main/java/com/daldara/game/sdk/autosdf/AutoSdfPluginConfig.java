package com.daldara.game.sdk.autosdf;

/**
 * Holds the class name that AutoSdkPlugin reads from daldara_sdk_plugin_config.xml and loads by
 * reflection; null when the element is absent.
 */
public class AutoSdfPluginConfig {

    private String pluginImplName;

    public String getPluginImplName() {
        return pluginImplName;
    }

    public void setPluginImplName(String pluginImplName) {
        this.pluginImplName = pluginImplName;
    }

    @Override
    public String toString() {
        return "AutoSdfPluginConfig{" +
                "pluginImplName='" + pluginImplName + '\'' +
                '}';
    }
}
