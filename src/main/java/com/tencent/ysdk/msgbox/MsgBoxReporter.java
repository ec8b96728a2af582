/*
 * Static helpers that send message box events through ReportHelper. They add the current login's
 * platform and openId and a msg_version parameter taken from MsgBoxManagerApi.
 */
package com.tencent.ysdk.msgbox;

import com.tencent.ysdk.core.modules.msgbox.MsgBoxManagerApi;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.Map;

public class MsgBoxReporter {

    public static void reportWithUserInfo(String eventKey, int result, String subName, Map<String, String> values) {
        UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();

        reportEvent(eventKey, result, subName, ret.platform, ret.openId, values);
    }

    public static void reportEvent(String eventKey, int result, String subName, int platform, String uid, Map<String, String> params) {
        // A null map is replaced with a new one; a map the caller passes in is changed in place by
        // adding msg_version.
        if (params == null)
            params = new HashMap<String, String>();

        params.put("msg_version", MsgBoxManagerApi.getInstance().getVersion());

        ReportHelper.reportSimple(eventKey, result, subName, platform, uid, params, System.currentTimeMillis(), true);
    }

    /**
     * The push id and the loadH5 value are sent as parameters; MsgBoxViewImpl passes the message's
     * name as loadH5.
     */
    public static void reportPushEvent(String eventKey, int result, String subName, String pushId, String loadH5) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pushId", pushId);
        params.put("loadH5", loadH5);
        reportWithUserInfo(eventKey, result, subName, params);
    }
}
