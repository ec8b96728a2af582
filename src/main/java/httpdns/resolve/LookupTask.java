/*
 * Runs one resolver for one domain on a worker thread, keeps the result for the caller, and counts
 * down a shared latch when done.
 */
package httpdns.resolve;

import android.text.TextUtils;

import httpdns.base.log.DnsLogger;

import httpdns.resolve.resolver.Resolver;
import httpdns.resolve.resolver.http.HdnsResult;
import httpdns.resolve.resolver.result.ResolveResult;

import java.util.concurrent.CountDownLatch;

/**
 * 域名解析任务类
 */
public final class LookupTask implements Runnable {
    private CountDownLatch latch = null;
    private Resolver resolver = null;
    private String domain = null;
    private ResolveResult result = null;

    public LookupTask(CountDownLatch latch, Resolver resolver, String domain) {
        this.latch = latch;
        this.resolver = resolver;
        this.domain = domain;
    }

    public ResolveResult getResult() {
        return result;
    }

    @Override
    public void run() {
        // If the latch, resolver or domain is missing, nothing runs and the latch is not counted
        // down, so the waiter returns only at its timeout.
        if (latch != null && resolver != null && !TextUtils.isEmpty(domain)) {
            result = resolver.resolve(domain);
            DnsLogger.debug("%s resolve %s: %s", resolver, domain, result);
            // Valid HttpDns results are cached before the countdown, so the cache holds them when
            // the waiter resumes.
            if (result instanceof HdnsResult && HdnsResult.isValid((HdnsResult) result)) {
                DnsLogger.debug("Cache httpDns.");
                DnsCache.putCache(domain, (HdnsResult) result);
            }
            latch.countDown();
        }
    }
}
