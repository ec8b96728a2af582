package com.tencent.ysdk.shell.module.bugly;

/**
 * Crash extras supplied by the game's native library; without that library the calls throw
 * UnsatisfiedLinkError, which the crash module catches.
 */
public class BuglyNativeListener {

    public static native byte[] OnCrashExtDataNotify();

    public static native String OnCrashExtMessageNotify();
}
