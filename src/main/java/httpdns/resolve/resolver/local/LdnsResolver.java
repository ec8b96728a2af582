/*
 * Resolves a domain through the system resolver and keeps only the first IPv4 and the first IPv6
 * address returned. "0" marks a family with no address, and an unknown host gives the all-"0"
 * empty result.
 */
package httpdns.resolve.resolver.local;

import httpdns.resolve.resolver.Resolver;
import httpdns.resolve.resolver.result.ResolveResult;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * LocalDns解析器：通过系统解析得到第一个IPv4和第一个IPv6地址
 *
 */
public final class LdnsResolver implements Resolver {

    @Override
    public ResolveResult resolve(String domain) {
        String ipv4 = "0";
        String ipv6 = "0";
        try {
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                // The "0" test keeps the first address of each family and skips later ones of the
                // same family.
                if (address instanceof Inet4Address && "0".equals(ipv4)) {
                    ipv4 = address.getHostAddress();
                } else if (address instanceof Inet6Address && "0".equals(ipv6)) {
                    ipv6 = address.getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            return LdnsResult.empty();
        }
        return new LdnsResult(ipv4, ipv6);
    }

    @Override
    public String toString() {
        return "LocalDns";
    }
}
