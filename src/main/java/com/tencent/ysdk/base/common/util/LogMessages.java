package com.tencent.ysdk.base.common.util;

public final class LogMessages {

    private LogMessages() {
    }

    /**
     * The log line for a call that cannot run because its module is not loaded.
     */
    public static String moduleUnavailable(String method) {
        return method + " is not done: its module is not loaded";
    }
}
