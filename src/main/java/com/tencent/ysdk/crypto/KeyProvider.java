package com.tencent.ysdk.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Derives a fixed AES-128 key from a seed such as the device's ANDROID_ID: the first 16 bytes of
 * the seed's SHA-256, so one seed always gives the same key.
 */
public final class KeyProvider {

    public static final int KEY_LENGTH = 16;

    private KeyProvider() {
    }

    public static byte[] generateKey(String seed) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((seed == null ? "" : seed).getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(digest, KEY_LENGTH);
    }
}
