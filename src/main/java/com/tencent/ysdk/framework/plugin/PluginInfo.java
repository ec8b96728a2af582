/*
 * Describes the plugin package com.tencent.ysdkcore: its file, checksum, native library and
 * optimized-dex directories, version and accepted host-version range. readFromPrefs fills an
 * instance from one stored string; PluginManager checks the version fields and PluginLoader uses
 * the path, MD5 and directories to verify and load the file.
 */
package com.tencent.ysdk.framework.plugin;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.util.log.YLog;

import java.io.Serializable;

/**
 * Function: 插件静态配置信息
 */
public class PluginInfo implements Serializable {

    /**
     * 插件md5，用于加载前校验合法性
     */
    private String fileMd5;

    /**
     * 插件文件的路径
     */
    private String filePath;

    /**
     * 插件下载URL
     */
    private String downloadUrl;

    /**
     * 插件so路径
     */
    private String libraryPath;

    /**
     * Directory handed to DexClassLoader as its optimized output directory.
     */
    private String optimizedDir;

    /**
     * 插件当前版本号
     */
    private int versionCode;

    /**
     * minVersion and maxVersion bound the host version; PluginManager requires 1 to fall within
     * them.
     */
    private int minVersion;

    private int maxVersion;

    private boolean hasPreload = false;

    public String getOptimizedDir() {
        return optimizedDir;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLibraryPath() {
        return libraryPath;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getMaxVersion() {
        return maxVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Fills this instance in place and returns it, or returns null when sp is null or the key is
     * absent or empty. Nine semicolon-separated fields in fixed order:
     * "1;3;2;/p.apk;AB;u;false;/lib;/opt" gives minVersion 1, maxVersion 3, versionCode 2. Fewer
     * fields or non-numeric versions throw to the caller; split drops trailing empty fields, so an
     * empty last field counts as missing.
     */
    public PluginInfo readFromPrefs(SharedPreferences sp) {
        if (sp == null) {
            YLog.d("YSDK_PLUGIN", "readFromSp sp null");
            return null;
        }

        if (sp.contains("com.tencent.ysdkcore")) {
            String data = sp.getString("com.tencent.ysdkcore", "");
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            String[] datas = data.split(";");
            minVersion = Integer.parseInt(datas[0]);
            maxVersion = Integer.parseInt(datas[1]);
            versionCode = Integer.parseInt(datas[2]);
            filePath = datas[3];
            fileMd5 = datas[4];
            downloadUrl = datas[5];
            hasPreload = Boolean.parseBoolean(datas[6]);
            libraryPath = datas[7];
            optimizedDir = datas[8];
            return this;
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "PluginInfo{" +
                "pluginName='" + "ysdkcore-debug" + '\'' +
                ", packageName='" + "com.tencent.ysdkcore" + '\'' +
                ", versionCode=" + versionCode +
                ", filePath='" + filePath + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", hasPreload=" + hasPreload +
                '}';
    }

}
