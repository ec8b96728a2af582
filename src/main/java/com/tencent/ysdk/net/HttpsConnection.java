/*
 * HTTPS connection that uses a PinnedSslSocketFactory and checks the certificate against a host
 * passed separately from the URL, so the URL may name a different address, such as an IP. Setup
 * errors are printed, and getConnection returns null if opening failed.
 */
package com.tencent.ysdk.net;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HTTPS协议连接，证书按传入的host校验
 * 
 * 
 */
public class HttpsConnection extends HttpConnectionBase {
	
    private HttpsURLConnection connection = null;
	
	public HttpsConnection(String httpUrl, final String host){
		
		try {
			CertTrustManager.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			connection = (HttpsURLConnection) new URL(httpUrl).openConnection();
			
			connection.setSSLSocketFactory(new PinnedSslSocketFactory(connection));

			connection.setRequestProperty("Host", host);
		    connection.setHostnameVerifier(new HostnameVerifier() {
		    	 
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// This checks against host and ignores the hostname the connection reports.
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
				}
		    });
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected HttpURLConnection getConnection() {
		return connection;
	}

}
