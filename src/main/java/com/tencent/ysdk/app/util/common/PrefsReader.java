package com.tencent.ysdk.app.util.common;

import com.tencent.ysdk.msgbox.ObjectStorage;

/**
 * Small persistent values, kept in SharedPreferences through ObjectStorage, so a value comes back
 * with the type it was put in.
 */
public final class PrefsReader {

    private PrefsReader() {
    }

    /**
     * The stored value, or defaultValue when the key holds nothing readable.
     */
    public static Object get(String key, Object defaultValue) {
        Object value = ObjectStorage.getObject(key);
        return value == null ? defaultValue : value;
    }

    public static void put(String key, Object value) {
        ObjectStorage.putObject(key, value);
    }
}
