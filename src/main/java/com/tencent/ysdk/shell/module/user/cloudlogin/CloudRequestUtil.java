package com.tencent.ysdk.shell.module.user.cloudlogin;

import com.tencent.ysdk.core.config.SwitchConfig;

import java.util.ArrayList;
import java.util.List;

public class CloudRequestUtil {
    /**
     * Folds the timestamp's digits, most significant first, as hash * 33 + term. The mask keeps
     * the result non-negative after overflow. A timestamp of 0 or less gives no digits and yields
     * 5381.
     */
    public static int computeGToken(long timestamp) {
        List digits = new ArrayList();
        long remaining = timestamp;
        while (remaining > 0) {
            digits.add(0, Short.valueOf((short) (remaining % 10)));
            remaining /= 10;
        }
        int hash = 5381;//hash
        for (int index = 0; index < digits.size(); index++) {
            hash += (hash << 5) + (((Short) digits.get(index)).shortValue() - 48);
        }
        return hash & Integer.MAX_VALUE;
    }

    public static String buildCmdUrl(String command) {
        // A single clock reading feeds both query values, so the token always matches the
        // timestamp sent. The host comes from the SDK ini, with the fixed address as default.
        long currentTimeMillis = System.currentTimeMillis();
        return String.format(SwitchConfig.getStringConfig("YSDK_CLOUD_URL", "https://ysdk.qq.com") + "/cmd/%s?timestamp=%d&g_token=%d", command, Long.valueOf(currentTimeMillis), Integer.valueOf(computeGToken(currentTimeMillis)));
    }
}
