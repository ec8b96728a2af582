/*
 * Builds the touch strategy with the SDK's context and two notch rules, strict before default;
 * since only the first rule that adjusts a point applies, the strict rule wins wherever both would
 * match.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.floatwindow.interceptor.DefaultIconViewInterceptor;
import com.tencent.ysdk.floatwindow.interceptor.StrictIconViewInterceptor;

public class IconTouchStrategyFactory {
	public static IconDragger create(SdkContext sdkContext, IconDragger.TouchCallback callback) {
		IconTouchStrategy dragger = new IconTouchStrategy(sdkContext.getContext(), callback);
		StrictIconViewInterceptor strict = new StrictIconViewInterceptor(sdkContext);
		DefaultIconViewInterceptor defaults = new DefaultIconViewInterceptor(sdkContext);
		dragger.addNotchRule(strict);
		dragger.addNotchRule(defaults);
		return dragger;
	}
}
