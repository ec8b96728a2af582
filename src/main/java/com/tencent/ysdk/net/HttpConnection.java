/*
 * Plain HTTP connection holder: the constructor opens an HttpURLConnection for the URL, and if
 * that fails the error is printed and getConnection returns null.
 */
package com.tencent.ysdk.net;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP协议连接
 * 
 * 
 */
public class HttpConnection extends HttpConnectionBase{
	
    private HttpURLConnection connection = null;
	
	public HttpConnection(String httpUrl){

		
		try {
			connection = (HttpURLConnection) new URL(httpUrl).openConnection();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected HttpURLConnection getConnection() {
		return connection;
	}

}
