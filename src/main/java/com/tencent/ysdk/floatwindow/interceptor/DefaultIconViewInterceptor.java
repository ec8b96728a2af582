/*
 * Feeds AbstractIconViewInterceptor the NotchManager provider and keeps the plain clamp, because
 * shouldClampEdge is not overridden.
 */
package com.tencent.ysdk.floatwindow.interceptor;

import androidx.annotation.NonNull;

import com.tencent.ysdk.notch.NotchManager;
import com.tencent.ysdk.notch.NotchProvider;
import com.tencent.ysdk.core.SdkContext;

public class DefaultIconViewInterceptor extends AbstractIconViewInterceptor {

    public DefaultIconViewInterceptor(@NonNull SdkContext sdkContext) {
        super(sdkContext);
    }

    @Override
    protected NotchProvider getNotchProvider() {
        return NotchManager.getProvider();
    }
}
