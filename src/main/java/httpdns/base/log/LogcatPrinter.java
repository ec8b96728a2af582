/*
 * Writes log entries to Logcat for VERBOSE through ERROR and ignores any other level, such as
 * ASSERT. The tag is cut to 23 characters before Android N. A given stack trace is appended to the
 * message, and messages over 4000 characters are split across several Logcat lines.
 */
package httpdns.base.log;

import android.os.Build;
import android.util.Log;

/**
 * Logcat输出日志实现类
 *
 */
public final class LogcatPrinter implements LogPrinter {

    /**
     * 截取符合系统要求的TAG
     *
     * @return 截取后的TAG
     */
    private String truncateTag(String tag) {
        if (tag == null) {
            tag = "";
        }
        if (tag.length() > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tag = tag.substring(0, 23);
        }
        return tag;
    }

    /**
     * 打印日志，过长时按行及4000字符分段输出
     */
    private void printChunked(int level, String tag, String message, Throwable t) {
        tag = truncateTag(tag);
        if (message == null) {
            message = "";
        }
        if (t != null) {
            message += "\n" + Log.getStackTraceString(t);
        }
        if (4000 >= message.length()) {
            Log.println(level, tag, message);
        } else {
            // Long messages are printed line by line at each newline, and the newline itself is
            // not printed. Any line over 4000 characters is cut, so a 9000-character line prints
            // as 0-4000, 4000-8000 and 8000-9000.
            int start = 0;
            for (int end = message.length(); start < end; ) {
                int index = message.indexOf('\n', start);
                if (-1 == index) {
                    index = end;
                }
                do {
                    int nextChunk = Math.min(index, start + 4000);
                    Log.println(level, tag, message.substring(start, nextChunk));
                    if (nextChunk >= index) {
                        break;
                    }
                    start = nextChunk;
                } while (true);
                // Moves past the newline; when index equals end, start passes end and the loop
                // stops.
                start = index + 1;
            }
        }
    }

    /**
     * 输出参数指定级别的日志信息
     */
    @Override
    public void print(int level, String tag, String message, Throwable t) {
        switch (level) {
            case Log.VERBOSE:
            case Log.DEBUG:
            case Log.INFO:
            case Log.WARN:
            case Log.ERROR:
                printChunked(level, tag, message, t);
                break;
            default:
                break;
        }
    }
}
