// Stand-in for the ad aggregator's logger: writes to android.util.Log.
package com.fun.ad.sdk.platform.api.util;

import android.util.Log;

public class AdLogger {
    private static final String TAG = "FunAdSdk";

    public static void trace() {
        Log.v(TAG, "trace " + new Throwable().getStackTrace()[1]);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
