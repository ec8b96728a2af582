/*
 * Forwards named events to ReportAgent; send() passes an empty parameter map.
 */
package com.ralbevik.balls.manager;

import android.content.Context;

import com.fun.report.sdk.ReportAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * App events, sent to the analytics SDK.
 */
public class Report {
    public static void send(Context context, String event) {
        sendNormal(context, event, new HashMap<>());
    }

    public static void sendNormal(Context context, String event, Map<String, Object> params) {
        ReportAgent.getInstance().onEvent(event, params);
    }
}
