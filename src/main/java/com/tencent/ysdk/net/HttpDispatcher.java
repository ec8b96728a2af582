package com.tencent.ysdk.net;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.util.common.StringUtils;

/**
 * Sends ApiRequests off the main thread. The URL is the request's getApiName(); https goes
 * through HttpsConnection, naming the configured server host when the URL holds an IP from
 * HttpDnsManager, http through HttpConnection with that host in its Host header. The request's
 * callback gets the outcome on the sending thread.
 */
public class HttpDispatcher {

    private static volatile HttpDispatcher instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "YSDK_HTTP_" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpDispatcher() {
    }

    public static HttpDispatcher getInstance() {
        if (instance == null) {
            synchronized (HttpDispatcher.class) {
                if (instance == null) {
                    instance = new HttpDispatcher();
                }
            }
        }
        return instance;
    }

    public void send(final ApiRequest request) {
        if (request == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private void perform(ApiRequest request) {
        ConnectionListener listener = request.callback;
        if (listener == null) {
            return;
        }
        request.startTime = System.currentTimeMillis();
        String url;
        try {
            url = request.getApiName();
        } catch (Exception e) {
            Logger.error("YSDK_REQUEST", e);
            listener.onFailure(0, e.toString());
            return;
        }
        if (StringUtils.isEmpty(url)) {
            listener.onFailure(0, "request url is empty");
            return;
        }
        HttpConnectionBase connection;
        try {
            URL target = new URL(url);
            Logger.debug("YSDK_REQUEST", "send " + target.getProtocol() + "://" + target.getAuthority() + target.getPath());
            if ("https".equalsIgnoreCase(target.getProtocol())) {
                String host = target.getHost();
                if (isIpLiteral(host)) {
                    // the configured server URL without its scheme: keep the host and port only
                    host = request.getOriginHostName().split("/")[0];
                }
                connection = new HttpsConnection(url, host);
            } else {
                connection = new HttpConnection(url);
                // the URL's host was replaced by an address: the server still sees its own name
                String origin = request.getOriginHostName().split("/")[0];
                if (isIpLiteral(target.getHost()) && !origin.isEmpty() && !origin.equals(target.getAuthority())
                        && connection.getConnection() != null) {
                    connection.getConnection().setRequestProperty("Host", origin);
                }
            }
        } catch (Exception e) {
            listener.onFailure(0, e.toString());
            return;
        }
        if (connection.getConnection() != null) {
            request.configureConnection(connection.getConnection());
        }
        connection.request(request.requestBody, listener);
    }

    private static boolean isIpLiteral(String host) {
        return host.indexOf(':') >= 0 || host.matches("[0-9.]+");
    }
}
