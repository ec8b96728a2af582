/*
 * Sends icon analytics events through ReportHelper and stamps every event map with the current
 * icon version from IconApi. reportIconEvent resolves the logged-in user and delegates to
 * reportIconEventForUser. reportIconEventWithAction and reportIconEventRecord use other
 * ReportHelper entry points, and the latter reads a filled IconEventParams.
 */
package com.tencent.ysdk.floatwindow;

import com.tencent.ysdk.icon.IconApi;
import com.tencent.ysdk.stat.report.ReportEventType;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.stat.report.ReportPageType;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.Map;

public class IconStatistics {

    /**
     * Setter-only parameter bag whose private fields are read directly by reportIconEventRecord in
     * the enclosing class; any field left unset is sent as null or 0.
     */
    public static class IconEventParams {
        private String eventName;
        private int eventCode;
        private String eventLabel;
        private Map<String, String> eventParams;
        private ReportPageType pageType;
        private String pageId;
        private String sceneId;
        private ReportEventType eventType;
        private String eventExtra;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setEventParams(Map<String, String> eventParams) {
            this.eventParams = eventParams;
        }

        public void setEventExtra(String eventExtra) {
            this.eventExtra = eventExtra;
        }

        public void setEventType(ReportEventType eventType) {
            this.eventType = eventType;
        }

        public void setEventCode(int eventCode) {
            this.eventCode = eventCode;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setPageType(ReportPageType pageType) {
            this.pageType = pageType;
        }

        public void setSceneId(String sceneId) {
            this.sceneId = sceneId;
        }

        public void setEventLabel(String eventLabel) {
            this.eventLabel = eventLabel;
        }
    }

    public static void reportIconEvent(String eventName, int eventCode, String eventLabel, Map<String, String> params) {
        // Platform and openId come from the current login result at the time of the call.
        UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
        reportIconEventForUser(eventName, eventCode, eventLabel, ret.platform, ret.openId, params);
    }

    public static void reportIconEventForUser(String eventName, int eventCode, String eventLabel, int platformType, String openId, Map<String, String> params) {
        // A null map is replaced by a new one; a caller's map is changed in place, and any
        // icon_version entry it already holds is overwritten.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("icon_version", IconApi.getInstance().getIconVersion());
        // This path passes the time in milliseconds, while the two methods below pass seconds.
        ReportHelper.reportSimple(eventName, eventCode, eventLabel, platformType, openId, params, System.currentTimeMillis(), true);
    }

    public static void reportIconEventWithAction(String eventName, int eventCode, String eventLabel, Map<String, String> params, ReportEventType reportEventType, String reportAction) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("icon_version", IconApi.getInstance().getIconVersion());
        // Time in whole seconds, e.g. 12345678 ms becomes 12345.
        ReportHelper.reportWithEventTypeUser(eventName, eventCode, eventLabel, params, System.currentTimeMillis() / 1000, true, reportEventType, reportAction);
    }

    public static void reportIconEventRecord(IconEventParams params) {
        // params itself must be non-null; a missing map is created on the object.
        if (params.eventParams == null) {
            params.eventParams = new HashMap<>();
        }
        params.eventParams.put("icon_version", IconApi.getInstance().getIconVersion());
        ReportHelper.reportPage(params.eventName, params.eventCode, params.eventLabel, params.eventParams, System.currentTimeMillis() / 1000, true, params.pageType, params.pageId, params.sceneId, params.eventType, params.eventExtra);
    }
}
