/*
 * Supplies notch data from the Android P provider and turns on notch-side clamping, so
 * adjustPosition limits the icon by where the notch sits rather than by fixed margins.
 */
package com.tencent.ysdk.floatwindow.interceptor;

import androidx.annotation.NonNull;

import com.tencent.ysdk.notch.NotchManager;
import com.tencent.ysdk.notch.NotchProvider;
import com.tencent.ysdk.core.SdkContext;

/**
 * 严格
 */
public class StrictIconViewInterceptor extends AbstractIconViewInterceptor {

    public StrictIconViewInterceptor(@NonNull SdkContext sdkContext) {
        super(sdkContext);
    }

    @Override
    protected NotchProvider getNotchProvider() {
        return NotchManager.getAndroidPProvider();
    }

    @Override
    protected boolean shouldClampEdge() {
        // Has no effect on calls where adjustPosition gets skipClamp true.
        return true;
    }
}
