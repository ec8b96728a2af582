/*
 * Reporter that ignores the return code and sends the URL and content through HttpReport.send with
 * fixed extra arguments.
 */
package httpdns.base.report;

import java.util.Map;

/**
 * HttpDns上报
 *
 */
final class HttpDnsReporter extends BaseReporter {

    private static final String NAME = "b";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    boolean doReport(int rcode, String url, Map<String, Object> content) {
        return HttpReport.send(url, true, 0L, -1L, content, true);
    }
}
