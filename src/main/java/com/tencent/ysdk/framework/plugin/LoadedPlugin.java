/*
 * Bundles what PluginLoader.loadFromFile produces for one verified plugin, its PluginContext,
 * DexClassLoader and PluginInfo, which PluginManager holds as the active plugin and Reflector uses
 * to resolve plugin classes.
 */
package com.tencent.ysdk.framework.plugin;

import android.content.Context;

/**
 * Function: 已经加载的插件信息，包含该插件的类加载器
 */
public class LoadedPlugin {
    /**
     * 插件context
     */
    public Context pluginContext;

    /**
     * 插件类加载器，用于加载插件内的类
     */
    private ClassLoader classLoader;

    /**
     * 插件静态信息
     */
    private PluginInfo pluginInfo;

    public LoadedPlugin(Context base, Context pluginContext, ClassLoader classLoader, PluginInfo pluginInfo) {
        this.pluginContext = pluginContext;
        this.classLoader = classLoader;
        this.pluginInfo = pluginInfo;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }
}
