/*
 * Enumerates the detected connection kinds, each with a fixed code, and turns that code into a
 * short lowercase label through a static table, caching the label on the constant after its first
 * lookup.
 */
package com.tencent.ysdk.device;

import android.text.TextUtils;
import android.util.SparseArray;

public enum NetworkType {
    UN_DETECT(0),
    WIFI(1),
    CMWAP(2),
    CMNET(3),
    UNIWAP(4),
    UNINET(5),
    WAP3G(6),
    NET3G(7),
    CTWAP(8),
    CTNET(9),
    UNKNOWN(10),
    UNKNOW_WAP(11),
    NO_NETWORK(12),
    WAP4G(13),
    NET4G(14);
    
    /**
     * Keyed by each constant's code; code 0 has no entry, so UN_DETECT falls back to the default
     * label.
     */
    private static SparseArray<String> typeNames = new SparseArray<>();
    private String cachedName = "";
    private int value = 0;
    
    static {
        typeNames.put(1, "wifi");
        typeNames.put(2, "cmwap");
        typeNames.put(3, "cmnet");
        typeNames.put(4, "uniwap");
        typeNames.put(5, "uninet");
        typeNames.put(6, "3gwap");
        typeNames.put(7, "3gnet");
        typeNames.put(8, "ctwap");
        typeNames.put(9, "ctnet");
        typeNames.put(10, "unknow");
        typeNames.put(11, "wap");
        typeNames.put(12, "net");
        typeNames.put(13, "4gwap");
        typeNames.put(14, "4gnet");
    }
    
    private NetworkType(int value) {
        this.value = value;
    }
    
    public String getName() {
        if (!TextUtils.isEmpty(this.cachedName)) {
            return this.cachedName;
        }
        // An absent code gives "unknow", the same label UNKNOWN maps to; the cache is only a
        // shortcut, since each lookup yields the same string.
        this.cachedName = typeNames.get(this.value, "unknow");
        return this.cachedName;
    }
}
