/*
 * Draws the current activity's decor view into a new ARGB_8888 bitmap of the view's size; returns
 * null when no activity is current.
 */
package com.tencent.ysdk.share.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.ysdk.core.SdkContext;

/**
 * The current activity's window content drawn into a bitmap; null with no current activity.
 */
public class WindowScreenCapture extends ScreenCapture {

    @Override
    public Bitmap capture() {
        Activity activity = SdkContext.getInstance().getActivity();
        if (activity == null) {
            return null;
        }
        View content = activity.getWindow().getDecorView();
        // Needs a laid-out window: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        return bitmap;
    }
}
