/*
 * Moves the floating icon's window by half its measured width or height toward an edge, by
 * animating x or y on a shared WindowManager.LayoutParams and pushing each frame through the
 * activity's window manager. An animating flag blocks new slides and resets until the end callback
 * clears it, and the position held as each slide starts is kept so clearAnimator can return the
 * window there.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.SdkContext;

/**
 * 此动画依赖FloatingIconView的LayoutParams，所以通过构造函数来绑定使用
 */
public class HideIconViewAnimator implements HideIconAnimator {
    /**
     * 动画中
     */
    private boolean animating = false;

    /**
     * 左右边悬浮位置
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Window position recorded when the latest slide starts; (0, 0) until one has started.
     */
    private Point startPosition = new Point();

    public HideIconViewAnimator(@NonNull WindowManager.LayoutParams layoutParam) {
        this.layoutParams = layoutParam;
    }

    private WindowManager getWindowManager() {
        return SdkContext.getInstance().getActivity().getWindowManager();
    }

    /**
     * Places the window at the slide's start point plus the current animated offset, on x for
     * edges 0 and 1 and on y for 2 and 3; any other edge code keeps the start point. Example:
     * start (0, 400), edge 0, offset so far -30 gives (-30, 400).
     */
    private void applyAnimatedPosition(int l, int t, int edge, IconHost iconHost, ValueAnimator anim) {
        Object val = anim.getAnimatedValue();
        if (!(val instanceof Float)) {
            Logger.debug("HideIconViewAnimator", "animator update val error");
            return;
        }

        int x = l;
        int y = t;

        // 0、1 为左右边缘，水平移动；2、3 为上下边缘，垂直移动
        if (edge == 0 || edge == 1) {
            x += (Float) val;
        } else if (edge == 3 || edge == 2) {
            y += (Float) val;
        }

        layoutParams.x = x;
        layoutParams.y = y;

        WindowManager windowManager = getWindowManager();
        windowManager.updateViewLayout(iconHost.getIconView(), layoutParams);
    }


    @Override
    public boolean isAnimating() {
        return animating;
    }


    @Override
    public void hideToEdge(final int edge, final IconHost iconHost) {
        // A running slide or a null host makes the call a no-op; the flag is set before any work
        // so a reentrant call is refused.
        if (animating || iconHost == null) {
            return;
        }

        animating = true;

        //1.计算需要移动到哪个位置，edge点和偏移量
        float deltaX = 0, deltaY = 0;
        // Measured size is used, so a view not yet measured gives 0 and an offset of 0.
        int imageWidth = iconHost.getIconView().getMeasuredWidth();
        int imageHeight = iconHost.getIconView().getMeasuredHeight();

        deltaX = calculateEdgeOffset(edge, imageWidth, imageHeight);

        deltaY = deltaX;

        final int startX = layoutParams.x;
        final int startY = layoutParams.y;

        // The slide runs only when the whole-pixel offset differs from both start coordinates;
        // otherwise the flag is cleared at once. Example: offset -60 with start (0, 400) animates,
        // start (-60, 400) does not.
        if (((int) deltaX != startX) && ((int) deltaY != startY)) {
            // Given one value, the animator runs from 0 to that offset over the 300 ms set below.
            ValueAnimator anim = ValueAnimator.ofFloat(deltaX);
            // Replaces all existing flags; the no-limits flag lets the window sit partly off
            // screen.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        applyAnimatedPosition(startX, startY, edge, iconHost, animation);
                    } catch (Exception e) {
                        Logger.printException("HideIconViewAnimator", e);
                    }
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    HideIconViewAnimator.this.startPosition.x = layoutParams.x;
                    HideIconViewAnimator.this.startPosition.y = layoutParams.y;
                }
            });
            anim.setDuration(300);
            anim.start();
        } else {
            Logger.debug("HideIconViewAnimator", "don't need to move to edge");
            animating = false;
        }
    }

    @Override
    public void clearAnimator(View view) {
        Logger.debug("HideIconViewAnimator", "clearAnimator");
        try {
            // Ignored mid-slide; otherwise the window returns to where the last slide started.
            if (animating) {
                return;
            }
            layoutParams.x = startPosition.x;
            layoutParams.y = startPosition.y;

            WindowManager windowManager = getWindowManager();
            windowManager.updateViewLayout(view, layoutParams);
        } catch (Exception e) {
            Logger.printException("HideIconViewAnimator", e);
        }
    }

    /**
     * Half the icon size, signed per edge: 1 gives +width/2, 2 gives -height/2, 3 gives +height/2,
     * and 0 or any other code -width/2. Example: width 120, edge 0 gives -60.
     */
    private float calculateEdgeOffset(int edge, int imageWidth, int imageHeight) {
        float offsetPixels;
        switch (edge) {
            case 1:
                offsetPixels = imageWidth;
                break;
            case 2:
                offsetPixels = -imageHeight;
                break;
            case 3:
                offsetPixels = imageHeight;
                break;
            default:
                offsetPixels = -imageWidth;
        }
        return 0.5f * offsetPixels;
    }

}
