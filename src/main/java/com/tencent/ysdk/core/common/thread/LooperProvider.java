package com.tencent.ysdk.core.common.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's two loopers: 0 is the main (display) looper, 1 a background thread for work that
 * must not block the display.
 */
public final class LooperProvider {
    private static volatile LooperProvider instance;

    private final Handler mainHandler;
    private final Handler workHandler;

    private LooperProvider() {
        HandlerThread workThread = new HandlerThread("YSDK_WORK");
        workThread.start();
        mainHandler = new Handler(Looper.getMainLooper());
        workHandler = new Handler(workThread.getLooper());
    }

    public static LooperProvider getInstance() {
        if (instance == null) {
            synchronized (LooperProvider.class) {
                if (instance == null) {
                    instance = new LooperProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the task on the background thread.
     */
    public void post(Runnable task) {
        workHandler.post(task);
    }

    public void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * 0 gives the main looper; any other type the background one.
     */
    public Looper getLooper(int type) {
        return type == 0 ? mainHandler.getLooper() : workHandler.getLooper();
    }
}
