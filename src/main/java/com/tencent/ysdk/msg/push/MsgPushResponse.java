/*
 * Parses a message-push reply. handleResponse keeps the raw JSON, reads the common fields through
 * parseCommon, and parses the body only when ret is 0. The body gives a "data" array of message
 * objects, stored in messages keyed by message id, and a "pay_data" object that sets payEnabled
 * and payMessage. parseMessage does the field mapping for both, so pay data and list entries share
 * the same TaskModel layout.
 */
package com.tencent.ysdk.msg.push;

import com.tencent.ysdk.core.base.net.ApiResponse;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.model.TaskModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgPushResponse extends ApiResponse {
    /**
     * Keyed by each entry's message_id, which parseMessage stores as the description. It stays
     * empty when ret is non-zero or when "data" is missing or does not parse.
     */
    public HashMap<String, TaskModel> messages = new HashMap<>();

    /**
     * Stays true unless pay_data parses; after that it is true only when pay_enable reads as "1",
     * and a missing key defaults to "0", which gives false.
     */
    public boolean payEnabled = true;
    public TaskModel payMessage = null;

    private String rawJson = "";


    /**
     * Every key is read with a default of "", 0 or 0L, so missing keys never throw. The JSON names
     * do not match the TaskModel setters: for example, message_id goes to description,
     * bussiness_id to the report key, and show_delay_sec to priority.
     */
    private TaskModel parseMessage(JSONObject msg) {
        TaskModel info = new TaskModel();
        info.setTaskId(msg.optString("bg_pic_url", ""));
        info.setName(msg.optString("h5_url", ""));
        info.setDescription(msg.optString("message_id", ""));
        info.setStatus(msg.optInt("message_type", 0));
        info.setTitle(msg.optString("push_button_text", ""));
        info.setSubtitle(msg.optString("push_button_url", ""));
        info.setPriority(msg.optInt("show_delay_sec", 0));
        info.setDelayMillis(msg.optLong("show_after_sec", 0));
        info.setRetryCount(msg.optInt("show_frequency", 0));
        info.setStartTime(msg.optLong("end_time", 0));
        info.setRepeatCount(msg.optInt("show_type", 0));
        info.setExtraData(msg.optString("text", ""));
        info.setRemark(msg.optString("title", ""));
        info.setReportKey(msg.optString("bussiness_id", ""));
        info.setElapsedMillis(msg.optLong("duration_time", 0));

        // Parse Task Info for Action after close
        if (msg.has("action_after_close")) {
            // If the key is present but its value is not an object, the message returns with no
            // task info; inside the object, type and text are set only when present.
            JSONObject obj = msg.optJSONObject("action_after_close");
            if (obj == null) {
                return info;
            }

            TaskModel.TaskInfo action = new TaskModel.TaskInfo();
            if (obj.has("type")) {
                action.setCode(obj.optInt("type"));
            }
            if (obj.has("text")) {
                action.setMessage(obj.optString("text"));
            }
            info.setTaskInfo(action);
        }

        return info;
    }

    private boolean parseMessageList(HttpResponse rsp) {
        // Without "data" the method returns false and messages stays empty.
        if (!rsp.has("data")) {
            Logger.warn("YSDK MSGBOX", rsp.toString());
            return false;
        }

        try {
            // "data" is read as a string and parsed again, so a value that is not an array throws
            // before any entry is stored; elements that are not objects are skipped.
            JSONArray array = new JSONArray(rsp.optString("data"));
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    TaskModel msg = parseMessage(obj);
                    // With duplicate ids, a later entry replaces an earlier one: two entries with
                    // message_id "m1" leave only the second.
                    messages.put(msg.getDescription(), msg);
                }
            }
            return true;
        } catch (Exception e) {
            Logger.warn("YSDK MSGBOX", "parseJsonArray false");
        }
        return false;
    }

    private void parseResponse(HttpResponse response) {
        // The results of both calls are ignored, so a failure in the message list does not stop
        // the pay data from being parsed.
        parseMessageList(response);
        parsePayData(response);
    }

    private boolean parsePayData(HttpResponse rsp) {
        // When pay_data is absent, payEnabled stays true and payMessage stays null.
        if (rsp.opt("pay_data") == null) {
            Logger.warn("YSDK MSGBOX", rsp.toString());
            return false;
        }
        try {
             JSONObject obj = new JSONObject(rsp.optString("pay_data", ""));
             payEnabled = obj.optString("pay_enable", "0").equals("1");
             payMessage = parseMessage(obj);
            return true;
        } catch (Exception e) {
            Logger.warn("YSDK MSGBOX", rsp.toString() + "Error:" + e.getMessage());
        }
        return false;
    }

    @Override
    public void handleResponse(HttpResponse response) {
        // The raw JSON is stored before parsing, so getRawJson works even when ret is non-zero.
        rawJson = response.toString();
        super.parseCommon(response);
        if (this.ret == 0) {
            parseResponse(response);
        } else {
            Logger.warn("YSDK MSGBOX", response.toString());
        }
    }

    public String getRawJson(){
        return rawJson;
    }
}
