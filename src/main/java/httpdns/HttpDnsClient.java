package httpdns;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import httpdns.base.log.DnsLogger;
import httpdns.base.report.ReportClient;
import httpdns.base.report.ReportDispatcher;
import httpdns.base.report.Reporter;
import httpdns.resolve.DnsResolveTask;
import httpdns.resolve.HttpDnsConfig;
import httpdns.resolve.NetworkChangeReceiver;
import httpdns.resolve.config.DnsConfig;

/**
 * Entry point of the HTTP-DNS library (httpdns/**), which com.tencent.ysdk.net.HttpDnsManager calls.
 */
public final class HttpDnsClient {

    private static volatile HttpDnsClient instance = null;

    private HttpDnsClient() {
    }

    /**
     * The shared instance.
     */
    public static HttpDnsClient getInstance() {
        if (null == instance) {
            synchronized (HttpDnsClient.class) {
                if (null == instance) {
                    instance = new HttpDnsClient();
                }
            }
        }
        return instance;
    }

    /**
     * Initialises the library. The app key goes with each HttpDns request, timeoutMs bounds each
     * resolution, debug turns on the library's debug log.
     * A network change then clears the HttpDns cache (NetworkChangeReceiver).
     */
    public synchronized void init(Context context, String appKey, boolean debug, int timeoutMs) {
        if (debug) {
            DnsLogger.setLevel(Log.DEBUG);
        }
        DnsConfig.set(appKey, timeoutMs);
        if (null != context) {
            Context appContext = null != context.getApplicationContext() ? context.getApplicationContext() : context;
            appContext.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        HttpDnsConfig.enabled = true;
    }

    /**
     * Sets the app's receiver of each resolution's report (ReportClient); null for none.
     */
    public void setReporter(Reporter reporter) {
        ReportClient.setListener(reporter);
    }

    /**
     * Resolves host through local DNS and HttpDns (blocking, at most the init timeout).
     *
     * @return "ipv4;ipv6", "0" for a family without an address
     */
    public String resolve(String host) {
        DnsResolveTask task = new DnsResolveTask(1, host);
        task.run();
        String[] ips = task.getResolvedIps();
        // Report type 3: the HttpDns event log and the app's reporter.
        ReportDispatcher.report(3, "0".equals(ips[0]) && "0".equals(ips[1]) ? -1 : 0, host, task.toMap());
        return ips[0] + ";" + ips[1];
    }
}
