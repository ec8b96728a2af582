/*
 * Holds HttpDns results per domain in two maps, one for results carrying IPv6 and one for the
 * rest. Each entry expires after three quarters of its TTL. putCache stores a result and schedules
 * a CacheExpiryTask on mainExecutor, which later removes the entry and drops itself from
 * pendingCleanups. clean empties both maps, then cancels every pending expiry on the handler
 * thread.
 */
package httpdns.resolve;

import android.text.TextUtils;

import httpdns.base.executor.TaskExecutors;
import httpdns.base.log.DnsLogger;

import httpdns.resolve.resolver.http.HdnsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DNS缓存管理类
 *
 */
public final class DnsCache {

    /**
     * Concurrent maps because LookupTask writes from worker threads while expiry removes entries
     * on the main handler thread.
     */
    private static final Map<String, HdnsResult> cacheV4 = new ConcurrentHashMap<>();
    private static final Map<String, HdnsResult> cacheV6 = new ConcurrentHashMap<>();
    /**
     * Plain list: every add, remove and clear happens in a task on mainExecutor, whose single
     * thread serializes them.
     */
    private static final List<Runnable> pendingCleanups = new ArrayList<>();

    /**
     * 将TTL（秒）按0.75缩小并换算为毫秒
     */
    private static long scaleTtl(long rawValue) {
        // A TTL of 600 seconds gives 600 * 0.75 * 1000 = 450000 ms; the double product is
        // truncated toward zero.
        return (long) (rawValue * 0.75 * 1000);
    }

    /**
     * 获取IPv4域名解析结果
     *
     * @param domain 指定域名
     * @return IPv4结果
     */
    public static HdnsResult getCacheV4(String domain) {
        return cacheV4.get(domain);
    }

    /**
     * 清空缓存并取消待执行的过期清理任务
     */
    public static void clean() {
        DnsLogger.debug("Cache clean.");
        cacheV4.clear();
        cacheV6.clear();
        // The maps are cleared at once on the caller's thread; cancelling and clearing the list is
        // posted so it runs on the thread that owns pendingCleanups.
        TaskExecutors.mainExecutor.execute(new Runnable() {
            public void run() {
                for (Runnable task : pendingCleanups) {
                    TaskExecutors.mainExecutor.cancel(task);
                }
                pendingCleanups.clear();
            }
        });
    }

    /**
     * 缓存HttpDns结果
     *
     * @param domain 域名
     * @param result 域名解析结果
     * @return 是否已存储
     */
    public static boolean putCache(String domain, HdnsResult result) {
        if (!TextUtils.isEmpty(domain) && HdnsResult.isValid(result)) {
            CacheExpiryTask expiry;
            // A result with IPv6 goes only to the IPv6 map, even if it also has IPv4.
            if (result.hasIpv6()) {
                DnsLogger.debug("Cache for %s(Inet6).", domain);
                cacheV6.put(domain, result);
                expiry = new CacheExpiryTask(domain, true);
            } else {
                DnsLogger.debug("Cache for %s.", domain);
                cacheV4.put(domain, result);
                expiry = new CacheExpiryTask(domain);
            }

            final CacheExpiryTask task = expiry;
            // This is posted before the schedule call below, so on the handler thread the task is
            // listed before it can run and remove itself, even with a zero delay.
            TaskExecutors.mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    pendingCleanups.add(task);
                }
            });
            TaskExecutors.mainExecutor.schedule(task, scaleTtl(result.getTtl()));
            return true;
        }
        return false;
    }

    /**
     * 获取IPv6域名解析结果
     *
     * @param domain 指定域名
     * @return IPv6结果
     */
    public static HdnsResult getCacheV6(String domain) {
        return cacheV6.get(domain);
    }

    /**
     * 缓存过期清理任务
     *
     */
    private static class CacheExpiryTask implements Runnable {
        private final String domain;
        private final boolean ipv6;

        public CacheExpiryTask(String domain) {
            this(domain, false);
        }

        public CacheExpiryTask(String domain, boolean ipv6) {
            this.domain = domain;
            this.ipv6 = ipv6;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(this.domain)) {
                Map<String, HdnsResult> cache;
                if (this.ipv6) {
                    DnsLogger.debug("Remove cache of %s(Inet6) which is expired.", this.domain);
                    cache = cacheV6;
                } else {
                    DnsLogger.debug("Remove cache of %s which is expired.", this.domain);
                    cache = cacheV4;
                }
                cache.remove(this.domain);
            }

            // Runs on the main handler thread, so the list holds only tasks still waiting.
            pendingCleanups.remove(this);
        }
    }

}
