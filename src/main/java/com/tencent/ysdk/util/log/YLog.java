package com.tencent.ysdk.util.log;

import android.util.Log;

/**
 * SDK log, written to android.util.Log under the tag "YSDK" or the caller's tag (an empty tag
 * counts as none).
 */
public final class YLog {
    private static final String TAG = "YSDK";

    private YLog() {
    }

    private static String tag(String tag) {
        return (tag == null || tag.length() == 0) ? TAG : tag;
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag(tag), String.valueOf(t), t);
    }
}
