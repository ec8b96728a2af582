package httpdns.resolve.record;

import httpdns.resolve.resolver.Resolver;
import httpdns.resolve.resolver.result.ResolveResult;

/**
 * 查询记录：代理解析器并记录解析耗时
 *
 */
public final class LookupRecord implements Resolver {

    private final Resolver resolver;
    /**
     * Time the last lookup took, in milliseconds. DnsResolveTask sets the timeout on a timeout.
     */
    public long timeMs = 0L;

    public LookupRecord(Resolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public ResolveResult resolve(String domain) {
        long start = System.nanoTime();
        ResolveResult result = resolver.resolve(domain);
        timeMs = (System.nanoTime() - start) / 1000000L;
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(resolver);
    }
}
