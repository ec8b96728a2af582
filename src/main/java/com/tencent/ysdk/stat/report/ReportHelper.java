/*
 * Entry points for sending one statistics event. Each public method takes platform and openId from
 * its arguments or from the current login result. Some also seed a map with event-type or page
 * fields before handing off to doReport. doReport merges login, caller and builder fields into one
 * map and passes it to StatReportManager. If that returns false, it sends a fixed failure event
 * through Beacon instead. reportError is the shared path for reporting exceptions raised while
 * building parameters.
 */
package com.tencent.ysdk.stat.report;

import android.util.Log;

import app.beacon.report.api.BeaconReporter;

import com.tencent.ysdk.session.LoginState;
import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 主要用于映射各个模块的策略,优化记录策略
 */
public class ReportHelper {

    public static void reportSimple(String eventName, int eventState, String stateDesc, int platform, String openId, Map<String, String> eventParams, long startTime, boolean isPeekAge) {
        doReport(eventName, eventState, stateDesc, platform, openId, null, eventParams, startTime, isPeekAge);
    }

    /**
     * Same as reportSimple, but platform and openId come from the current login result of
     * UserLoginManager.
     */
    public static void reportWithUser(String eventName, int eventState, String stateDesc, Map<String, String> eventParams, long startTime, boolean isPeekAge) {
        UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();
        doReport(eventName, eventState, stateDesc, loginRet.platform, loginRet.openId, null, eventParams, startTime, isPeekAge);
    }

    /**
     * A non-null eventTypeMap becomes the outgoing map itself and is filled in place, so callers
     * should not reuse it after the call.
     */
    private static void doReport(String eventName, int eventState, String stateDesc, int platform, String openId, Map<String, String> eventTypeMap, Map<String, String> eventParams, long startTime, boolean isPeekAge) {
        // Only state 0 counts as success; any other code, positive or negative, is reported as a
        // failure.
        boolean isSuccess = eventState == 0;

        // Elapsed milliseconds since startTime: a start 1000 ms ago gives 1000, while a startTime
        // of 0 or less means no timing and gives -1.
        long costTime = (startTime > 0) ? System.currentTimeMillis() - startTime : -1;
        Map<String, String> statMap;
        if (eventTypeMap != null) {
            statMap = eventTypeMap;
        } else {
            statMap = new HashMap<>();
        }
        // Device ids and the runEnv tag are added only while logged in; fillLoginInfo writes qimei
        // and qimei36 again later in the chain.
        if (LoginState.isLoggedIn()) {
            statMap.put("qimei", StatReportManager.getQimei());
            statMap.put("qimei36", DeviceInfo.getQimei36());
            statMap.put("runEnv","sandbox");
        }
        // Caller fields go in before the builders run, so a caller key that matches a builder key,
        // such as appid or detail_msg, is overwritten.
        if (eventParams != null) {
            statMap.putAll(eventParams);
        }
        // Builders run in this order and later puts win. addEventParams also writes device and app
        // fields into the caller's eventParams map, which is then sent as the second map below.
        try {
            ReportParamBuilder.addBizParams(statMap);
            ReportParamBuilder.addCommonParams(eventState, stateDesc, platform, openId, statMap);
            ReportParamBuilder.addLoginParams(statMap, openId, platform);
            ReportParamBuilder.addDeviceParams(statMap);
            ReportParamBuilder.addAppParams(statMap);
            ReportParamBuilder.addSequenceParams(statMap);
            ReportParamBuilder.addEventParams(statMap, eventName, startTime, eventState, stateDesc, platform, eventParams);
            ReportParamBuilder.addLocationParams(statMap);
            ReportParamBuilder.addPluginParams(statMap);

        } catch (Throwable e) {
            statMap.put("failedEventName", eventName);
            reportError(statMap, e);
        }

        // A false result means no stat reporter is registered or the reporter did not accept the
        // event.
        if (!StatReportManager.getInstance().reportEvent(eventName, isSuccess, costTime, -1,
                statMap, eventParams, isPeekAge)) {

            HashMap<String,String> failedEventParams = new HashMap<>();
            failedEventParams.put("failedEventName",eventName);

            // 如果SDK上报失败进行兜底上报
            BeaconReporter.reportEvent("YSDK_Report_Fail",
                    false, -1, -1, failedEventParams, true);
            // The same failure event also goes out under a separate app key, with its name
            // shortened to Report_Fail by dropping the prefix.
            BeaconReporter.reportWithAppId("YOUR_BEACON_APP_KEY",
                    "YSDK_Report_Fail".replace("YSDK_", ""),
                    false, -1, -1, failedEventParams, true, false);
        }
    }

