/*
 * Picks a notch provider from the device ROM checks and hands out one lazily created instance per
 * provider class. Instances live in a static map keyed by class name, so repeated calls return the
 * same object along with any NotchInfo it has already stored. getProvider tests the ROM checks in
 * a fixed order. getAndroidPProvider is a separate entry point that getProvider never returns.
 */
package com.tencent.ysdk.notch;

import com.tencent.ysdk.device.RomDetector;
import com.tencent.ysdk.notch.vendor.AndroidPNotchProvider;
import com.tencent.ysdk.notch.vendor.DefaultNotchProvider;
import com.tencent.ysdk.notch.vendor.FlymeNotchProvider;
import com.tencent.ysdk.notch.vendor.HuaweiNotchProvider;
import com.tencent.ysdk.notch.vendor.OppoNotchProvider;
import com.tencent.ysdk.notch.vendor.VivoNotchProvider;

import java.util.HashMap;
import java.util.Map;

public class NotchManager {

    /**
     * Keyed by provider class name and never cleared, so a stored provider is reused by every
     * later lookup for that key.
     */
    private static Map<String, NotchProvider> providerCache = new HashMap<String, NotchProvider>();

    private final static String huaweiProviderName = HuaweiNotchProvider.class.getName();
    private final static String flymeProviderName = FlymeNotchProvider.class.getName();
    private final static String oppoProviderName = OppoNotchProvider.class.getName();
    private final static String vivoProviderName = VivoNotchProvider.class.getName();
    /**
     * fallbackProviderName and defaultProviderName hold the same class name, so the Xiaomi branch
     * and the final else branch share one cached DefaultNotchProvider.
     */
    private final static String fallbackProviderName = DefaultNotchProvider.class.getName();
    private final static String defaultProviderName = DefaultNotchProvider.class.getName();
    private final static String androidPProviderName = AndroidPNotchProvider.class.getName();

    /**
     * Returns the cached AndroidPNotchProvider, or creates and stores one on the first call;
     * reusing the instance also reuses any result it keeps.
     */
    public static NotchProvider getAndroidPProvider() {
        if (providerCache.containsKey(androidPProviderName)) {
            return providerCache.get(androidPProviderName);
        } else {
            NotchProvider provider = new AndroidPNotchProvider();
            providerCache.put(androidPProviderName, provider);
            return provider;
        }
    }

    /**
     * 根据不同厂商，获取不同的Notch Provider
     */
    public static NotchProvider getProvider() {
        // The checks run in order and the first match wins, so a ROM matching several checks gets
        // the earlier provider. Xiaomi ROMs get the fallback, which is the DefaultNotchProvider.
        NotchProvider notchProvider = null;
        if (RomDetector.isHuawei()) {
            notchProvider = getHuaweiProvider();
        } else if (RomDetector.isMeizu()) {
            notchProvider = getFlymeProvider();
        } else if (RomDetector.isOPPO()) {
            notchProvider = getOppoProvider();
        } else if (RomDetector.isVivo()) {
            notchProvider = getVivoProvider();
        } else if (RomDetector.isXiaomi()) {
            notchProvider = getFallbackProvider();
        } else {
            // 其他情况返回空 并且优先从缓存中去拿
            if (providerCache.containsKey(defaultProviderName)) {
                return providerCache.get(defaultProviderName);
            } else {
                notchProvider = new DefaultNotchProvider();
                providerCache.put(defaultProviderName, notchProvider);
                return notchProvider;
            }

        }
        return notchProvider;
    }

    /**
     * Each private getter follows the same pattern: return the map entry for its class name,
     * otherwise construct, store and return a new instance.
     */
    private static NotchProvider getHuaweiProvider() {
        if (providerCache.containsKey(huaweiProviderName)) {
            return providerCache.get(huaweiProviderName);
        } else {
            NotchProvider provider = new HuaweiNotchProvider();
            providerCache.put(huaweiProviderName, provider);
            return provider;
        }
    }

    private static NotchProvider getFlymeProvider() {
        if (providerCache.containsKey(flymeProviderName)) {
            return providerCache.get(flymeProviderName);
        } else {
            NotchProvider provider = new FlymeNotchProvider();
            providerCache.put(flymeProviderName, provider);
            return provider;
        }
    }

    private static NotchProvider getOppoProvider() {
        if (providerCache.containsKey(oppoProviderName)) {
            return providerCache.get(oppoProviderName);
        } else {
            NotchProvider provider = new OppoNotchProvider();
            providerCache.put(oppoProviderName, provider);
            return provider;
        }
    }

    private static NotchProvider getVivoProvider() {
        if (providerCache.containsKey(vivoProviderName)) {
            return providerCache.get(vivoProviderName);
        } else {
            NotchProvider provider = new VivoNotchProvider();
            providerCache.put(vivoProviderName, provider);
            return provider;
        }
    }

    /**
     * Shares its cache key with the default branch of getProvider, so either path may return the
     * instance the other created.
     */
    private static NotchProvider getFallbackProvider() {
        if (providerCache.containsKey(fallbackProviderName)) {
            return providerCache.get(fallbackProviderName);
        } else {
            NotchProvider provider = new DefaultNotchProvider();
            providerCache.put(fallbackProviderName, provider);
            return provider;
        }
    }
}
