/*
 * Builds and sends report events for the message-box popup's web page. Each public report method
 * turns the button URL into a parameter map (type, scene, id, bussinessId, url) by scanning its
 * query text. It adds its own fields and hands the map to ReportHelper under a fixed event ID.
 * Methods that take isPreLoad return without reporting when it is true. The static loadFinishState
 * carries a value from reportCloseAfterLoad into the reportClose call it makes, so it is set and
 * consumed within one call chain.
 */
package com.tencent.ysdk.core.module.web;

import android.text.TextUtils;

import com.tencent.ysdk.stat.report.ReportEventType;
import com.tencent.ysdk.stat.report.ReportPageType;
import com.tencent.ysdk.stat.report.ReportHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 消息盒子弹窗相关上报
 */
public class MsgBoxReporter {

    /**
     * Holds 1 or 0 as set by reportCloseAfterLoad, and -1 when no value is pending; reportClose
     * sends it once as loadFinish and then resets it to -1.
     */
    private static int loadFinishState = -1;

    /**
     * Adds pushId and bussinessId query parameters when they are absent and the given values are
     * non-empty, choosing '?' or '&' as the separator. For example, 'page.html?x=1' with pushId
     * '7' and businessId '9' becomes 'page.html?x=1&pushId=7&bussinessId=9'. An empty or null URL
     * is returned unchanged.
     */
    public static String appendParams(String btnUrl, String pushId, String businessId) {
        if (TextUtils.isEmpty(btnUrl)) return btnUrl;
        String step = btnUrl.contains("?") ? "&" : "?";
        if (!btnUrl.contains("pushId=") && !TextUtils.isEmpty(pushId)) {
            btnUrl = btnUrl + step + "pushId=" + pushId;
            // After pushId is appended the URL has a query, so a following bussinessId must join
            // with '&'.
            step = "&";
        }
        // This presence check looks for the text bussinessId without '=', so any occurrence of
        // that text in the URL stops the append.
        if (!btnUrl.contains("bussinessId") && !TextUtils.isEmpty(businessId)) {
            btnUrl = btnUrl + step + "bussinessId=" + businessId;
        }
        return btnUrl;
    }

    /**
     * A null bidType is derived from the URL by resolveType. A missing scene, pushId or
     * bussinessId becomes an empty string, so every key is present in the returned mutable map,
     * which callers extend before sending.
     */
    private static Map<String, String> buildParams(String btnUrl, String bidType) {
        if (bidType == null) {
            bidType = resolveType(btnUrl);
        }
        String scene = extractScene(btnUrl);
        String pushId = extractPushId(btnUrl);
        String businessId = extractBussinessId(btnUrl);
        Map<String, String> params = new HashMap<>();
        params.put("type", bidType);
        params.put("scene", scene);
        params.put("id", pushId);
        params.put("bussinessId", businessId);
        params.put("url", btnUrl);
        return params;
    }

    private static String extractBussinessId(String btnUrl) {
        if (!TextUtils.isEmpty(btnUrl) && btnUrl.contains("bussinessId=")) {
            return extractParam(btnUrl, "bussinessId=");
        }
        return "";
    }

    private static String extractPushId(String btnUrl) {
        if (!TextUtils.isEmpty(btnUrl) && btnUrl.contains("pushId=")) {
            return extractParam(btnUrl, "pushId=");
        }
        return "";
    }

    private static String extractScene(String btnUrl) {
        if (!TextUtils.isEmpty(btnUrl) && btnUrl.contains("scene=")) {
            return extractParam(btnUrl, "scene=");
        }
        return "";
    }

    /**
     * Returns the text after the first occurrence of splitKey, up to the next '&' or the end; for
     * example, 'a?scene=2&pushId=7' with 'scene=' gives '2'. Callers first check that splitKey
     * occurs, since indexOf would otherwise return -1.
     */
    private static String extractParam(String btnUrl, String splitKey) {
        int keyLength = splitKey.length();
        String value = btnUrl.substring(btnUrl.indexOf(splitKey) + keyLength);
        if (value.contains("&")) {
            value = value.substring(0, value.indexOf("&"));
        }
        return value;
    }

    /**
     * Gives '' for an empty URL, '1' when the URL contains 'alpha=0', and '3' otherwise.
     */
    private static String resolveType(String btnUrl) {
        if (TextUtils.isEmpty(btnUrl)) return "";
        String type = "3";
        if (btnUrl.contains("alpha=0")) {
            type = "1";
        }
        return type;
    }

