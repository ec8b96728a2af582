package com.tencent.ysdk.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TLS sockets for a connection whose URL may hold an IP in place of the host name: the server is
 * checked with CertTrustManager (the system trust store when it cannot be built), and the name
 * the handshake asks for (SNI) is the connection's Host header, so the server presents the
 * certificate of the original host.
 */
public class PinnedSslSocketFactory extends SSLSocketFactory {

    private final HttpsURLConnection connection;
    private final SSLSocketFactory delegate;

    public PinnedSslSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
        this.delegate = createDelegate();
    }

    private static SSLSocketFactory createDelegate() {
        CertTrustManager trustManager = CertTrustManager.getInstance();
        if (trustManager != null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] {trustManager}, null);
                return context.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    private Socket withServerName(Socket socket) {
        String host;
        try {
            host = connection.getRequestProperty("Host");
        } catch (IllegalStateException e) {
            // headers can no longer be read once connected: the handshake keeps its own name
            return socket;
        }
        if (host != null && host.length() > 0 && socket instanceof SSLSocket) {
            int colon = host.indexOf(':');
            String name = colon >= 0 ? host.substring(0, colon) : host;
            try {
                SSLSocket sslSocket = (SSLSocket) socket;
                SSLParameters parameters = sslSocket.getSSLParameters();
                parameters.setServerNames(Collections.singletonList(new SNIHostName(name)));
                sslSocket.setSSLParameters(parameters);
            } catch (IllegalArgumentException e) {
                // not a valid host name (an IP literal): the handshake goes without SNI
            }
        }
        return socket;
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
        return withServerName(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return withServerName(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return withServerName(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return withServerName(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return withServerName(delegate.createSocket(address, port, localAddress, localPort));
    }
}
