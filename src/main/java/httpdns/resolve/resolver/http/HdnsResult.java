/*
 * Holds one HTTP lookup answer: address strings, TTL and the client address the service reported.
 * It sorts addresses by family, counting any string with a colon as IPv6 and any other as IPv4.
 * isValid treats null or an empty address list as unusable.
 */
package httpdns.resolve.resolver.http;

import httpdns.base.StringConstants;
import httpdns.resolve.resolver.result.ResolveResult;

import java.util.Arrays;

/**
 * HttpDns解析结果
 *
 */
public final class HdnsResult implements ResolveResult {

    private final String[] ips;
    /**
     * TTL in seconds, as the service answered it.
     */
    private final long ttl;
    private final String clientIp;

    public HdnsResult(String[] ips, long ttl, String clientIp) {
        this.ips = ips;
        this.ttl = ttl;
        this.clientIp = clientIp;
    }

    public static HdnsResult empty() {
        // The address list is empty, the TTL is zero and the client address is empty, so isValid
        // returns false for this result.
        return new HdnsResult(StringConstants.EMPTY, 0L, "");
    }

    /**
     * 结果非空且至少含一个IP时有效
     */
    public static boolean isValid(HdnsResult result) {
        return result != null && result.ips.length > 0;
    }

    public boolean hasIpv4() {
        for (String ip : ips) {
            if (!ip.contains(":")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasIpv6() {
        for (String ip : ips) {
            if (ip.contains(":")) {
                return true;
            }
        }
        return false;
    }

    public String[] getIps() {
        return ips;
    }

    public long getTtl() {
        return ttl;
    }

    public String getClientIp() {
        return clientIp;
    }

    @Override
    public String toString() {
        return Arrays.toString(ips) + ",ttl=" + ttl;
    }
}
