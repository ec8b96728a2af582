package httpdns.resolve.config;

/**
 * 域名解析配置
 *
 */
public final class DnsConfig {

    /**
     * Address of the HTTP-DNS service. The code names none, so it is a setting: the system property
     * httpdns.server, by default the local stand-in server.
     */
    private static final String SERVER_PROPERTY = "httpdns.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:18790";

    private static volatile String appKey = "";
    private static volatile long timeoutMillis = 1000;

    /**
     * 设置初始化参数
     *
     * @param key     业务标识，随HttpDns请求发送
     * @param timeout 单次域名解析的超时（毫秒）
     */
    public static void set(String key, long timeout) {
        appKey = key == null ? "" : key;
        timeoutMillis = timeout;
    }

    public static String appKey() {
        return appKey;
    }

    public static long timeoutMillis() {
        return timeoutMillis;
    }

    public static String serverUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

}
