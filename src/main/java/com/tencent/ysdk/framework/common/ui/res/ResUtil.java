package com.tencent.ysdk.framework.common.ui.res;

import android.content.Context;

import com.tencent.ysdk.core.SdkContext;

/**
 * Resource ids looked up by name in the app's package; 0 when there is no such resource.
 */
public final class ResUtil {

    private ResUtil() {
    }

    public static int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    private static int getIdentifier(String name, String type) {
        Context context = SdkContext.getInstance().getValidContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
