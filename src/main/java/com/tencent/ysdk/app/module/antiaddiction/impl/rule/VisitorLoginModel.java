/*
 * Parses the visitor login JSON object into a switch, URLs, a login state and a nested
 * LoginJudgeModel, logging bad input instead of throwing.
 */
package com.tencent.ysdk.app.module.antiaddiction.impl.rule;

import android.text.TextUtils;

import com.tencent.ysdk.util.log.YLog;

import org.json.JSONObject;

/**
 * 游客登录，游戏指令model类
 *
 */
public class VisitorLoginModel {

    /**游客登录开关*/
    public int visitorSwitch = -1;
    /**游客登录url*/
    public String visitorLoginUrl;
    /**游客登录状态 -1:默认*/
    public int visitorLoginState = -1;
    /**游客确认界面地址*/
    public String visitorLoginConfirmUrl;
    /**登录判定数据*/
    public LoginJudgeModel judgeLoginData;

    public VisitorLoginModel(JSONObject jsonData){

        // Without a visitorSwitch key parsing stops, which leaves visitorSwitch and
        // visitorLoginState at -1 and the strings and judgeLoginData null.
        if(jsonData != null) {
            try {
                if (jsonData.has("visitorSwitch")) {
                    visitorSwitch = jsonData.optInt("visitorSwitch");
                } else {
                    return;
                }

                if(jsonData.has("visitorLoginUrl")){
                    visitorLoginUrl = jsonData.optString("visitorLoginUrl");
                }
                if(jsonData.has("visitorLoginState")){
                    visitorLoginState = jsonData.optInt("visitorLoginState");
                }
                if(jsonData.has("visitorLoginConfirmUrl")){
                    visitorLoginConfirmUrl = jsonData.optString("visitorLoginConfirmUrl");
                }
                if(jsonData.has("judgeLoginData")){
                    // judgeLoginData arrives as a JSON string and is parsed a second time here; an
                    // empty value leaves judgeLoginData null.
                    String judgeData = jsonData.optString("judgeLoginData");

                    if(!TextUtils.isEmpty(judgeData)) {
                        JSONObject jsonObject = new JSONObject(judgeData);

                        judgeLoginData = new LoginJudgeModel(jsonObject);
                    }
                }
            } catch (Throwable e) {
                YLog.error("VisitorLoginModel parse json error");
            }
        }

    }
}
