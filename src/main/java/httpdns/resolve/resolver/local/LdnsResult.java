/*
 * Immutable pair of one IPv4 and one IPv6 address string, where "0" means that family had no
 * address, so empty() reports neither.
 */
package httpdns.resolve.resolver.local;

import httpdns.resolve.resolver.result.ResolveResult;

/**
 * LocalDns解析结果，"0"表示该协议族无结果
 *
 */
public final class LdnsResult implements ResolveResult {

    private final String ipv4;
    private final String ipv6;

    public LdnsResult(String ipv4, String ipv6) {
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
    }

    public static LdnsResult empty() {
        return new LdnsResult("0", "0");
    }

    public String getIpv4() {
        return ipv4;
    }

    public String getIpv6() {
        return ipv6;
    }

    @Override
    public String toString() {
        return ipv4 + "," + ipv6;
    }
}
