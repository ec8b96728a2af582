/*
 * Resolves one domain for the current network stack and collects the outcome for callers and
 * reporting. run checks the IPv4 and IPv6 caches for the needed families. If either misses, it
 * starts a local lookup plus an HttpDns lookup per missing family on workerExecutor and waits on a
 * shared latch up to the configured timeout. Valid results replace empty defaults, and a summary
 * is built from the local, IPv4 and IPv6 results. getResolvedIps and toMap report real data only
 * after run has set finished.
 */
package httpdns.resolve;

import android.text.TextUtils;

import httpdns.base.DnsException;
import httpdns.base.NetworkType;
import httpdns.base.executor.TaskExecutors;
import httpdns.base.log.DnsLogger;

import httpdns.resolve.config.DnsConfig;
import httpdns.resolve.record.LookupRecord;
import httpdns.resolve.resolver.http.HdnsResolver;
import httpdns.resolve.resolver.http.HdnsResult;
import httpdns.resolve.resolver.local.LdnsResolver;
import httpdns.resolve.resolver.local.LdnsResult;
import httpdns.resolve.resolver.result.ResolveSummary;
import httpdns.resolve.resolver.result.ResolveSummaryBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 域名解析任务
 *
 */
public final class DnsResolveTask implements Runnable {

    /**
     * Placeholder for no domain: a null or empty constructor argument leaves it, and run then
     * skips all lookups.
     */
    private String domain = "0";
    /**
     * Read once at construction, not at run. Bit 1 asks for IPv4 and bit 2 for IPv6; 0 makes run
     * do nothing.
     */
    private int netStack = NetworkType.getNetworkType();
    private LdnsResult ldnsResult = LdnsResult.empty();
    /**
     * These start empty so toMap and the summary do not see null for a family that was never
     * looked up.
     */
    private HdnsResult hdnsResult = HdnsResult.empty();
    private HdnsResult hdns4aResult = HdnsResult.empty();
    private ResolveSummary summary = ResolveSummary.empty();
    /**
     * Each record is created only when its lookup is needed; a null record means no task and a
     * time of 0 in toMap.
     */
    private LookupRecord ldnsRecord;
    private LookupRecord hdnsRecord;
    private LookupRecord hdns4aRecord;
    /**
     * Set at the end of every run path; getResolvedIps and toMap check it.
     */
    private boolean finished = false;
    private boolean cacheHit = false;
    private boolean cacheHitV6 = false;
    /**
     * Only 1 or 2 enable HttpDns lookups in run; any other value leaves only the local lookup.
     */
    private final int useHttpDns;

    public DnsResolveTask(int useHttpDns, String domain) {
        this.useHttpDns = useHttpDns;
        if (!TextUtils.isEmpty(domain)) {
            this.domain = domain;
        }
    }

    /**
     * 判断是否使用IPv4缓存结果，false表示需要发起查询
     */
    private boolean useCache(boolean lookup) {
        boolean useCache = !lookup; //若不请求，则结果表现为"使用缓存"
        if (lookup) {
            this.hdnsResult = DnsCache.getCacheV4(this.domain);
            // A miss stores null in hdnsResult; run replaces it with an empty result before it is
            // read.
            useCache = this.hdnsResult != null;
            if (useCache) {
                DnsLogger.debug("HttpDns cache hit.");
                this.cacheHit = true;
            }
        }
        return useCache;
    }


    /**
     * 判断是否使用IPv6缓存结果，false表示需要发起查询
     */
    private boolean useCacheV6(boolean lookup) {
        boolean useCache = !lookup; //若不请求，则结果表现为"使用缓存"
        if (lookup) {
            this.hdns4aResult = DnsCache.getCacheV6(this.domain);
            useCache = this.hdns4aResult != null;
            if (useCache) {
                DnsLogger.debug("HttpDns cache for Inet6 hit.");
                this.cacheHitV6 = true;
            }
        }
        return useCache;
    }

