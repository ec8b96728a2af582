/*
 * Classifies the device's vendor from the lowercased Build.BRAND and Build.MANUFACTURER and caches
 * the answer for the process. getRomName checks five one-entry name lists in a fixed order. The
 * first list whose name appears as a substring of either value wins, and that list's first entry
 * becomes the result. If none match, the lowercased brand itself is stored. The is* predicates
 * compare getRomName with one list's first entry, so they all share that cached result.
 */
package com.tencent.ysdk.device;

import android.os.Build;
import android.text.TextUtils;

public class RomDetector {
    private static final String[] HUAWEI_NAMES;
    private static final String[] VIVO_NAMES;
    private static final String[] XIAOMI_NAMES;
    private static final String[] OPPO_NAMES;
    private static final String[] MEIZU_NAMES;
    private static String cachedRom;

    /**
     * Gives the lowercased brand, or "unknown" when the brand is empty or reading it throws;
     * getManufacturerLower has the same fallback, so containsAnyName never sees null.
     */
    private static String getBrandLower() {
        try {
            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand)) {
                return brand.toLowerCase();
            }
        }
        catch (Throwable throwable) {}
        return "unknown";
    }

    private static String getManufacturerLower() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                return manufacturer.toLowerCase();
            }
        }
        catch (Throwable throwable) {}
        return "unknown";
    }

    public static String getRomName() {
        // Cached only when non-empty. Both helpers fall back to "unknown", so after the first call
        // the stored value is never empty.
        if (!TextUtils.isEmpty(cachedRom)) {
            return cachedRom;
        }
        String brand = RomDetector.getBrandLower();
        String manufacturer = RomDetector.getManufacturerLower();
        // The order settles conflicts: a brand that matches one list and a manufacturer that
        // matches a later one resolve to the earlier list.
        if (RomDetector.containsAnyName(brand, manufacturer, HUAWEI_NAMES)) {
            cachedRom = HUAWEI_NAMES[0];
            return cachedRom;
        }
        if (RomDetector.containsAnyName(brand, manufacturer, VIVO_NAMES)) {
            cachedRom = VIVO_NAMES[0];
            return cachedRom;
        }
        if (RomDetector.containsAnyName(brand, manufacturer, XIAOMI_NAMES)) {
            cachedRom = XIAOMI_NAMES[0];
            return cachedRom;
        }
        if (RomDetector.containsAnyName(brand, manufacturer, OPPO_NAMES)) {
            cachedRom = OPPO_NAMES[0];
            return cachedRom;
        }
        if (RomDetector.containsAnyName(brand, manufacturer, MEIZU_NAMES)) {
            cachedRom = MEIZU_NAMES[0];
            return cachedRom;
        }
        cachedRom = brand;
        return cachedRom;
    }

    public static boolean isHuawei() {
        return HUAWEI_NAMES[0].equals(RomDetector.getRomName());
    }

    public static boolean isMeizu() {
        return MEIZU_NAMES[0].equals(RomDetector.getRomName());
    }

    public static boolean isOPPO() {
        return OPPO_NAMES[0].equals(RomDetector.getRomName());
    }

    /**
     * Returns true when any name is a substring of either string, so a brand such as "abc-x"
     * matches the name "abc".
     */
    private static boolean containsAnyName(String brand, String manufacturer, String ... namesLower) {
        for (String str : namesLower) {
            if (!brand.contains(str) && !manufacturer.contains(str)) continue;
            return true;
        }
        return false;
    }

    public static boolean isVivo() {
        return VIVO_NAMES[0].equals(RomDetector.getRomName());
    }

    public static boolean isXiaomi() {
        return XIAOMI_NAMES[0].equals(RomDetector.getRomName());
    }

    static {
        HUAWEI_NAMES = new String[]{"huawei"};
        VIVO_NAMES = new String[]{"vivo"};
        XIAOMI_NAMES = new String[]{"xiaomi"};
        OPPO_NAMES = new String[]{"oppo"};
        MEIZU_NAMES = new String[]{"meizu"};
    }
}
