/*
 * Parses a login judgement JSON object into a return code, a trace id and a list of
 * SingleInstructionModel entries; VisitorLoginModel builds one from its judgeLoginData string.
 */
package com.tencent.ysdk.app.module.antiaddiction.impl.rule;

import com.tencent.ysdk.instruction.model.SingleInstructionModel;
import com.tencent.ysdk.util.log.YLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游客登录，游戏指令model类
 *
 */
public class LoginJudgeModel {

    /**返回码*/
    public int retCode = -1;
    /**追踪id*/
    public String traceId;
    /**游戏指令内容列表*/
    public List<SingleInstructionModel> instructions;

    /**
     * A null object, or one without ret, leaves every field at its default: retCode -1, and
     * traceId and instructions null.
     */
    public LoginJudgeModel(JSONObject jsonData){
        if(jsonData != null) {
            try {
                if (jsonData.has("ret")) {
                    retCode = jsonData.optInt("ret");
                } else {
                    return;
                }

                if(jsonData.has("msg")){
                    String msg = jsonData.optString("msg");
                }
                if(jsonData.has("traceId")){
                    traceId = jsonData.optString("traceId");
                }
                if(jsonData.has("context")){
                    String context = jsonData.optString("context");

                }
                if(jsonData.has("instructions")){
                    JSONArray instructionArray = jsonData.optJSONArray("instructions");
                    // instructions stays null, not empty, when the array is missing or has no
                    // entries; e.g. two instruction objects yield a list of two models.
                    if(instructionArray != null && instructionArray.length() > 0) {
                        instructions = new ArrayList<>();
                        for(int i = 0; i < instructionArray.length(); i++) {
                            SingleInstructionModel model = new SingleInstructionModel(instructionArray.getJSONObject(i));

                            instructions.add(model);
                        }
                    }
                }
            } catch (Throwable e) {
                YLog.error("LoginJudgeModel parse json error");
            }
        }
    }
}
