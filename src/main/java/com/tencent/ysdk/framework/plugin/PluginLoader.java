/*
 * Turns a PluginInfo into a LoadedPlugin. load checks that the info and its file exist;
 * loadFromFile then compares the file's MD5 with the expected one, builds a DexClassLoader
 * parented on the host's class loader and wraps it in a PluginContext. Each failure returns null
 * and reports a load-failure event with an error code and elapsed milliseconds; an MD5 mismatch
 * also clears the stored preload and download records.
 */
package com.tencent.ysdk.framework.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.digest.Md5Util;
import com.tencent.ysdk.report.ReportHelper;
import com.tencent.ysdk.util.log.YLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Function: 该类用于加载插件，由 {@link PluginManager#loadPlugin(Context, PluginInfo, boolean)} 调用
 */
public class PluginLoader {
    /**
     * Clears the preload preferences unconditionally, but clears the download preferences only
     * when their stored versionCode equals the failing plugin's, so a record for a different
     * version survives. The plugin file itself is not touched here.
     */
    private static void clearDownloadedPlugin(Context context, @NonNull PluginInfo pluginInfo) {
        SharedPreferences spPreload = context.getSharedPreferences("sp_preload_plugin", Context.MODE_PRIVATE);
        spPreload.edit().clear().commit();
        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_download_plugin", Context.MODE_PRIVATE);
        PluginInfo loadingPluginInfo = new PluginInfo().readFromPrefs(sharedPreferences);
        if (loadingPluginInfo == null) {
            return;
        }
        if (loadingPluginInfo.getVersionCode() == pluginInfo.getVersionCode()) {
            sharedPreferences.edit().clear().commit();
        }
    }

    /**
     * Codes 1001 for a null info or empty path, 1002 for a missing file. startTime is handed on to
     * loadFromFile so its reported cost covers the whole load.
     */
    public static LoadedPlugin load(Context base, PluginInfo pluginInfo, boolean isPreload) {
        YLog.d("YSDK_PLUGIN", "LoadedPluginInfo load enter...");
        long startTime = System.currentTimeMillis();
        if (pluginInfo == null) {
            reportLoadError(System.currentTimeMillis() - startTime, isPreload, 1001);
            return null;
        }
        if (TextUtils.isEmpty(pluginInfo.getFilePath())) {
            YLog.error("YSDK_PLUGIN", "LoadedPluginInfo load return null. packageName=com.tencent.ysdkcore. filePath=" + pluginInfo.getFilePath());
            reportLoadError(System.currentTimeMillis() - startTime, isPreload, 1001);
            return null;
        }
        File pluginFile = new File(pluginInfo.getFilePath());
        if (!pluginFile.exists()) {
            reportLoadError(System.currentTimeMillis() - startTime, isPreload, 1002);
            YLog.error("YSDK_PLUGIN", "LoadedPluginInfo load return null. Plugin file not exist!");
            return null;
        }
        return loadFromFile(base, pluginInfo, isPreload, pluginFile, startTime);
    }

    static LoadedPlugin loadFromFile(Context base, PluginInfo pluginInfo, boolean isPreload, File pluginFile, long startTime) {
        String localPluginFileMd5 = Md5Util.md5OfFile(pluginFile);
        // The local digest is uppercase while the comparison ignores case, so a lowercase expected
        // MD5 still matches; an empty digest, from an unreadable or empty file, fails with code
        // 1003.
        if (TextUtils.isEmpty(localPluginFileMd5) || !localPluginFileMd5.equalsIgnoreCase(pluginInfo.getFileMd5())) {
            YLog.error("YSDK_PLUGIN", "LoadedPluginInfo callable return null. local file MD5 not match! localMd5=" + localPluginFileMd5 + ". serverMd5=" + pluginInfo.getFileMd5());
            clearDownloadedPlugin(base, pluginInfo);
            YLog.error("YSDK_PLUGIN", "delete plugin file. filepath:" + pluginInfo.getFilePath());
            reportLoadError(System.currentTimeMillis() - startTime, isPreload, 1003);
            return null;
        }
        Context sourceContext = base.getApplicationContext();
        DexClassLoader classLoader;
        try {
            // The host's class loader is the parent, so classes the host already has resolve there
            // first. Any Throwable maps to code 1004, as does a PluginContext failure below.
            classLoader = new DexClassLoader(pluginInfo.getFilePath(), pluginInfo.getOptimizedDir(), pluginInfo.getLibraryPath(), base.getClassLoader());
        } catch (Throwable th) {
            YLog.error("YSDK_PLUGIN", "LoadedPluginInfo callable return null. Create classloader exception!");
            reportLoadError(System.currentTimeMillis() - startTime, isPreload, 1004);
            return null;
        }
        PluginContext pluginContext;
        try {
            pluginContext = new PluginContext(sourceContext, pluginInfo, classLoader);
        } catch (Throwable th) {
            YLog.error("YSDK_PLUGIN", "LoadedPluginInfo callable return null. Create pluginContext exception!");
            reportLoadError(System.currentTimeMillis() - startTime, isPreload, 1004);
            return null;
        }
        YLog.d("YSDK_PLUGIN", "Load plugin end. cost time: " + (System.currentTimeMillis() - startTime) + "ms");
        return new LoadedPlugin(sourceContext, pluginContext, classLoader, pluginInfo);
    }

    /**
     * Sends loadResult -1 with cost, preload flag and error code; plugin_ver is the version
     * PluginManager already holds, or -1 if none, not that of the plugin that failed. Non-preload
     * failures go through YSDKInitProvider.reportEvent, preload ones through ReportHelper with
     * device info.
     */
    private static void reportLoadError(long costTime, boolean isPreload, int errorCode) {
        Map<String, String> loadExtraInfo = new HashMap<>();
        loadExtraInfo.put("loadResult", String.valueOf(-1));
        loadExtraInfo.put("loadTime", String.valueOf(costTime));
        loadExtraInfo.put("isPreload", String.valueOf(isPreload));
        loadExtraInfo.put("errorCode", String.valueOf(errorCode));
        loadExtraInfo.put("plugin_ver", String.valueOf(PluginManager.getInstance().getPluginVersion()));
        if (!isPreload) {
            YSDKInitProvider.reportEvent("YSDK_PLUGIN_LOAD", -1, "loadFailed", loadExtraInfo);
        } else {
            ReportHelper.reportApiEventWithDeviceInfo("YSDK_PLUGIN_LOAD", -1, "loadFailed", loadExtraInfo);
        }
    }
}
