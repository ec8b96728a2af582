/*
 * Keeps the process's active LoadedPlugin behind a lazily created singleton. loadPlugin gates a
 * PluginInfo on the host version range and a version above 1, asks PluginLoader to verify and load
 * it, and stores the result only for non-preload loads. Reflector and the error reporter read the
 * stored plugin back through getLoadedPlugin and getPluginVersion.
 */
package com.tencent.ysdk.framework.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.util.log.YLog;

/**
 * Function: the PluginManager will be responsible for loading the plugin.apk
 */
public class PluginManager {
    private static PluginManager instance;
    private LoadedPlugin loadedPlugin = null;

    private PluginManager() {
    }

    /**
     * The host counts as version 1: min 1 with max 3 passes, while min 2 or max 0 fails.
     */
    private boolean isVersionValid(PluginInfo remoteConfig) {
        int minVersionCode = remoteConfig.getMinVersion();
        int maxVersionCode = remoteConfig.getMaxVersion();
        return minVersionCode <= 1 && 1 <= maxVersionCode;
    }

    /**
     * Creates the instance under the class lock on first use.
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager();
                }
            }
        }
        return instance;
    }

    private PluginInfo readPreloadInfo(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences spPreload = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
        return new PluginInfo().readFromPrefs(spPreload);
    }

    public LoadedPlugin getLoadedPlugin() {
        return loadedPlugin;
    }

    public int getPluginVersion() {
        if (loadedPlugin != null) {
            return loadedPlugin.getPluginInfo().getVersionCode();
        }
        return -1;
    }

    /**
     * Loads the sp_preload_plugin record with isPreload false, so a success becomes the active
     * plugin; parse exceptions from readFromPrefs surface here, outside loadPlugin's catch.
     */
    public boolean loadPreloadPlugin(Context context) {
        PluginInfo pluginInfo = readPreloadInfo(context);
        if (pluginInfo != null) {
            return loadPlugin(context, pluginInfo, false);
        }
        return false;
    }

    public boolean loadPlugin(Context base, PluginInfo remoteConfig, boolean isPreload) {
        YLog.d("YSDK_PLUGIN_PluginManager", "loadPluginAsync enter...");
        if (base == null || remoteConfig == null) {
            YLog.error("YSDK_PLUGIN_PluginManager", "loadPlugin return. context=" + base + ". pluginInfo=" + remoteConfig);
            return false;
        }
        if (!isVersionValid(remoteConfig)) {
            return false;
        }
        // A plugin must be newer than version 1 to load.
        if (remoteConfig.getVersionCode() <= 1) {
            return false;
        }
        boolean result = false;
        try {
            LoadedPlugin loaded = PluginLoader.load(base, remoteConfig, isPreload);
            if (loaded != null) {
                // A preload run only checks that the plugin loads; the result is dropped and the
                // active plugin stays as it was, though true is still returned.
                if (!isPreload) {
                    loadedPlugin = loaded;
                    YLog.d("YSDK_PLUGIN_PluginManager", "loadSuccess plugin=" + loadedPlugin.getPluginInfo().getVersionCode());
                }
                result = true;
            }
        } catch (Throwable tr) {
            // Any Throwable from loading becomes false.
            tr.printStackTrace();
            return false;
        }
        YLog.d("YSDK_PLUGIN_PluginManager", "LoadPlugin done. result:" + result);
        return result;
    }
}
