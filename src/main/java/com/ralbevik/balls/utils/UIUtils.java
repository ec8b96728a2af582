package com.ralbevik.balls.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {
    public static int dipToPx(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncates; for example, 1080 px at density 2.75 gives 392 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }
}
