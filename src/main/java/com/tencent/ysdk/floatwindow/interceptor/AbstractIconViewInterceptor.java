/*
 * Keeps a floating view's position out of the display cutout reported by a NotchProvider and
 * records the area left usable. adjustPosition checks that a provider exists, the screen is
 * notched and both arguments are present, then picks a landscape or portrait handler from the
 * screen orientation. Each handler sets bounds to the screen minus the notch width or height and
 * clamps the Point in place. shouldClampEdge returns false here, so the side-aware clamps run only
 * in subclasses that return true and only when skipClamp is false. getBounds returns the one Rect
 * that each adjustment overwrites.
 */
package com.tencent.ysdk.floatwindow.interceptor;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.notch.NotchInfo;
import com.tencent.ysdk.notch.NotchProvider;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.SdkContext;

/**
 * 根据刘海区域修正悬浮球位置
 */
public abstract class AbstractIconViewInterceptor implements IconViewInterceptor {

    private SdkContext sdkContext;

    /**
     * Reused across calls; callers of getBounds hold this same instance, which changes on the next
     * adjustment.
     */
    private Rect bounds = new Rect();

    public AbstractIconViewInterceptor(@NonNull SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    /**
     * Reads the screen size from the activity on each call, so the result follows the current
     * rotation.
     */
    private void positionIconView(View view, int orientation, NotchInfo notchInfo, Point point, boolean skipClamp) {
        Rect rect = notchInfo.getRect();

        int screenWidth = DisplayUtil.getScreenWidth(sdkContext.getActivity());
        int screenHeight = DisplayUtil.getScreenHeight(sdkContext.getActivity());
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            positionHorizontal(screenWidth, screenHeight, rect, view, point, skipClamp);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            positionVertical(screenWidth, screenHeight, rect, view, point, skipClamp);
        }
    }

    private void positionHorizontal(int screenWidth, int screenHeight, Rect rect, View view, Point point, boolean skipClamp) {
        // 横屏处理
        int notchWidth = rect.right - rect.left;
        // The right bound loses the notch width whichever side the notch is on.
        int boundsRight = screenWidth - notchWidth;
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = boundsRight;
        bounds.bottom = screenHeight;

        if (shouldClampEdge() && !skipClamp) {
            // 刘海在左侧
            if (rect.left == 0) {
                clampNotchX(screenWidth, rect, view, point, notchWidth);
            } else {
                clampLeftX(rect, view, point);
            }
        } else {
            // Keeps a notch-width gap on both sides, whatever side the notch is on.
            clampX(screenWidth, view, point, notchWidth);
        }
    }

    private void positionVertical(int screenWidth, int screenHeight, Rect rect, View view, Point point, boolean skipClamp) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = screenWidth;
        int notchHeight = rect.bottom - rect.top;
        int boundsBottom = screenHeight - notchHeight;
        bounds.bottom = boundsBottom;

        if (shouldClampEdge() && !skipClamp) {
            // Uses the full top and bottom clamp only when the view overlaps the notch
            // horizontally; otherwise it only keeps the view above the bottom edge.
            if (isOverlapX(point, rect, view)) {
                clampY(screenHeight, view, point, notchHeight);
            } else {
                if (point.y > screenHeight - view.getHeight()) {
                    point.y = screenHeight - view.getHeight();
                }
            }
        } else {
            clampY(screenHeight, view, point, notchHeight);
        }
    }

    private boolean isOverlapX(Point point, Rect rect, View view) {
        // Uses the measured width, while the other checks use the laid-out width and height.
        return point.x > (rect.left - view.getMeasuredWidth()) && point.x < rect.right;
    }

    private boolean isOverlapY(Point point, Rect rect, View view) {
        // True when the view's vertical span meets the notch: a notch from 0 to 80 and view height
        // 150 match y strictly between −150 and 80.
        return point.y > (rect.top - view.getHeight()) && point.y < rect.bottom;
    }

    private void clampX(int screenWidth, View view, Point point, int notchWidth) {
        // Example: screen 2400, notch 80, view 150 keeps x in 80 to 2170.
        if (point.x <= notchWidth) {
            point.x = notchWidth;
        } else {
            int border = screenWidth - notchWidth;
            if (point.x > (border - view.getWidth())) {
                point.x = border - view.getWidth();
            }
        }
    }

    /**
     * Left notch: a view level with it keeps x from notchWidth up to screenWidth minus its width;
     * otherwise only the right edge is enforced.
     */
    private void clampNotchX(int screenWidth, Rect rect, View view, Point point, int border) {
        if (isOverlapY(point, rect, view)) {
            if (point.x < border) {
                point.x = border;
            } else if (point.x > (screenWidth - view.getWidth())) {
                point.x = screenWidth - view.getWidth();
            }
        } else {
            if (point.x > (screenWidth - view.getWidth())) {
                point.x = screenWidth - view.getWidth();
            }
        }
    }

    /**
     * Notch not at the left: a view level with it must end before rect.left, so rect.left 2320 and
     * width 150 give x at most 2170. In both cases x is raised to at least the view's width.
     */
    private void clampLeftX(Rect rect, View view, Point point) {
        if (isOverlapY(point, rect, view)) {
            if (point.x > (rect.left - view.getWidth())) {
                point.x = rect.left - view.getWidth();
            } else if (point.x <= (view.getWidth())) {
                point.x = view.getWidth();
            }
        } else {
            if (point.x <= (view.getWidth())) {
                point.x = view.getWidth();
            }
        }
    }

    private void clampY(int screenHeight, View view, Point point, int notchHeight) {
        // The top gap uses the notch height even when the notch is not at the top.
        if (point.y <= notchHeight) {
            point.y = notchHeight;
        } else if (point.y > (screenHeight - view.getHeight())) {
            point.y = screenHeight - view.getHeight();
        }
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public boolean adjustPosition(View target, Point location, boolean skipClamp) {
        NotchProvider provider = getNotchProvider();
        if (provider == null) {
            Logger.debug("AbstractIconViewInterceptor", "iNotch null");
            return false;
        }
        NotchInfo notchInfo = provider.getNotchInfo(sdkContext.getActivity());
        if (!notchInfo.isNotched()) {
            return false;
        }
        if (target == null) {
            Logger.debug("AbstractIconViewInterceptor", "target null");
            return false;
        }
        if (location == null) {
            Logger.debug("AbstractIconViewInterceptor", "location null");
            return false;
        }
        int orientation = DeviceInfo.getScreenOrientation(sdkContext.getActivity());
        positionIconView(target, orientation, notchInfo, location, skipClamp);
        return true;
    }

    /**
     * 获取实现类
     *
     * @return Provider
     */
    protected abstract NotchProvider getNotchProvider();

    /**
     * Subclasses return true to use the side-aware clamps; skipClamp still forces the plain clamp.
     */
    protected boolean shouldClampEdge() {
        return false;
    }
}
