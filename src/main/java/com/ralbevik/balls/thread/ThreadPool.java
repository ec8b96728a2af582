/*
 * Posts runnables to the main thread after a delay through one Handler on the main looper.
 */
package com.ralbevik.balls.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadPool {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static void postOnUiDelayed(Runnable runnable, long delayMillis) {
        UI_HANDLER.postDelayed(runnable, delayMillis);
    }
}
