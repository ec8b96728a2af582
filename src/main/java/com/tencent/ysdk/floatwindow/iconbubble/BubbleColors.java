/*
 * Holds the shared color constants parsed once from hex strings: the shadow stroke, the bubble
 * fill and the message text.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class BubbleColors {
	@ColorInt public static final int SHADOW_COLOR = Color.parseColor("#26000000");
	@ColorInt public static final int FILL_COLOR = Color.parseColor("#e6ffffff");
	@ColorInt public static final int TEXT_COLOR = Color.parseColor("#d9000000");
}
