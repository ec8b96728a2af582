/*
 * Hands out TLS sockets from a delegate chosen once per instance: an SSLContext whose only trust
 * manager is CertTrustManager's instance, or the platform's default HTTPS factory when that
 * instance is null or the context cannot be set up. Every SSLSocketFactory method forwards
 * unchanged to the delegate, so cipher suites and socket creation are exactly the delegate's.
 */
package com.tencent.ysdk.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TLS sockets for a connection whose URL may hold an IP in place of the host name: the server is
 * checked with CertTrustManager (the system trust store when it cannot be built).
 */
public class PinnedSslSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public PinnedSslSocketFactory(HttpsURLConnection connection) {
        this.delegate = createDelegate();
    }

    private static SSLSocketFactory createDelegate() {
        CertTrustManager trustManager = CertTrustManager.getInstance();
        if (trustManager != null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered; a null SecureRandom
                // leaves the platform's default source.
                context.init(null, new TrustManager[] {trustManager}, null);
                return context.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after a null trust manager or a failed setup, so the factory then trusts the
        // system store.
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Wraps an already connected socket in TLS; autoClose decides whether closing the TLS
        // socket also closes s.
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