    private String ldnsIp() {
        return "0".equals(this.ldnsResult.getIpv4()) && "0".equals(this.ldnsResult.getIpv6()) ? "" : this.ldnsResult.getIpv4() + "," + this.ldnsResult.getIpv6();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> logMap = new HashMap(24);
        // An unfinished task reports an empty map rather than partial fields.
        if (!this.finished) {
            return logMap;
        }

        logMap.put("dns_ips", this.summary.dnsIps.ips);
        logMap.put("dns_4a_ips", this.summary.dns4aIps.ips);
        logMap.put("channel", "http");
        logMap.put("domain", this.domain);
        logMap.put("net_stack", String.valueOf(this.netStack));
        logMap.put("ldns_ip", this.ldnsIp());
        logMap.put("ldns_time", String.valueOf(this.ldnsRecord != null ? this.ldnsRecord.timeMs : 0L));
        // No retries are made, so both retry fields are always 0.
        int hdnsRetryTimes = 0;
        logMap.put("isCache", String.valueOf(this.cacheHit));
        // 0 when the IPv4 result is valid, otherwise -1; the error message fields are left empty.
        logMap.put("hdns_a_err_code", String.valueOf(HdnsResult.isValid(this.hdnsResult) ? 0 : -1));
        logMap.put("hdns_a_err_msg", "");
        logMap.put("hdns_ip", this.hdnsResult.getIps());
        logMap.put("ttl", String.valueOf(this.hdnsResult.getTtl()));
        logMap.put("clientIP", this.hdnsResult.getClientIp());
        logMap.put("hdns_time", String.valueOf(this.hdnsRecord != null ? this.hdnsRecord.timeMs : 0L));
        logMap.put("hdns_a_retry", String.valueOf(hdnsRetryTimes));
        logMap.put("hdns_4a_cache_hit", String.valueOf(this.cacheHitV6));
        logMap.put("hdns_4a_err_code", String.valueOf(HdnsResult.isValid(this.hdns4aResult) ? 0 : -1));
        logMap.put("hdns_4a_err_msg", "");
        logMap.put("hdns_4a_ips", this.hdns4aResult.getIps());
        logMap.put("hdns_4a_ttl", String.valueOf(this.hdns4aResult.getTtl()));
        logMap.put("hdns_4a_client_ip", this.hdns4aResult.getClientIp());
        logMap.put("hdns_4a_time_ms", String.valueOf(this.hdns4aRecord != null ? this.hdns4aRecord.timeMs : 0L));
        logMap.put("hdns_4a_retry", String.valueOf(hdnsRetryTimes));
        logMap.put("useHttpDns", String.valueOf(this.useHttpDns));
        return logMap;
    }

    /**
     * 取域名解析结果
     */
    public String[] getResolvedIps() {
        // The pair "0","0" is returned until run has finished.
        if (!this.finished) {
            return new String[]{"0", "0"};
        } else {
            return this.summary.getIps();
        }
    }

