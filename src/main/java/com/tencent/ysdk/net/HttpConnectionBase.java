package com.tencent.ysdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP exchange over the connection a subclass opens: GET, or POST when there is a body. A
 * response up to status 300 goes to onSuccess with the status and the body, a later status to
 * onFailure with the status and the body; a connection that cannot be opened or an I/O error goes
 * to onFailure with status 0.
 */
public abstract class HttpConnectionBase {

    protected static final int CONNECT_TIMEOUT = 15000;
    protected static final int READ_TIMEOUT = 15000;

    protected abstract HttpURLConnection getConnection();

    public void request(byte[] body, ConnectionListener listener) {
        HttpURLConnection connection = getConnection();
        if (connection == null) {
            listener.onFailure(0, "connection not opened");
            return;
        }
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int statusCode = connection.getResponseCode();
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (statusCode > 300) {
                listener.onFailure(statusCode, readBody(in));
            } else {
                listener.onSuccess(statusCode, readBody(in));
            }
        } catch (IOException e) {
            listener.onFailure(0, e.toString());
        } finally {
            connection.disconnect();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
