/*
 * Looks up a domain's addresses over HTTP and turns the answer into an HdnsResult. The constructor
 * fixes the record type and reads the server address once. Each resolve call builds a query URL,
 * reads the whole UTF-8 body, and parses the JSON ips array, ttl and client_ip. A non-200 status,
 * an I/O error or malformed JSON each end in HdnsResult.empty(), so callers get a result rather
 * than an exception.
 */
package httpdns.resolve.resolver.http;

import android.text.TextUtils;

import httpdns.base.DnsException;
import httpdns.base.log.DnsLogger;
import httpdns.resolve.config.DnsConfig;
import httpdns.resolve.resolver.Resolver;
import httpdns.resolve.resolver.result.ResolveResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HttpDns解析器：向HttpDns服务查询A（或AAAA）记录
 * <p>
 * 请求：GET {server}/d?dn=域名&type=A|AAAA&id=appKey
 * 应答：{"ips":["ip", ...], "ttl":秒, "client_ip":"ip"}（client_ip可缺省）
 */
public final class HdnsResolver implements Resolver {

    /**
     * True queries AAAA records and false queries A records.
     */
    private final boolean ipv6;
    private final String serverUrl;

    public HdnsResolver() throws DnsException {
        this(false);
    }

    public HdnsResolver(boolean ipv6) throws DnsException {
        this.ipv6 = ipv6;
        // The address is read once here, so a later change to the configured server does not reach
        // existing instances.
        this.serverUrl = DnsConfig.serverUrl();
        if (TextUtils.isEmpty(this.serverUrl)) {
            throw new DnsException("HttpDns server address is not set");
        }
    }

    @Override
    public ResolveResult resolve(String domain) {
        HttpURLConnection connection = null;
        try {
            // The domain and the app key are URL-encoded so reserved characters cannot break the
            // query string; domain a.com with ipv6 false gives
            // {server}/d?dn=a.com&type=A&id={key}.
            URL url = new URL(serverUrl + "/d?dn=" + URLEncoder.encode(domain, "UTF-8")
                    + "&type=" + (ipv6 ? "AAAA" : "A") + "&id=" + URLEncoder.encode(DnsConfig.appKey(), "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            // One configured timeout bounds both connecting and each read.
            connection.setConnectTimeout((int) DnsConfig.timeoutMillis());
            connection.setReadTimeout((int) DnsConfig.timeoutMillis());
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                DnsLogger.debug("HttpDns answered %d for %s", connection.getResponseCode(), domain);
                return HdnsResult.empty();
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                body.append(line);
            }
            reader.close();
            JSONObject json = new JSONObject(body.toString());
            JSONArray list = json.optJSONArray("ips");
            // A missing ips array gives a zero-length array, and that result then fails
            // HdnsResult.isValid; optLong and optString fall back to 0 and "" when ttl or
            // client_ip is absent.
            String[] ips = new String[list == null ? 0 : list.length()];
            for (int i = 0; i < ips.length; i++) {
                ips[i] = list.getString(i);
            }
            return new HdnsResult(ips, json.optLong("ttl"), json.optString("client_ip"));
        } catch (IOException | JSONException e) {
            DnsLogger.debug("HttpDns lookup of %s failed: %s", domain, e);
            return HdnsResult.empty();
        } finally {
            // Runs on every path, including the early empty returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public String toString() {
        return ipv6 ? "HttpDns(AAAA)" : "HttpDns(A)";
    }
}
