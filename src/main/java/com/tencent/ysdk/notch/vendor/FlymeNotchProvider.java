/*
 * Detects a notch from a static flag on a Flyme system class. It sizes the notch from the fringe
 * dimensions in the platform resources and positions it through createNotchRect.
 */
package com.tencent.ysdk.notch.vendor;

import android.content.Context;
import android.graphics.Rect;

import java.lang.reflect.Field;

public class FlymeNotchProvider extends AbstractNotchProvider {

    private int getFringeWidth(Context context) {
        int fringe_width = 0;
        // getIdentifier returns 0 when the resource is absent, which leaves the width at 0.
        // getFringeHeight handles a missing height the same way.
        int resourceId = context.getResources().getIdentifier("fringe_width", "dimen", "android");
        if (resourceId > 0) {
            fringe_width = context.getResources().getDimensionPixelSize(resourceId);
        }
        return fringe_width;
    }

    private int getFringeHeight(Context context) {
        int fringet_height = 0;
        int resourceId = context.getResources().getIdentifier("fringe_height", "dimen", "android");
        if (resourceId > 0) {
            fringet_height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return fringet_height;
    }

    @Override
    protected Rect getNotchRect(Context ctx) {
        return createNotchRect(ctx, getFringeWidth(ctx), getFringeHeight(ctx));
    }

    @Override
    protected boolean hasNotch(Context ctx) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        final String FLYME_FRINGE_FEATURE_CLASS = "flyme.config.FlymeFeature";
        final String FLYME_NOTCH_FIELD_NAME = "IS_FRINGE_DEVICE";

        // The field is static, so it is read with a null instance. On devices without this class
        // the lookup throws, and the base getNotchInfo reports no notch.
        Class cls = Class.forName(FLYME_FRINGE_FEATURE_CLASS);
        Field isFringeDeviceField = cls.getDeclaredField(FLYME_NOTCH_FIELD_NAME);
        return (boolean) isFringeDeviceField.get(null);
    }
}
