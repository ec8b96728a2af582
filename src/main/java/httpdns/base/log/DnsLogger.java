/*
 * Logs formatted debug and warning messages under one fixed tag, dropping any whose level is below
 * a threshold. Formatting happens only for messages that pass, and output goes through
 * LogDispatcher.
 */
package httpdns.base.log;

import android.util.Log;

import java.util.Locale;

/**
 * 日志类
 *
 */
public final class DnsLogger {

    private static int level = Log.ASSERT;

    static {
        // The level starts at ASSERT, which silences debug and warn. The loop steps down from
        // ERROR while the tag is loggable. If the tag allows DEBUG, levels 6, 5, 4 and 3 pass,
        // VERBOSE fails, and the threshold ends at 3.
        for (int testLevel = Log.ERROR; testLevel >= Log.VERBOSE && Log.isLoggable("WGGetHostByName", testLevel); --testLevel) {
            level = testLevel;
        }
    }

    public static void setLevel(int logLevel) {
        // This can only lower the threshold: with level 5, setLevel(3) gives 3 but setLevel(6)
        // keeps 5.
        DnsLogger.level = Math.min(logLevel, level);
    }


    /**
     * 输出Debug级别的日志信息，允许格式化日志信息
     */
    public static void debug(String format, Object... args) {
        debugWithError(null, format, args);
    }

    /**
     * 输出Debug级别的日志信息，同时也打印异常堆栈信息
     */
    public static void debugWithError(Throwable e, String format, Object... args) {
        log(Log.DEBUG, e, format, args);
    }

    /**
     * 输出参数指定级别的日志信息，允许格式化日志信息
     */
    private static void log(int level, Throwable e, String format, Object... args) {
        if (level >= DnsLogger.level) {
            String message = String.format(Locale.US, format, args);
            LogDispatcher.print(level, "WGGetHostByName", message, e);
        }
    }

    /**
     * 输出Warning级别的日志信息，允许格式化日志信息
     */
    public static void warn(String format, Object... args) {
        warnWithError(null, format, args);
    }

    /**
     * 输出Warning级别的日志信息，同时也打印异常堆栈信息
     */
    public static void warnWithError(Throwable e, String format, Object... args) {
        log(Log.WARN, e, format, args);
    }

}
