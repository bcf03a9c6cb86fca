package com.daldara.game.sdk.autosdf;

/**
 * Holds the class name that AdsSdkPlugin reads from its XML asset and later loads by reflection;
 * toString feeds its log line.
 */
public class AdsSdkPluginConfig {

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