    /**
     * 曝光上报
     */
    public static void reportClose(String btnUrl, int closeType, String bidType) {
        // Close types above 4 are reported as 4, so 7 becomes '4'; lower values pass unchanged.
        if (closeType > 4) {
            closeType = 4;
        }
        Map<String, String> params = buildParams(btnUrl, bidType);
        params.put("closeType", String.valueOf(closeType));
        if (loadFinishState != -1) {
            //表示在显示阶段 [非预加载]加了上报
            params.put("loadFinish", String.valueOf(loadFinishState));
            // Resetting stops a stale load state from being attached to a later close report that
            // did not come through reportCloseAfterLoad.
            loadFinishState = -1;
        }
        // The map's type value is also passed to ReportHelper as a separate argument.
        ReportHelper.reportWithEventTypeUser("ysdkMsgBoxExposure", 0, "",
                params, System.currentTimeMillis(), true, ReportEventType.Click, params.get("type"));
    }

    /**
     * 弹窗拉取页面耗时上报
     * @param loadDuration 耗时(毫秒)
     */
    public static void reportLoadDuration(long loadDuration, String btnUrl, String bidType) {
        reportDuration("ysdkMsgBoxLoadDuration", loadDuration, buildParams(btnUrl, bidType));
    }

    /**
     * 弹窗关闭上报
     * @param isPreLoad 预加载不参与
     */
    public static void reportCloseAfterLoad(String btnUrl, boolean isPreLoad, int closeType, boolean loadFinish) {
        if (isPreLoad) return;
        // Stores the load result in the static field just before reportClose reads it. bidType is
        // passed as null, so the type is derived from the URL.
        loadFinishState = loadFinish ? 1 : 0;
        reportClose(btnUrl, closeType, null);
    }

    /**
     * 弹窗显示上报
     * @param showDuration 耗时(毫秒)
     */
    public static void reportShowDuration(long showDuration, String btnUrl, boolean isPreLoad) {
        if (isPreLoad) return;
        reportDuration("ysdkMsgBoxDuration", showDuration, buildParams(btnUrl, null));
    }

    /**
     * 页面加载失败上报
     * @param url webview的url
     */
    public static void reportWebViewLoadError(String url, String errorCode, String desc) {
        HashMap<String, String> kv = new HashMap<>();
        kv.put("errorUrl", url);
        kv.put("errorCode", errorCode);
        kv.put("errorType", desc);
        buildParams(url, null);
        ReportHelper.reportWithUser("YSDK_WEBVIEW_LOAD_ERROR", 0, "", kv,
                System.currentTimeMillis(), true);
    }

    /**
     * Adds the duration in milliseconds to the given map, changing the caller's map, and sends it
     * under eventId.
     */
    private static void reportDuration(String eventId, long duration, Map<String, String> params) {
        params.put("duration", String.valueOf(duration));
        ReportHelper.reportWithUser(eventId, 0, "", params, System.currentTimeMillis(), true);
    }

    /**
     * 拉取页面耗时上报
     * @param loadDuration 耗时(毫秒)
     * @param isPreLoad 预加载不参与
     */
    public static void reportLoadDurationDefault(long loadDuration, String btnUrl, boolean isPreLoad) {
        if (isPreLoad) return;
        reportLoadDuration(loadDuration, btnUrl, null);
    }

    /**
     * ysdkMsgBoxPreLoadDuration
     * 预加载拉取页面耗时上报
     *
     * @param loadDuration 耗时(毫秒)
     */
    public static void reportPreLoadDuration(long loadDuration, String btnUrl, String bidType, boolean isPreLoad) {
        if (isPreLoad) return;
        Map<String, String> params = buildParams(btnUrl, bidType);
        params.put("duration", String.valueOf(loadDuration));
        // A fresh 32-character hex id, a UUID without dashes, is generated for each page report.
        String randomNumber = UUID.randomUUID().toString().replace("-","");
        ReportHelper.reportPage("ysdkMsgBoxPreLoadDuration", 0, "", params, System.currentTimeMillis(), true,
                ReportPageType.PopWindow, params.get("type"), randomNumber, ReportEventType.Show, params.get("type"));
    }

    /**
     * 开始加载页面上报
     */
    public static void reportLoadStart(String btnUrl, boolean isPreLoad, String bidType) {
        if (isPreLoad) return;
        ReportHelper.reportWithUser("ysdkMsgBoxLoadStart", 0, "webview load start",
                buildParams(btnUrl, bidType), System.currentTimeMillis(), true);
    }

}
