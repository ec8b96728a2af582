package com.tencent.ysdk.core.module.web.bridge;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.common.thread.LooperProvider;
import com.tencent.ysdk.core.util.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends native results back to the page in the web view by evaluating a JavaScript call on the
 * main thread. A bridge reply calls the page's callback with {ret, seqid, method, data}; a task
 * report calls the page's onTaskResult with {taskId, taskType, accessKey, data}. The context is
 * not needed for either.
 */
public class H5GameReporter {

    private static final String TAG = "YSDK_JSBridge";
    private static final String TASK_CALLBACK = "onTaskResult";

    private final WebView webView;

    public H5GameReporter(WebView webView, Context context) {
        this.webView = webView;
    }

    public void response(String callback, int seqId, String method, String result) {
        callPage(callback, buildReply(0, seqId, method, result));
    }

    public void responseFail(String callback, int seqId, String method, int code) {
        callPage(callback, buildReply(code, seqId, method, null));
    }

    /**
     * The json is passed to the page as an object when it parses, otherwise as a string.
     */
    public void report(String taskId, int taskType, String accessKey, String json) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("taskId", taskId);
            payload.put("taskType", taskType);
            payload.put("accessKey", accessKey);
            payload.put("data", toData(json));
        } catch (JSONException e) {
            Logger.printException(TAG, e);
        }
        callPage(TASK_CALLBACK, payload);
    }

    private JSONObject buildReply(int ret, int seqId, String method, String result) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("ret", ret);
            reply.put("seqid", seqId);
            reply.put("method", method == null ? "" : method);
            reply.put("data", toData(result));
        } catch (JSONException e) {
            Logger.printException(TAG, e);
        }
        return reply;
    }

    private Object toData(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return text;
        }
    }

    private void callPage(String function, JSONObject argument) {
        if (StringUtils.isEmpty(function) || webView == null) {
            Logger.warn(TAG, "no page callback for " + argument);
            return;
        }
        final String script = function + "(" + argument.toString() + ");";
        Logger.debug(TAG, "call page: " + script);
        LooperProvider.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }
}
