/*
 * Base for reporters: report returns false without sending when the URL is null or empty or the
 * content is null. Otherwise it returns the subclass's doReport.
 */
package httpdns.base.report;

import android.text.TextUtils;

import java.util.Map;

/**
 * 上报器基类
 *
 */
abstract class BaseReporter implements Reporter {
    abstract boolean doReport(int rcode, String url, Map<String, Object> content);

    @Override
    public boolean report(int rcode, String url, Map<String, Object> content) {
        if (TextUtils.isEmpty(url) || null == content) {
            return false;
        } else {
            return doReport(rcode, url, content);
        }
    }
}
