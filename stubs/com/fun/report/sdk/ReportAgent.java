// Stand-in for the app analytics SDK: records and logs each event; no user is a paid user here.
package com.fun.report.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportAgent {
    private static final String TAG = "ReportAgent";
    private static final ReportAgent INSTANCE = new ReportAgent();
    public final List<String> events = new ArrayList<>();
    public final List<Map<String, Object>> params = new ArrayList<>();

    public static ReportAgent getInstance() {
        return INSTANCE;
    }

    public boolean isPaidUser() {
        return false;
    }

    public void onPermissionsResult() {
        Log.i(TAG, "onPermissionsResult");
    }

    public synchronized void onEvent(String event, Map<String, Object> values) {
        Log.i(TAG, "event " + event + " " + values);
        events.add(event);
        params.add(new HashMap<>(values));
    }
}
