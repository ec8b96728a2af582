// Stand-in for the SDK-side analytics SDK's facade (c.e.a.a.a_2): keeps the settings it is given
// and records and logs each event. An event is taken once the SDK has a context and an app key
// (or, for j, once its app key was registered through k); otherwise it is dropped and false is
// returned.
package c.e.a.a;

import android.content.Context;
import android.util.Log;

import c.e.a.c.b_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class a_2 {
    private static final String TAG = "AnalyticsStandIn";

    /** Every event taken, with the SDK's fields (app_key, event, success, cost, user_id...). */
    public static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static Context context;
    private static String appKey = "";
    private static String appVersion = "";
    private static String channel = "";
    private static String userId = "";
    private static boolean logEnabled;
    private static boolean logDetail;
    // three collection switches (p, q, o); the stand-in collects nothing by itself and only keeps them
    private static boolean switchP = true;
    private static boolean switchQ = true;
    private static boolean switchO = true;
    private static final Set<String> tunnels = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void d(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void l(String key) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("app key is empty");
        }
        appKey = key;
    }

    public static void m(String version) {
        appVersion = version == null ? "" : version;
    }

    public static void n(String ch) {
        channel = ch == null ? "" : ch;
    }

    public static void s(String id) {
        userId = id == null ? "" : id;
    }

    public static void r(boolean log, boolean detail) {
        logEnabled = log;
        logDetail = detail;
    }

    public static void p(boolean on) {
        switchP = on;
    }

    public static void q(boolean on) {
        switchQ = on;
    }

    public static void o(boolean on) {
        switchO = on;
    }

    /** Registers a second app key, whose events go through j. */
    public static void k(b_2 tunnel) {
        if (tunnel != null && tunnel.appKey != null && tunnel.appKey.length() > 0) {
            tunnels.add(tunnel.appKey);
        }
    }

    public static boolean h(String event, boolean success, long cost, long size, Map<String, String> params, boolean realTime) {
        if (appKey.length() == 0) {
            Log.w(TAG, "not initialised, event dropped: " + event);
            return false;
        }
        return record(appKey, event, success, cost, size, params, realTime);
    }

    public static boolean j(String key, String event, boolean success, long cost, long size, Map<String, String> params,
            boolean realTime, boolean immediate) {
        if (key == null || !tunnels.contains(key)) {
            Log.w(TAG, "app key not registered, event dropped: " + event);
            return false;
        }
        return record(key, event, success, cost, size, params, realTime || immediate);
    }

    private static boolean record(String key, String event, boolean success, long cost, long size,
            Map<String, String> params, boolean realTime) {
        if (context == null) {
            Log.w(TAG, "no context, event dropped: " + event);
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        // the settings given to the SDK, unless the event carries its own value
        fields.put("user_id", userId);
        fields.put("channel", channel);
        fields.put("app_version", appVersion);
        if (params != null) {
            fields.putAll(params);
        }
        fields.put("app_key", key);
        fields.put("event", event);
        fields.put("success", String.valueOf(success));
        fields.put("cost", String.valueOf(cost));
        fields.put("size", String.valueOf(size));
        fields.put("realtime", String.valueOf(realTime));
        events.add(fields);
        if (logEnabled) {
            Log.i(TAG, "event " + event + " (" + key + ", success " + success + ", " + cost + " ms)"
                    + (logDetail ? " " + fields : ""));
        }
        return true;
    }
}
