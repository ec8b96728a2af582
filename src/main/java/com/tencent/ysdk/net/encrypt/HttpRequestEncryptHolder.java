package com.tencent.ysdk.net.encrypt;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.crypto.CryptoEngine;
import com.tencent.ysdk.crypto.KeyProvider;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts the device fields of a request into "sf" under the key set "sk=default": the key is
 * KeyProvider's key of "default:" + the request's timestamp, the cipher CryptoEngine's (URL-safe
 * Base64 of IV and AES/CBC text). The server derives the same key from the timestamp it gets.
 */
public class HttpRequestEncryptHolder {

    public static final String KEY_SET = "default";

    private static volatile HttpRequestEncryptHolder instance;

    private HttpRequestEncryptHolder() {
    }

    public static HttpRequestEncryptHolder getInstance() {
        if (instance == null) {
            synchronized (HttpRequestEncryptHolder.class) {
                if (instance == null) {
                    instance = new HttpRequestEncryptHolder();
                }
            }
        }
        return instance;
    }

    /**
     * @return the encrypted text, or "" when encryption fails (the request then carries no device
     * fields)
     */
    public String encrypt(String timestamp, String plain) {
        try {
            CryptoEngine engine = new CryptoEngine(KeyProvider.generateKey(KEY_SET + ":" + timestamp));
            return engine.encrypt(plain.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.error("YSDK_REQUEST", e);
            return "";
        }
    }
}
