// Stand-in for the analytics SDK's public report API (app.beacon.report.api.BeaconReporter): the
// same two reports as the SDK facade c.e.a.a.a_2 (h: default app key, j: a registered app key).
package app.beacon.report.api;

import c.e.a.a.a_2;

import java.util.Map;

public class BeaconReporter {

    public static boolean reportEvent(String event, boolean success, long cost, long size, Map<String, String> params,
            boolean realTime) {
        return a_2.h(event, success, cost, size, params, realTime);
    }

    public static boolean reportWithAppId(String appKey, String event, boolean success, long cost, long size,
            Map<String, String> params, boolean realTime, boolean immediate) {
        return a_2.j(appKey, event, success, cost, size, params, realTime, immediate);
    }
}
