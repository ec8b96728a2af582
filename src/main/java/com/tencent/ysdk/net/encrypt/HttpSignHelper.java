package com.tencent.ysdk.net.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The "sig" of a request: the lower-case hex SHA-256 of timestamp, app id, open id and SDK
 * version joined with "|", so the server can check that the common parameters belong together.
 */
public final class HttpSignHelper {

    private HttpSignHelper() {
    }

    public static String sign(String timestamp, String appId, String openId, String sdkVersion) throws Exception {
        String joined = timestamp + "|" + appId + "|" + (openId == null ? "" : openId) + "|" + sdkVersion;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(joined.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
