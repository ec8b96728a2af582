package com.tencent.ysdk.core.util.common;

import java.nio.charset.StandardCharsets;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The UTF-8 bytes of a request body; null gives an empty body.
     */
    public static byte[] encode(String str) {
        if (str == null) {
            return new byte[0];
        }
        return str.getBytes(StandardCharsets.UTF_8);
    }
}