    /**
     * 开平带上报事件类型的上报方法
     *  @param eventName    事件名称
     * @param eventState   事件状态
     * @param stateDesc    事件状态描述
     * @param eventParams  事件业务参数
     * @param startTime    开始时间
     * @param isPeekAge    是否穿透判断
     */
    public static void reportWithEventType(String eventName, int eventState, String stateDesc, int platform, String openId, Map<String, String> eventParams, long startTime, boolean isPeekAge, ReportEventType eventType, String eventTarget) {

        // 封装 event_type 参数 进行扩展
        HashMap<String, String> eventTypeMap = new HashMap<>();
        // With no eventType the map stays empty and the call behaves like reportSimple; a null
        // eventTarget is stored as a null value.
        if (eventType != null) {
            eventTypeMap.put("event_type", eventType.getValue());
            eventTypeMap.put("event_target", eventTarget);
        }
        doReport(eventName, eventState, stateDesc, platform, openId, eventTypeMap, eventParams, startTime, isPeekAge);
    }

    /**
     * Combines the event-type fields of reportWithEventType with the login lookup of
     * reportWithUser.
     */
    public static void reportWithEventTypeUser(String eventName, int eventState, String stateDesc, Map<String, String> eventParams, long startTime, boolean isPeekAge, ReportEventType eventType, String eventTarget) {
        UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();

        // 封装 event_type 参数 进行扩展
        HashMap<String, String> eventTypeMap = new HashMap<>();
        if (eventType != null) {
            eventTypeMap.put("event_type", eventType.getValue());
            eventTypeMap.put("event_target", eventTarget);
        }

        doReport(eventName, eventState, stateDesc, loginRet.platform, loginRet.openId, eventTypeMap, eventParams, startTime, isPeekAge);
    }


    /**
     * 上报页面数据
     *
     * @param eventName   事件名称
     * @param eventState  事件状态
     * @param stateDesc   事件状态描述
     * @param eventParams 事件业务参数
     * @param startTime   开始时间
     * @param isPeekAge   是否穿透判断
     */
    public static void reportPage(String eventName, int eventState, String stateDesc, Map<String, String> eventParams, long startTime, boolean isPeekAge, ReportPageType pageType, String pageId, String pvId, ReportEventType eventType, String eventTarget) {
        HashMap<String, String> eventTypeMap = new HashMap<>();

        eventTypeMap.put("page_id", pageId);
        // pageType must be non-null because its value is read unconditionally; pageId and pvId are
        // stored as given, even when null.
        eventTypeMap.put("page_type", pageType.getValue());
        eventTypeMap.put("pv_id", pvId);

        if (eventType != null) {
            eventTypeMap.put("event_type", eventType.getValue());
            eventTypeMap.put("event_target", eventTarget);
        }

        UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();

        doReport(eventName, eventState, stateDesc, loginRet.platform, loginRet.openId, eventTypeMap, eventParams, startTime, isPeekAge);
    }

    /**
     * Stores the throwable's stack trace as failedEventMessage in the given map, which is modified
     * in place. It then adds biz, sequence and session fields and sends YSDK_Report_Error with
     * isPeekAge true. Unlike doReport, a false result here triggers no Beacon fallback.
     */
    public static void reportError(Map<String, String> eventParams, Throwable e) {
        if (eventParams == null) {
            eventParams = new HashMap<>();
        }
        eventParams.put("failedEventMessage", Log.getStackTraceString(e));
        eventParams = ReportParamBuilder.buildReportParams(eventParams);
        StatReportManager.getInstance().reportEvent("YSDK_Report_Error", false, -1, -1, eventParams, null, true);
    }

}
