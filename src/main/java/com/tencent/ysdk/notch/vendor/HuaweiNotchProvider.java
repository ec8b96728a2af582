/*
 * Uses reflection on the vendor notch-size utility, loaded through the context's class loader. One
 * static method says whether a notch exists. Another returns its width and height, which
 * createNotchRect then places for the current orientation.
 */
package com.tencent.ysdk.notch.vendor;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HuaweiNotchProvider extends AbstractNotchProvider {

    /**
     * 华为刘海屏尺寸工具类
     */
    private static final String HW_NOTCH_SIZE_UTIL_CLASS = "com.huawei.android.util.HwNotchSizeUtil";

    private static final String HW_FUNCTION_GET_HEIGHT = "getNotchSize";
    private static final String HW_FUNCTION_IS_HAVEFRINGE = "hasNotchInScreen";

    /**
     * 获取华为刘海屏尺寸
     * <p>
     * Array，[0]:刘海宽度,[1]:刘海高度
     */
    private int[] getHuaweiNotchSize(Context context) throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        ClassLoader cl = context.getClassLoader();
        Class HwNotchSizeUtil = cl.loadClass(HW_NOTCH_SIZE_UTIL_CLASS);
        Method get = HwNotchSizeUtil.getMethod(HW_FUNCTION_GET_HEIGHT);
        // The method is static, so invoke ignores the Class object passed as the receiver.
        return (int[]) get.invoke(HwNotchSizeUtil);
    }

    @Override
    protected Rect getNotchRect(Context ctx) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        int notchSize[] = getHuaweiNotchSize(ctx);
        // A null array gives a zero-size rect that still counts as notched. An array with fewer
        // than two entries throws, and the base class treats that as no notch.
        if (notchSize == null) {
            return createNotchRect(ctx, 0, 0);
        }
        return createNotchRect(ctx, notchSize[0], notchSize[1]);
    }

    @Override
    protected boolean hasNotch(Context ctx) throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        ClassLoader cl = ctx.getClassLoader();
        Class HwNotchSizeUtil = cl.loadClass(HW_NOTCH_SIZE_UTIL_CLASS);
        Method get = HwNotchSizeUtil.getMethod(HW_FUNCTION_IS_HAVEFRINGE);
        return (boolean) get.invoke(HwNotchSizeUtil);
    }
}
