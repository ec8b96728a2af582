/*
 * Checks for a notch through reflection on a vendor feature class. When a notch exists, its size
 * comes from fixed dp constants scaled by the display density, and createNotchRect positions it.
 */
package com.tencent.ysdk.notch.vendor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VivoNotchProvider extends AbstractNotchProvider {

    /**
     * 异形屏的高度，单位 dp
     */
    private static final int VIVO_NOTCH_HEIGHT = 27;

    /**
     * 异形屏的宽度，单位 dp
     */
    private static final int VIVO_NOTCH_WIDTH = 100;

    /**
     * 查询是否有刘海时传给 isFeatureSupport 的标志位
     */
    private static final int INT_FLAG_NOTCH_HEIGHT = 0x00000020;

    private float getDensity(Context ctx) {
        Resources resources = ctx.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.density;
    }

    /**
     * The int cast truncates the float product: with density 2.75, 27 dp gives 74.25 and so 74
     * pixels, and getNotchWidth gives 275 for 100 dp.
     */
    private int getNotchHeight(Context ctx) {
        float density = getDensity(ctx);
        return (int) (VIVO_NOTCH_HEIGHT * density);
    }

    private int getNotchWidth(Context ctx) {
        float density = getDensity(ctx);
        return (int) (VIVO_NOTCH_WIDTH * density);
    }

    @Override
    protected Rect getNotchRect(Context ctx) {
        return createNotchRect(ctx, getNotchWidth(ctx), getNotchHeight(ctx));
    }

    @Override
    protected boolean hasNotch(Context ctx) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final String FEATURE_CLASS = "android.util.FtFeature";
        ClassLoader cl = ctx.getClassLoader();
        Class FtFeature = cl.loadClass(FEATURE_CLASS);
        // isFeatureSupport is looked up with one int parameter and invoked statically with
        // INT_FLAG_NOTCH_HEIGHT. A missing class or method throws, and the base class reports no
        // notch.
        Method get = FtFeature.getMethod("isFeatureSupport", int.class);
        return (boolean) get.invoke(FtFeature, INT_FLAG_NOTCH_HEIGHT);
    }
}
