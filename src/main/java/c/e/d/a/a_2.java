package c.e.d.a;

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
 * Entry point of the HTTP-DNS library (httpdns/**), under the obfuscated name that
 * com.tencent.ysdk.net.HttpDnsManager calls it by.
 */
public final class a_2 {

    private static volatile a_2 instance = null;

    private a_2() {
    }

    /**
     * c(): the shared instance.
     */
    public static a_2 c() {
        if (null == instance) {
            synchronized (a_2.class) {
                if (null == instance) {
                    instance = new a_2();
                }
            }
        }
        return instance;
    }

    /**
     * d(context, appKey, debug, timeoutMs): initialises the library. The app key goes with each
     * HttpDns request, timeoutMs bounds each resolution, debug turns on the library's debug log.
     * A network change then clears the HttpDns cache (NetworkChangeReceiver).
     */
    public synchronized void d(Context context, String appKey, boolean debug, int timeoutMs) {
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
     * a(reporter): the app's receiver of each resolution's report (ReportClient); null for none.
     */
    public void a(Reporter reporter) {
        ReportClient.setListener(reporter);
    }

    /**
     * b(host): resolves host through local DNS and HttpDns (blocking, at most the init timeout).
     *
     * @return "ipv4;ipv6", "0" for a family without an address
     */
    public String b(String host) {
        DnsResolveTask task = new DnsResolveTask(1, host);
        task.run();
        String[] ips = task.getResolvedIps();
        // Report type 3: the HttpDns event log and the app's reporter.
        ReportDispatcher.report(3, "0".equals(ips[0]) && "0".equals(ips[1]) ? -1 : 0, host, task.toMap());
        return ips[0] + ";" + ips[1];
    }
}
