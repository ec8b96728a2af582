package com.tencent.ysdk.util.log;

import com.tencent.ysdk.core.common.log.Logger;

/**
 * SDK log under YLog's member names; written through Logger (android.util.Log, tag "YSDK" or the
 * caller's tag, an empty tag counting as none).
 */
public final class YLog {

    private YLog() {
    }

    public static void v(String msg) {
        Logger.verbose(msg);
    }

    public static void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    public static void error(String msg) {
        Logger.error(msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        Logger.error(tag, t);
    }
}
