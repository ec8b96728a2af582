/*
 * Detects a notch through a vendor system feature flag. It reads the notch bounds from a system
 * property through reflection on the hidden SystemProperties class. The property text is split
 * into two corner points and mapped to a Rect, with x and y swapped between landscape and
 * portrait.
 */
package com.tencent.ysdk.notch.vendor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;

import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.framework.common.util.ParseUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OppoNotchProvider extends AbstractNotchProvider {

    /**
     * oppo 刘海区域的系统属性名，格式为 "左,上:右,下"
     */
    private final static String OPPO_NOTCH_PROPERTY = "ro.oppo.screen.heteromorphism";

    private static String getHeteromorphismProperty() throws ClassNotFoundException, NoSuchMethodException, InstantiationException,
            IllegalAccessException, InvocationTargetException {
        Class<?> cls = Class.forName("android.os.SystemProperties");
        Method get = cls.getMethod("get", new Class<?>[]{String.class});
        return (String) get.invoke(null, new Object[]{OPPO_NOTCH_PROPERTY});
    }

    @Override
    protected Rect getNotchRect(Context ctx) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
        final String oppoNotchProperty = getHeteromorphismProperty();
        if (!TextUtils.isEmpty(oppoNotchProperty)) {
            // A value missing the ":" or "," separators makes an array index throw. The base class
            // catches this and reports no notch.
            String[] notchArray = oppoNotchProperty.split(":");
            String[] leftPoint = notchArray[0].split(",");
            String[] rightPoint = notchArray[1].split(",");
            Rect rect = new Rect();
            int orientation = DeviceInfo.getScreenOrientation(ctx);
            // Landscape uses the numbers in order, so "100,0:300,80" gives left 100, top 0, right
            // 300, bottom 80; a number that cannot be parsed becomes 0.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rect.left = ParseUtil.parseIntOrDefault(leftPoint[0], 0);
                rect.top = ParseUtil.parseIntOrDefault(leftPoint[1], 0);
                rect.right = ParseUtil.parseIntOrDefault(rightPoint[0], 0);
                rect.bottom = ParseUtil.parseIntOrDefault(rightPoint[1], 0);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait swaps each pair, so the same "100,0:300,80" gives left 0, top 100,
                // right 80, bottom 300. Any other orientation returns an all-zero rect.
                rect.left = ParseUtil.parseIntOrDefault(leftPoint[1], 0);
                rect.top = ParseUtil.parseIntOrDefault(leftPoint[0], 0);
                rect.right = ParseUtil.parseIntOrDefault(rightPoint[1], 0);
                rect.bottom = ParseUtil.parseIntOrDefault(rightPoint[0], 0);
            }
            return rect;
        }
        // An empty or null property returns null, which NotchInfo turns into an unnotched info.
        return null;
    }

    @Override
    protected boolean hasNotch(Context context) throws Exception {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
