/*
 * Sends one report to every reporter selected by the type bits. Each reporter is tried even if an
 * earlier one fails, and a failure is logged at debug level by reporter name, without retry.
 */
package httpdns.base.report;

import httpdns.base.log.DnsLogger;

import java.util.List;
import java.util.Map;

/**
 * 上报分发
 *
 */
public final class ReportDispatcher {

    public static void report(int type, int rcode, String url, Map<String, Object> content) {
        dispatch(ReporterRegistry.getReporters(type), rcode, url, content);
    }

    /**
     * 上报日志
     *
     * @param rcode  返回码
     * @param url    主机名
     * @param params 上报参数
     */
    private static void dispatch(List<Reporter> reporters, int rcode, String url, Map<String, Object> params) {
        for (Reporter reporter : reporters) {
            if (!reporter.report(rcode, url, params)) {
                DnsLogger.debug("%s report failed", reporter.getName());
            }
        }
    }
}
