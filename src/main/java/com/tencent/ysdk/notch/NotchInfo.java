/*
 * Holds whether a notch was found and its bounds; a null rect gives an unnotched info whose Rect
 * stays all zeros.
 */
package com.tencent.ysdk.notch;

import android.graphics.Rect;

public class NotchInfo {

    private boolean notched;
    private Rect rect = new Rect();

    public NotchInfo(Rect rect) {
        if (rect == null) {
            return;
        }
        notched = true;
        // The four fields are copied, so later changes to the caller's Rect do not alter this
        // info.
        this.rect.left = rect.left;
        this.rect.top = rect.top;
        this.rect.right = rect.right;
        this.rect.bottom = rect.bottom;
    }

    public NotchInfo() {
    }

    /**
     * 根据 rect 拿到刘海的区域
     *
     * @return 刘海区域 Rect
     */
    public Rect getRect() {
        return rect;
    }

    public boolean isNotched() {
        return notched;
    }
}
