/*
 * Thin wrappers over android.util.Log; a null message is logged as "null".
 */
package com.ralbevik.balls.utils;

import android.util.Log;

public class LOG {
    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
