/*
 * Each method writes one android.util.Log line at its level, passing the message through
 * String.valueOf, so null prints as "null". The forms that take a tag choose it through tag().
 */
package com.tencent.ysdk.core.common.log;

import android.util.Log;

/**
 * SDK log, written to android.util.Log. The one-argument forms and an empty tag use the tag
 * "YSDK".
 */
public final class Logger {
    private static final String TAG = "YSDK";

    private Logger() {
    }

    private static String tag(String tag) {
        // A null or empty tag falls back to YSDK.
        return (tag == null || tag.length() == 0) ? TAG : tag;
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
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
        // Logs at error level with the throwable's stack trace.
        Log.e(tag(tag), String.valueOf(t), t);
    }

    /**
     * Writes the throwable with its stack trace.
     */
    public static void printException(String tag, Throwable t) {
        // Unlike error(tag, t), this logs at warn level.
        Log.w(tag(tag), String.valueOf(t), t);
    }
}
