/*
 * Lazily created singleton that forwards events to the StatReporter registered as the "stat"
 * module. It also offers static helpers for device and install fields used by the builders.
 * reportEvent and getCurrentSessionId resolve the reporter on demand and fall back to false or an
 * empty string when none is registered.
 */
package com.tencent.ysdk.stat.report;

import android.os.Build;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.util.pkg.PackageInfoCache;
import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.core.util.common.StringUtils;

import java.util.Map;

/**
 * 数据上报管理类
 */
public class StatReportManager {

    /**
     * volatile pairs with the double-checked lock in getInstance so that other threads see a fully
     * built instance.
     */
    private static volatile StatReportManager instance = null;

    private StatReporter reporter;

    private StatReportManager() {
    }

    public static StatReportManager getInstance() {
        if (instance == null) {
            synchronized (StatReportManager.class) {
                if (instance == null) {
                    instance = new StatReportManager();
                }
            }
        }
        return instance;
    }


    /**
     * The reporter is cached only once found. While the stat module is absent or of another type,
     * null is returned and the lookup repeats on the next call.
     */
    private StatReporter getReporter() {
        if (reporter != null) {
            return reporter;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            ModuleBase module = moduleManager.getModule("stat");
            if (module instanceof StatReporter) {
                reporter = (StatReporter) module;
            }
        }

        return reporter;
    }

    /**
     * 获取qimei
     */
    public static String getQimei() {
        // Any Exception from DeviceInfo yields the empty string instead of propagating.
        String qimei = "";
        try {
            qimei = DeviceInfo.getQimei();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qimei;
    }

    /**
     * 获取硬件序列号   Build.SERIAL
     */
    public static String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * 是否安装应用宝
     *
     * @return "0"：未安装    "1"：已安装
     */
    public static String getYybInstalled() {
        try {
            // Returns "1" when PackageInfoCache returns package info and "0" when it returns null;
            // a throw is reported and also yields "0".
            if (null != PackageInfoCache.getQqDownloaderPackageInfo()) {
                return String.valueOf(1);
            } else {
                return String.valueOf(0);
            }
        } catch (Throwable e) {
            ReportHelper.reportError(null, e);
        }
        return String.valueOf(0);
    }

    /**
     * 返回当前 Session ID
     */
    public String getCurrentSessionId() {
        String sessionId = "";
        StatReporter reporter = getReporter();
        if (reporter != null) {
            sessionId = reporter.getSessionId();
        }

        // A session id that StringUtils treats as empty is normalized to the empty string.
        if (!StringUtils.isEmpty(sessionId)) {
            return sessionId;
        }
        return "";
    }


    /**
     * 数据上报接口
     */
    public boolean reportEvent(String eventName, boolean isSuccess, long costTime, long logTime,
                               Map<String, String> logTags, Map<String, String> logMaps, boolean isPeekAge) {
        // The boolean result drives ReportHelper's fallback: false when no reporter is registered,
        // otherwise whatever the reporter returns.
        StatReporter reporter = getReporter();
        if (reporter != null) {
            return reporter.report(eventName, isSuccess, costTime, logTime, logTags, logMaps, isPeekAge);
        } else {
            return false;
        }
    }
}
