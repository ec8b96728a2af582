/*
 * Parses one instruction rule from a JSONObject into fields that only getters expose, for
 * InstructionEvent to copy. Each key is read only if it is present, so missing keys keep the
 * defaults: type -1, modal 0 and strings null. A null JSONObject leaves every field at these
 * defaults.
 */
package com.tencent.ysdk.instruction.model;

import androidx.annotation.NonNull;

import com.tencent.ysdk.util.log.YLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个指令实体
 */
public class SingleInstructionModel {
    private int type = -1;
    private String title;
    private String msg;
    private String url;
    private int modal = 0;
    private String ruleName;
    private String ruleFamily;

    public SingleInstructionModel(JSONObject ruleJson) {
        if (ruleJson != null) {
            // One try wraps every key, so a JSONException stops parsing at that key, for example a
            // type holding "abc" that getInt cannot convert. Fields read earlier keep their
            // values, later ones keep their defaults, and only a log line records the failure.
            try {
                if (ruleJson.has("type")) {
                    this.type = ruleJson.getInt("type");
                }
                if (ruleJson.has("title")) {
                    this.title = ruleJson.getString("title");
                }
                if (ruleJson.has("msg")) {
                    this.msg = ruleJson.getString("msg");
                }
                if (ruleJson.has("url")) {
                    this.url = ruleJson.getString("url");
                }
                if (ruleJson.has("modal")) {
                    this.modal = ruleJson.getInt("modal");
                }
                if (ruleJson.has("ruleName")) {
                    this.ruleName = ruleJson.getString("ruleName");
                }
                if (ruleJson.has("ruleFamily")) {
                    this.ruleFamily = ruleJson.getString("ruleFamily");
                }
            } catch (JSONException e) {
                YLog.error("SingleInstructionModel parse json error");
            }
        }
    }

    public int getModal() {
        return this.modal;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getRuleFamily() {
        return this.ruleFamily;
    }

    public String getRuleName() {
        return this.ruleName;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public int getType() {
        return this.type;
    }

    @Override
    @NonNull
    public String toString() {
        // Null fields print as the text null, so an absent title reads as title=null.
        return "type=" + this.type + " title=" + this.title + " msg=" + this.msg + " url=" + this.url + " modal=" + this.modal + " ruleName=" + this.ruleName + " ruleFamily=" + this.ruleFamily;
    }
}
