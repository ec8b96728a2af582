/*
 * Holds what is parsed from the WeChat login check reply. handleResponse first runs the inherited
 * parseCommon and then, when ret is 0 or flag is 1200, reads the token, identity and platform
 * fields from the reply's JSON. Fields the parse does not reach keep the defaults set in the
 * constructor. HttpResponse is passed to parseResponse(JSONObject), so it is read as JSON
 * directly.
 */
package com.tencent.ysdk.shell.module.user.wx.login;

import android.text.TextUtils;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.base.net.ApiResponse;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.common.log.Logger;

import org.json.JSONObject;

public class WxLoginResponse extends ApiResponse {

    public String accessToken;
    public String refreshToken;
    public String openId;
    public String regChannel;
    public String pfKey;
    public String pf;
    public int atkExpire;
    public int isFirst;
    public int checkTokenFlag;
    public String nickName;
    /**
     * This field and visitorLoginData stay null unless the reply carries a non-empty string for
     * them that is not "null".
     */
    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData;

    public WxLoginResponse() {
        this.accessToken = "";
        this.refreshToken = "";
        this.openId = "";
        this.regChannel = "";
        this.pfKey = "";
        this.pf = "";
        // The value -1 means the reply had no checkTokenFlag.
        this.checkTokenFlag = -1;
        this.nickName = "";
    }

    private void parseResponse(JSONObject response) {
        Logger.info("YSDK_USER_WX", "parseWXFirstLoginResponse");

        // getString and getInt throw when a key is missing, and the catch ends parsing at that
        // point. For example, if "pf" is missing, accessToken through pfKey are filled, while pf,
        // nickName and checkTokenFlag keep their defaults.
        try {
            this.accessToken = response.getString("atk");
            this.atkExpire = response.getInt("atk_expire");
            this.isFirst = response.getInt("first");
            this.openId = response.getString("openid");
            this.refreshToken = response.getString("rtk");
            this.regChannel = response.getString("regChannel");
            this.pfKey = response.getString("pfKey");
            this.pf = response.getString("pf");
            this.nickName = response.getString("nick_name");

            if (response.has("checkTokenFlag")) {
                this.checkTokenFlag = response.getInt("checkTokenFlag");
            } else {
                this.checkTokenFlag = -1;
            }

            if (response.has("judgeLoginData")) {
                // The value arrives as JSON text and is parsed into its own object. An empty
                // string or the text "null", in any letter case, is skipped.
                String judgeLoginData = response.getString("judgeLoginData");
                if (!TextUtils.isEmpty(judgeLoginData)
                        && !"null".equalsIgnoreCase(judgeLoginData)) {
                    this.judgeLoginData = new JSONObject(judgeLoginData);
                }
            }

            if (response.has("visitorLoginData")) {
                String visitloginJson = response.optString("visitorLoginData");
                if (!TextUtils.isEmpty(visitloginJson)
                        && !"null".equalsIgnoreCase(visitloginJson)) {
                    this.visitorLoginData = new JSONObject(visitloginJson);
                }
            }

            // The full reply, tokens included, is logged only in debug mode.
            if (SdkContext.getInstance().isDebugMode()) {
                Logger.info("YSDK_RSP", "parseQQUserCheckSuccRespones: " + response.toString());
            }

            Logger.info("YSDK_USER_WX", "checkTokenFlag : " + this.checkTokenFlag);
        } catch (Throwable e) {
            Logger.error("YSDK_USER_WX", "JSONException : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fields are parsed when ret is 0 and also on flag 1200, which is logged as
     * User_NotRegisterRealName. Other failures are only logged.
     */
    @Override
    public void handleResponse(HttpResponse httpRsp) {
        // parseCommon must run first, because it fills the ret and flag fields that the branches
        // below test.
        super.parseCommon(httpRsp);
        if (0 == this.ret) {
            parseResponse(httpRsp);
        } else if (1200 == this.flag) {
            parseResponse(httpRsp);
            Logger.warn("YSDK_USER_WX", "User_NotRegisterRealName");
        } else {
            Logger.warn("YSDK_USER_WX", httpRsp.toString());
        }
    }

    @Override
    public String toString() {
        // The string starts with '&' and is placed after the base class's own toString text.
        String builder = "&accessToken=" + this.accessToken +
                "&expired=" + this.atkExpire +
                "&refreshToken=" + this.refreshToken +
                "&openid=" + this.openId +
                "&first=" + this.isFirst +
                "&regChannel=" + this.regChannel +
                "&pfKey=" + this.pfKey +
                "&pf=" + this.pf +
                "&nickname=" + this.nickName +
                "&checkTokenFlag=" + this.checkTokenFlag;
        return super.toString() + "WXFirstLoginResponse json: " + builder;
    }

}
