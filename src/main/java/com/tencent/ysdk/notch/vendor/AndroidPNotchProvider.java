/*
 * Reads the display cutout that Android P and later report through the decor view's window insets,
 * and wraps its first bounding rect in a NotchInfo. Only the result below P is stored. On P and
 * later, each call queries the insets again.
 */
package com.tencent.ysdk.notch.vendor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tencent.ysdk.notch.NotchInfo;
import com.tencent.ysdk.notch.NotchProvider;
import com.tencent.ysdk.core.common.log.Logger;

import java.util.List;

public class AndroidPNotchProvider implements NotchProvider {

    private NotchInfo notchInfo;

    @Nullable

    @RequiresApi(api = Build.VERSION_CODES.P)
    private NotchInfo getDisplayCutoutInfo(Context ctx) {
        // Returns null for a context that is not an Activity, or for a decor view not yet laid out
        // (width 0). getNotchInfo turns that null into an unnotched info without storing it, so a
        // later call can still succeed.
        if (!(ctx instanceof Activity)) {
            return null;
        }

        View decorView = ((Activity) ctx).getWindow().getDecorView();

        if (decorView.getWidth() == 0) {
            return null;
        }

        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return new NotchInfo();
        }

        android.view.DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return new NotchInfo();
        }

        List<Rect> rects = displayCutout.getBoundingRects();

        if (rects.isEmpty()) {
            return new NotchInfo();
        }
        // Only the first bounding rect is used when the cutout reports several.
        return new NotchInfo(rects.get(0));
    }

    @Override
    public NotchInfo getNotchInfo(Context ctx) {

        if (notchInfo != null) {
            return notchInfo;
        }

        // Below P the unnotched result is stored, so later calls return it without checking again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            notchInfo = new NotchInfo();
            return notchInfo;
        }

        try {
            NotchInfo info = getDisplayCutoutInfo(ctx);
            if (info == null) {
                return new NotchInfo();
            }
            if (!info.isNotched()) {
                return info;
            }
            return info;
        } catch (Exception e) {
            Logger.error("AndroidPNotch", e);
            return new NotchInfo();
        }
    }
}
