package httpdns.resolve;

/**
 * HttpDns全局开关
 *
 */
public final class HttpDnsConfig {

    /**
     * Set once the library is initialised (c.e.d.a.a_2.d). Before that a network change has no
     * cache to clean.
     */
    public static volatile boolean enabled = false;

}
