/*
 * Final addresses of one lookup, held per family in two Ips holders. getIps reduces each holder to
 * its first entry, giving "0" for an empty family, so empty() yields {"0", "0"}.
 */
package httpdns.resolve.resolver.result;

import httpdns.base.StringConstants;

/**
 * 一次域名解析的总结果
 *
 */
public final class ResolveSummary {

    /**
     * 一个协议族选用的IP
     */
    public static final class Ips {
        /**
         * Best first; empty when the family has no address.
         */
        public final String[] ips;

        Ips(String[] ips) {
            this.ips = ips;
        }

        /**
         * Returns the first array element, or "0" when the array is empty.
         */
        String first() {
            return ips.length > 0 ? ips[0] : "0";
        }
    }

    /**
     * IPv4 (A) addresses.
     */
    public final Ips dnsIps;
    /**
     * IPv6 (AAAA) addresses.
     */
    public final Ips dns4aIps;

    ResolveSummary(String[] ipv4s, String[] ipv6s) {
        this.dnsIps = new Ips(ipv4s);
        this.dns4aIps = new Ips(ipv6s);
    }

    public static ResolveSummary empty() {
        return new ResolveSummary(StringConstants.EMPTY, StringConstants.EMPTY);
    }

    /**
     * 取{IPv4, IPv6}，无结果的协议族为"0"
     */
    public String[] getIps() {
        return new String[]{dnsIps.first(), dns4aIps.first()};
    }
}
