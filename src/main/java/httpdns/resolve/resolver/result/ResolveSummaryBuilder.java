/*
 * Merges one system lookup and two HTTP lookups into a ResolveSummary, one address family at a
 * time, and leaves empty any family the network stack lacks.
 */
package httpdns.resolve.resolver.result;

import httpdns.base.StringConstants;
import httpdns.resolve.resolver.http.HdnsResult;
import httpdns.resolve.resolver.local.LdnsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并LocalDns与HttpDns结果
 *
 */
public final class ResolveSummaryBuilder {

    /**
     * 每个协议族优先取有效的HttpDns结果，否则取LocalDns结果；网络栈不支持的协议族无结果
     *
     * @param netStack 网络栈（1 IPv4，2 IPv6，3 双栈）
     */
    public static ResolveSummary build(int netStack, LdnsResult ldnsResult, HdnsResult hdnsResult, HdnsResult hdns4aResult) {
        // Bit 1 enables IPv4 and bit 2 enables IPv6, so netStack 2 leaves ipv4s empty and netStack
        // 3 fills both.
        String[] ipv4s = 0 != (netStack & 1) ? choose(hdnsResult, false, ldnsResult.getIpv4()) : StringConstants.EMPTY;
        String[] ipv6s = 0 != (netStack & 2) ? choose(hdns4aResult, true, ldnsResult.getIpv6()) : StringConstants.EMPTY;
        return new ResolveSummary(ipv4s, ipv6s);
    }

    private static String[] choose(HdnsResult hdnsResult, boolean ipv6, String ldnsIp) {
        List<String> ips = new ArrayList<>();
        if (HdnsResult.isValid(hdnsResult)) {
            for (String ip : hdnsResult.getIps()) {
                // Keeps only addresses of the requested family, so an IPv6 string inside an A
                // answer is dropped.
                if (ip.contains(":") == ipv6) {
                    ips.add(ip);
                }
            }
        }
        // The system address is used only when the HTTP result gave nothing for this family; "0"
        // means the system lookup had no address either, so the family stays empty.
        if (ips.isEmpty() && !"0".equals(ldnsIp)) {
            ips.add(ldnsIp);
        }
        return ips.toArray(StringConstants.EMPTY);
    }
}