    @Override
    public void run() {
        // A placeholder domain or a stack of 0 skips lookups but still marks the task finished
        // with the empty summary.
        if (!"0".equals(domain) && netStack != 0) {
            //发起域名解析请求
            boolean needIpv4Lookup = 1 == (this.netStack & 1);
            boolean needIpv6Lookup = 2 == (this.netStack & 2);

            // For a family that is not needed these return true, so that family counts as served
            // and needs no query.
            boolean useCache = this.useCache(needIpv4Lookup);
            boolean useCacheV6 = this.useCacheV6(needIpv6Lookup);
            DnsLogger.debug("%suseCache: %b", "[Test]", useCache && useCacheV6);
            // When both families are cached or not needed, lookups are skipped entirely and the
            // summary uses cached results with an empty local result.
            if (!useCache || !useCacheV6) {
                //创建查询记录
                try {
                    // The local lookup runs whenever any query is needed, alongside the HttpDns
                    // ones.
                    this.ldnsRecord = new LookupRecord(new LdnsResolver());
                    if (1 == this.useHttpDns || 2 == this.useHttpDns) {
                        if (needIpv4Lookup && !useCache) {
                            this.hdnsRecord = new LookupRecord(new HdnsResolver());
                        }
                        // An IPv6-only stack (2) gets no HttpDns IPv6 lookup, so only the local
                        // lookup runs for it.
                        if (needIpv6Lookup && !useCacheV6 && 2 != this.netStack) {
                            this.hdns4aRecord = new LookupRecord(new HdnsResolver(true));
                        }
                    }
                } catch (DnsException ex) {
                    //忽略
                }

                //开始并发解析
                // A family that missed its cache (left null) starts empty; a cached one is kept.
                if (!useCache) {
                    this.hdnsResult = HdnsResult.empty();
                }
                if (!useCacheV6) {
                    this.hdns4aResult = HdnsResult.empty();
                }

                //根据需要查询的数量确定计数
                CountDownLatch latch = null;
                // The count is one for the local lookup plus one per HttpDns record, matching the
                // tasks started below; each task counts down once after resolving.
                if (null != this.hdnsRecord && null != this.hdns4aRecord) {
                    //都需要查询
                    latch = new CountDownLatch(3);
                } else if (null == this.hdnsRecord && null == this.hdns4aRecord) {
                    //都不需要查询
                    latch = new CountDownLatch(1);
                } else {
                    //需要查询其中之一
                    latch = new CountDownLatch(2);
                }

                LookupTask ldnsLookupTask = new LookupTask(latch, this.ldnsRecord, this.domain);
                TaskExecutors.workerExecutor.execute(ldnsLookupTask);
                LookupTask hdnsLookupTask = null;
                if (null != this.hdnsRecord) {
                    hdnsLookupTask = new LookupTask(latch, this.hdnsRecord, this.domain);
                    TaskExecutors.workerExecutor.execute(hdnsLookupTask);
                }

                LookupTask hdns4aLookupTask = null;
                if (null != this.hdns4aRecord) {
                    hdns4aLookupTask = new LookupTask(latch, this.hdns4aRecord, this.domain);
                    TaskExecutors.workerExecutor.execute(hdns4aLookupTask);
                }

                //等待任务的完成结果
                boolean timeout = false;
                try {
                    // await returns false if the count has not reached zero in time; an interrupt
                    // leaves timeout false and continues with whatever results exist.
                    timeout = !latch.await(DnsConfig.timeoutMillis(), TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                    //无需处理
                }

                //设置LookupRecord为超时状态
                if (timeout) {
                    // On timeout, every created record's time is reported as the full timeout,
                    // whether or not that lookup had finished.
                    this.ldnsRecord.timeMs = DnsConfig.timeoutMillis();
                    if (this.hdnsRecord != null) {
                        this.hdnsRecord.timeMs = DnsConfig.timeoutMillis();
                    }
                    if (this.hdns4aRecord != null) {
                        this.hdns4aRecord.timeMs = DnsConfig.timeoutMillis();
                    }
                }

                // Results are read even after a timeout; an unfinished lookup gives null and the
                // defaults are kept.
                LdnsResult ldnsResult = (LdnsResult) ldnsLookupTask.getResult();
                if (ldnsResult != null) {
                    this.ldnsResult = ldnsResult;
                }

                if (hdnsLookupTask != null) {
                    HdnsResult hdnsResult = (HdnsResult) hdnsLookupTask.getResult();
                    // A result is taken only if it is valid and of the right family; otherwise the
                    // empty result set earlier stays.
                    if (HdnsResult.isValid(hdnsResult) && hdnsResult.hasIpv4()) {
                        this.hdnsResult = hdnsResult;
                    }
                }

                if (hdns4aLookupTask != null) {
                    HdnsResult hdns4aResult = (HdnsResult) hdns4aLookupTask.getResult();
                    if (HdnsResult.isValid(hdns4aResult) && hdns4aResult.hasIpv6()) {
                        this.hdns4aResult = hdns4aResult;
                    }
                }

            }

            //创建本次域名解析请求的总结果
            this.summary = ResolveSummaryBuilder.build(this.netStack, this.ldnsResult, this.hdnsResult, this.hdns4aResult);
            this.finished = true;
        } else {
            this.finished = true;
        }
    }

}
