/*
 * Reads typed values from ConfigStore by key, each with a default supplied by the caller.
 */
package com.tencent.ysdk.core.config;

import com.tencent.ysdk.util.log.YLog;

public  class SwitchConfig {

    public static boolean getSwitch(String key, boolean defaultSwichtValue) {
        boolean result = defaultSwichtValue;
        // If the store throws, result keeps the default and the key is logged so its ysdkconf.ini
        // entry can be checked.
        try {
            result = ConfigStore.getInstance().getBoolean(key, defaultSwichtValue);
        } catch (Exception e) {
            YLog.error("get SwitchKey Error");
            YLog.d("YSDK_DOCTOR", "检查配置ysdkconf.ini文件中 Key ："+key+"的配置是否正常");
        }
        return result;
    }
    public static int getIntConfig(String key, int defaultSwichtValue) {
        // Unlike getSwitch, exceptions from the store propagate to the caller here.
        return ConfigStore.getInstance().getInt(key, defaultSwichtValue);
    }
    public static String getStringConfig(String key, String defaultSwichtValue) {
        return ConfigStore.getInstance().getString(key, defaultSwichtValue);
    }
}
