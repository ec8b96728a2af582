package httpdns.resolve;

/**
 * HttpDns全局开关
 *
 */
public final class HttpDnsConfig {

    /**
     * Set once the library is initialised (HttpDnsClient.init). Before that a network change has no
     * cache to clean.
     */
    public static volatile boolean enabled = false;

}
