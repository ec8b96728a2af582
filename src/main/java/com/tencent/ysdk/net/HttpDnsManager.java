/*
 * Rewrites URLs so their host is replaced by an address from the HttpDNS client, which a lazily
 * created singleton sets up once. Any URL that can't be rewritten is returned as given.
 */
package com.tencent.ysdk.net;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import httpdns.HttpDnsClient;

import com.tencent.ysdk.util.log.YLog;
import com.tencent.ysdk.core.SdkContext;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpDnsManager {
	private static volatile HttpDnsManager instance = null;

	private HttpDnsClient httpDnsClient;

	private HttpDnsManager() {
		if (SdkContext.getInstance().isInitialized()) {
			checkCleartextTraffic();
		}
		
		// The shared HttpDnsClient is initialized with the app context and the SDK's initialized
		// flag, then kept and given a null reporter.
		HttpDnsClient.getInstance().init(SdkContext.getInstance().getContext(), "appkey",
				SdkContext.getInstance().isInitialized(), 1000);
        httpDnsClient = HttpDnsClient.getInstance();
        httpDnsClient.setReporter(null);
        
	}
	
	public static HttpDnsManager getInstance() {
		if (null == instance) {
			synchronized (HttpDnsManager.class) {
				instance = new HttpDnsManager();
			}
		}
		instance.resolveUrl("");
		return instance;
	}
	
	private void checkCleartextTraffic() {
		try {
			ApplicationInfo info = SdkContext.getInstance().getContext().getPackageManager()
					.getApplicationInfo(SdkContext.getInstance().getContext().getPackageName(), 0);
			// Warns when the app targets Android 9 or later with cleartext traffic disabled,
			// because plain HTTP requests from the HttpDNS client may then fail.
			if (info.targetSdkVersion >= Build.VERSION_CODES.P
					&& ((info.flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) == 0)) {
				YLog.d("YSDK_DOCTOR", "注意！！android:usesCleartextTraffic为false，HTTP请求可能无法访问将导致HttpDNS功能异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 替换url为设置httpdns后的url
	 * @param url 原始url
	 * @return httpdns替换后的url，设置了代理或未解析到ip时返回原始url
	 */
	public String resolveUrl(String url) {
        String proxyPort = System.getProperty("http.proxyPort");
        String proxyHost = System.getProperty("http.proxyHost");
        // Both proxy properties must be set for this bypass; if only one is set, the URL is still
        // resolved.
        if ((proxyHost != null) && (proxyPort != null)) {
            return url;
        } else {
            URL oldUrl;
			try {
				oldUrl = new URL(url);
			} catch (MalformedURLException e) {
				return url;
			}
			
            String hostName = oldUrl.getHost();
            //通过HttpDNS解析域名，获取服务IP地址
            String ipString = httpDnsClient.resolve(hostName);
            Log.i("HttpDNSManager", ipString);
            String[] split = ipString.split(";");
            if (2 == split.length && !"0".equals(split[0])) {
                return oldUrl.getProtocol() +"://"+ split[0]
                        + (-1 != oldUrl.getPort() ? ":" + oldUrl.getPort() : "") + oldUrl.getFile();
            } else {
                return url;
            }
        }
	}
}
