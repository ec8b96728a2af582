/*
 * Holds the server's answer to the guest login check. handleResponse lets the base class parse the
 * common part. Only when ret is 0 does it fill the account fields and the two optional JSON
 * objects; on any other ret the fields keep their empty defaults and the objects stay null.
 */
package com.tencent.ysdk.shell.module.user.guest.login;

import android.text.TextUtils;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.base.net.ApiResponse;

import org.json.JSONObject;

public class GuestVerifyLoginResponse extends ApiResponse {
    public int isFirst;
    public String message = "";
    public String openId = "";
    public String openKey = "";
    public String pf = "";
    public String pfKey = "";
    public String regChannel = "";
    private JSONObject judgeLoginData;
    private JSONObject visitorLoginData;

    @Override
    public void handleResponse(HttpResponse response) {
        super.parseCommon(response);
        if (ret == 0) {
            parseResponse(response);
        } else {
            Logger.warn("YSDK_USER_GUEST", response.toString());
        }
    }

    private void parseResponse(HttpResponse response) {
        // Any exception stops parsing where it happens, so fields read before it are set and the
        // rest keep their defaults.
        try {
            // isFirst comes from the "first" field and is separate from ret.
            isFirst = response.getInt("first");
            message = response.getString("msg");
            openId = response.getString("openid");
            openKey = response.getString("openkey");
            pf = response.getString("pf");
            pfKey = response.getString("pfKey");
            regChannel = response.getString("regChannel");
            String jsonStr;
            if (response.has("judgeLoginData")) {
                jsonStr = response.getString("judgeLoginData");
                // An empty string or the literal text null leaves the object null, so both getters
                // may return null even on success.
                if (!TextUtils.isEmpty(jsonStr) && !"null".equalsIgnoreCase(jsonStr)) {
                    judgeLoginData = new JSONObject(jsonStr);
                }
            }

            if (response.has("visitorLoginData")) {
                jsonStr = response.optString("visitorLoginData");
                if (!TextUtils.isEmpty(jsonStr) && !"null".equalsIgnoreCase(jsonStr)) {
                    visitorLoginData = new JSONObject(jsonStr);
                }
            }

            if (SdkContext.getInstance().isDebugMode()) {
                Logger.debug("YSDK_RSP", "parseQQUserCheckSuccRespones: " + response.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the parsed object itself rather than a copy, so changes the caller makes show up in
     * later calls.
     */
    public JSONObject getJudgeLoginData() {
        return judgeLoginData;
    }

    public JSONObject getVisitorLoginData() {
        return visitorLoginData;
    }
}
