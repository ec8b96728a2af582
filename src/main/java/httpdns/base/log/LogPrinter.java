package httpdns.base.log;

/**
 * 日志输出
 *
 */

public interface LogPrinter {
    /**
     * 输出日志
     *
     * @param level   日志级别
     * @param tag     输出TAG
     * @param message 日志信息
     * @param t       异常信息
     */
    void print(int level, String tag, String message, Throwable t);
}
