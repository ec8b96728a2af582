/*
 * Forwards each report to the single reporter the app set, and returns false when none is set.
 */
package httpdns.base.report;

import java.util.Map;

/**
 * API上报：交给接入方通过HttpDnsClient.setReporter设置的上报器
 *
 */
public final class ReportClient {

    private static volatile Reporter listener = null;

    /**
     * @param reporter 接入方的上报器，null表示不接收
     */
    public static void setListener(Reporter reporter) {
        listener = reporter;
    }

    static boolean send(int rcode, String url, Map<String, Object> content) {
        // Read once into a local, so a concurrent reset to null cannot strike between the check
        // and the call.
        Reporter reporter = listener;
        return reporter != null && reporter.report(rcode, url, content);
    }
}
