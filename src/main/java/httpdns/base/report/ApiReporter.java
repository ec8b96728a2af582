/*
 * Reporter that forwards the return code, URL and content to ReportClient.send and returns its
 * result.
 */
package httpdns.base.report;

import java.util.Map;

/**
 * API上报
 *
 */
final class ApiReporter extends BaseReporter {
    private static final String NAME = "c";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    boolean doReport(int rcode, String url, Map<String, Object> content) {
        return ReportClient.send(rcode, url, content);
    }
}
