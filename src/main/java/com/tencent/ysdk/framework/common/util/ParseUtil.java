package com.tencent.ysdk.framework.common.util;

public final class ParseUtil {

    private ParseUtil() {
    }

    /**
     * The decimal int in value, or defaultValue when value is null or not a number.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
