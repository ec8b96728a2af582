package httpdns.base.log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志打印
 *
 */
public final class LogDispatcher {

    /**
     * Filled once during class initialization and only read afterwards.
     */
    private static final List<LogPrinter> printers = new ArrayList<>();

    static {
        printers.add(new LogcatPrinter());
    }

    /**
     * 输出日志
     *
     * @param level   日志级别
     * @param tag     输出TAG
     * @param message 日志信息
     * @param t       异常信息
     */
    public static void print(int level, String tag, String message, Throwable t) {
        for (LogPrinter printer : printers) {
            printer.print(level, tag, message, t);
        }
    }
}
