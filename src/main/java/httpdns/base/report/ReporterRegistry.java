/*
 * Maps report type bits to reporters: bit 1 selects the HttpDns reporter and bit 2 the API
 * reporter.
 */
package httpdns.base.report;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 上报器注册中心
 *
 */
final class ReporterRegistry {
    private static final int[] TYPES = new int[]{
            1,
            2
    };

    private static final SparseArray<Reporter> reporters = new SparseArray<>(TYPES.length);

    static {
        reporters.put(1, new HttpDnsReporter());
        reporters.put(2, new ApiReporter());
    }

    /**
     * 取上报类型（按位组合）对应的上报器
     */
    public static List<Reporter> getReporters(int type) {
        // Type 3 yields both reporters in TYPES order. Type 0 or 4 matches no bit and returns an
        // immutable empty list; a list is only allocated on the first match.
        List<Reporter> matchedReporters = null;
        for (int detect : TYPES) {
            if (0 != (detect & type)) {
                if (null == matchedReporters) {
                    matchedReporters = new ArrayList<>();
                }
                matchedReporters.add(reporters.get(detect));
            }
        }
        return null == matchedReporters ? Collections.<Reporter>emptyList() : matchedReporters;
    }
}
