/*
 * Animates a floating icon window between a compact ball and a wide bubble, using pixel sizes
 * converted once from dp in the constructor. onIconMessage starts the hide sequence: the move
 * animator shrinks the window and slides it toward an edge target, then a width counter grows the
 * bubble. onBubbleClick starts the show sequence: a width counter shrinks the bubble, then the
 * size animator collapses the window and slides it back to lastPoint. lastPoint and animating are
 * shared across both sequences. All window changes write to the one layoutParams object and take
 * effect through updateViewLayout on the current activity's WindowManager.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.SdkContext;

/**
 * Switches the floating icon between the compact ball and the expanded bubble. It animates the
 * window LayoutParams and the ball views; `animating` is true while either sequence runs, and
 * isAnimating reports it.
 */
public class IconBubbleAnimator implements IconStateListener {
    /**
     * Window params passed in by the caller; every animator mutates this same object in place and
     * then pushes it with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private int margin;
    private int iconSize;
    private int expandedWidth;
    private int ballMaxSize;
    private int ballMinSize;
    private int parentSize;
    private IconPanelCallback listener;
    /**
     * Start position of the most recent hide sequence, or the current position when a click
     * arrives in mode 0; the show sequence moves the window back here.
     */
    private Point lastPoint = new Point();
    /**
     * True from the start of either AnimatorSet until its end; onIconMessage ignores messages
     * while it is set, so two sequences never run at once.
     */
    private boolean animating = false;

    /**
     * Reads the context from SdkContext for every conversion, so the SdkContext context must be
     * available before this object is built.
     */
    public IconBubbleAnimator(@NonNull WindowManager.LayoutParams params) {
        layoutParams = params;
        margin = DisplayUtil.dip2px(SdkContext.getInstance().getContext(), 7f);
        iconSize = DisplayUtil.dip2px(SdkContext.getInstance().getContext(), 52f);
        expandedWidth = DisplayUtil.dip2px(SdkContext.getInstance().getContext(), 139F);
        ballMaxSize = DisplayUtil.dip2px(SdkContext.getInstance().getContext(), 26f);
        ballMinSize = DisplayUtil.dip2px(SdkContext.getInstance().getContext(), 20f);
        parentSize = DisplayUtil.dip2px(SdkContext.getInstance().getContext(), 44f);
    }

    /**
     * Captures the window position when the show sequence is built; the width counter that plays
     * first does not resize or move the window, so this start is still current when this animator
     * runs.
     */
    private Animator createSizeAnimator(final IconHost host) {
        final int startX = layoutParams.x;
        final int startY = layoutParams.y;
        // Only the animated fraction is read by the update listener, so this start and end value
        // do not change any size or position.
        ValueAnimator animator = ValueAnimator.ofInt(iconSize, host.getLayoutViewWidth());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The ball goes from ballMaxSize to ballMinSize and its parent from iconSize to
                // parentSize; for example, at fraction 0.5 the ball is halfway between 26 dp and
                // 20 dp, about 23 dp.
                resizeView(host.getIconBall(), animation, ballMaxSize, ballMaxSize, ballMinSize, ballMinSize);
                if (host.getIconBall().getParent() instanceof View) {
                    resizeView((View) host.getIconBall().getParent(), animation, iconSize, iconSize, parentSize, parentSize);
                }
                // Shrinks the window from an iconSize square to a parentSize square, in step with
                // the ball and its parent.
                resizeLayoutParams(host, animation, iconSize, iconSize, parentSize, parentSize, layoutParams);
                // Moves from startX/startY at fraction 0 to lastPoint at fraction 1, which returns
                // the window to where the last hide sequence began (or keeps it in place when none
                // ran since the last show). Example: x 100, lastPoint.x 40, fraction 0.5 gives 70.
                interpolatePosition(animation, startX, startY, layoutParams);
                getWindowManager().updateViewLayout(host.getIconView(), layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Sets the window to the expanded size at start, before the first update shrinks
                // it by fraction, then reports onReset.
                layoutParams.width = expandedWidth;
                layoutParams.height = iconSize;
                getWindowManager().updateViewLayout(host.getIconView(), layoutParams);
                if (listener != null) {
                    listener.onReset();
                }
            }
        });
        // With the 500 ms width counter before it, the show sequence lasts 900 ms.
        animator.setDuration(400);
        return animator;
    }

    /**
     * Counts a bubble width from startValue to endValue over 500 ms and forwards each step to
     * onWidthChanged. The window is resized only when resize is true, and then only once at start.
     */
    private ValueAnimator createIntAnimator(final IconHost host, int startValue, int endValue, final boolean resize) {
        ValueAnimator animator = ValueAnimator.ofInt(startValue, endValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (listener != null) {
                    // The cast holds because ofInt produces Integer values.
                    listener.onWidthChanged((Integer) value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    // Fires for both sequences, since both build one of these counters.
                    listener.onShow();
                }
                // Only the hide sequence passes true, so the window grows to expandedWidth by
                // iconSize before the bubble width starts counting up.
                if (resize) {
                    layoutParams.width = expandedWidth;
                    layoutParams.height = iconSize;
                    getWindowManager().updateViewLayout(host.getIconView(), layoutParams);
                }
            }
        });
        animator.setDuration(500);
        return animator;
    }

    /**
     * Looks up the activity on every call, so updates go to whichever activity SdkContext holds at
     * that moment.
     */
    private WindowManager getWindowManager() {
        return getActivity().getWindowManager();
    }

    // 仅对 0、1、2 三种边缘做位移
    private void applyDirectionalMove(ValueAnimator animation, int targetX, int targetY, int edge,
                                      int beginX, int beginY, WindowManager.LayoutParams layoutParams) {
        // Moves linearly from begin to target by the animated fraction. For example, begin x 300,
        // target 7 and fraction 0.5 give 300 + 0.5 × (−293) = 153.5, which the int cast truncates
        // to 153. Any other edge value leaves x and y alone, so the window only resizes.
        switch (edge) {
            case 0:
            case 1:
            case 2: {
                float deltaX = animation.getAnimatedFraction() * (targetX - beginX);
                float deltaY = animation.getAnimatedFraction() * (targetY - beginY);
                layoutParams.x = (int) (beginX + deltaX);
                layoutParams.y = (int) (beginY + deltaY);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The second pair of arguments is the starting position and lastPoint is the end, so fraction
     * 0 keeps the start and fraction 1 lands exactly on lastPoint.
     */
    private void interpolatePosition(ValueAnimator animation, int targetX, int targetY,
                                     WindowManager.LayoutParams layoutParams) {
        float deltaX = (lastPoint.x - targetX) * animation.getAnimatedFraction();
        float deltaY = (lastPoint.y - targetY) * animation.getAnimatedFraction();
        layoutParams.x = (int) (targetX + deltaX);
        layoutParams.y = (int) (targetY + deltaY);
    }

    /**
     * Runs the bubble width from expandedWidth to iconSize without touching the window, then
     * collapses with the size animator. onShow fires at set start and again when the first
     * animator starts.
     */
    private void playShowAnimation(IconHost hostIcon) {
        // Passing false keeps the window at its current size while the bubble width shrinks.
        ValueAnimator animatorA = createIntAnimator(hostIcon, expandedWidth, iconSize, false);
        Animator animatorB = createSizeAnimator(hostIcon);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        // The size animator starts only after the width counter ends, so the bubble contents
        // shrink before the window does.
        animatorSet.playSequentially(animatorA, animatorB);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (listener != null) {
                    // Reported after both animators finish.
                    listener.onDismiss();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Shrinks and moves toward the edge-dependent point first, then counts the bubble width up to
     * expandedWidth with the window set to the expanded size.
     */
    private void playHideAnimation(final IconHost host) {
        // The position and size are read before createMoveAnimator runs, because that animator
        // computes its target point once, at creation.
        final int edge = host.getEdge();
        final int startX = layoutParams.x;
        final int startY = layoutParams.y;
        final int width = layoutParams.width;
        final int height = layoutParams.height;
        Animator animatorA = createMoveAnimator(host, edge, startX, startY, width, height);
        ValueAnimator animatorB = createIntAnimator(host, iconSize, expandedWidth, true);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Stored at set start, so a later onBubbleClick returns the window to where this
                // move began.
                lastPoint.x = startX;
                lastPoint.y = startY;
                animating = true;
                if (listener != null) {
                    listener.onHide();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        animatorSet.playSequentially(animatorA, animatorB);
        animatorSet.start();
    }

    // 处理横屏情况
    private void adjustPointLandscape(int edge, IconHost host, Point point, int width, int height,
                                      int screenWidth) {
        // Edge 0 asks the touch strategy to snap the point, keeps x at 0 or more, adds margin, and
        // centres the iconSize ball vertically on the old window height. Without a strategy, the
        // point stays at the start and the window does not move.
        switch (edge) {
            case 0: {
                if (host.getIconViewTouchStrategy() == null) {
                    return;
                }
                host.getIconViewTouchStrategy().snapToEdge(host.getIconView(), point);
                if (point.x < 0) {
                    point.x = 0;
                }
                point.x = point.x + margin;
                // Centres vertically: with height 150 and iconSize 104, y grows by 75 − 52 = 23.
                point.y = (int) (point.y + (height / 2F - iconSize / 2F));
                return;
            }
            case 1: {
                // Right-aligns the expanded bubble: screenWidth 2400, margin 14 and expandedWidth
                // 278 give x 2108.
                point.x = screenWidth - margin - expandedWidth;
                point.y = (int) (point.y + (height / 2F - iconSize / 2F));
                return;
            }
            case 2: {
                // Top edge: right-aligns when the expanded bubble would pass the right screen
                // edge, otherwise centres the ball horizontally on the old window width; y becomes
                // margin in both cases.
                if (point.x + expandedWidth + margin > screenWidth) {
                    point.x = screenWidth - margin - expandedWidth;
                } else {
                    point.x = (int) (point.x + (width / 2F - iconSize / 2F));
                }
                point.y = margin;
            }
            default:
                break;
        }
    }

    // 处理竖屏情况
    private void adjustPointPortrait(int edge, IconHost host, Point point, int width, int height,
                                     int screenWidth) {
        // Edge 0 pins x to margin, edge 1 only pulls x back when the expanded bubble would
        // overflow the right edge, and both centre the ball vertically.
        switch (edge) {
            case 0: {
                point.x = margin;
                point.y = (int) (point.y + (height / 2F - iconSize / 2F));
                break;
            }
            case 1: {
                if (point.x + expandedWidth + margin > screenWidth) {
                    point.x = screenWidth - margin - expandedWidth;
                }
                point.y = (int) (point.y + (height / 2F - iconSize / 2F));
                break;
            }
            case 2: {
                // Edge 2 lets the touch strategy snap the point, then offsets y by margin and
                // either right-aligns or horizontally centres the ball; without a strategy the
                // point is left as is.
                if (host.getIconViewTouchStrategy() == null) {
                    return;
                }
                host.getIconViewTouchStrategy().snapToEdge(host.getIconView(), point);
                point.y = point.y + margin;
                if (point.x + expandedWidth + margin > screenWidth) {
                    point.x = screenWidth - margin - expandedWidth;
                    return;
                }
                point.x = (int) (point.x + (width / 2F - iconSize / 2F));
            }
            default:
                break;
        }
    }

    private void adjustPointForRotation(int edge, IconHost host, Point point, int width, int height,
                                        int screenWidth) {
        // Any orientation other than portrait or landscape leaves the point unchanged, so the
        // window only resizes.
        int orientation = DeviceInfo.getScreenOrientation(getActivity());
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustPointPortrait(edge, host, point, width, height, screenWidth);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustPointLandscape(edge, host, point, width, height, screenWidth);
        }
    }

    /**
     * Interpolates linearly from begin to end by fraction and reapplies the view's own
     * LayoutParams with setLayoutParams; the view must already have LayoutParams.
     */
    private void resizeView(View view, ValueAnimator animation, int beginWidth, int beginHeight, int endWidth,
                            int endHeight) {
        float deltaWidth = (endWidth - beginWidth) * animation.getAnimatedFraction();
        float deltaHeight = (endHeight - beginHeight) * animation.getAnimatedFraction();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = (int) (beginWidth + deltaWidth);
        layoutParams.height = (int) (beginHeight + deltaHeight);
        Logger.debug("ShowIconBubbleAnimatorImpl",
                "width : " + layoutParams.width + " , height : " + layoutParams.height);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Only edits the params object; the change is visible once the caller calls updateViewLayout.
     */
    private void resizeLayoutParams(IconHost host, ValueAnimator animation, int beginWidth, int beginHeight,
                                    int endWidth, int endHeight, WindowManager.LayoutParams layoutParams) {
        float deltaWidth = (endWidth - beginWidth) * animation.getAnimatedFraction();
        float deltaHeight = (endHeight - beginHeight) * animation.getAnimatedFraction();
        layoutParams.width = (int) (beginWidth + deltaWidth);
        layoutParams.height = (int) (beginHeight + deltaHeight);
    }

    private Activity getActivity() {
        return SdkContext.getInstance().getActivity();
    }

    private Animator createMoveAnimator(final IconHost host, final int edge, final int startX,
                                        final int startY,
                                        final int width, final int height) {
        // The target point is computed once here from the screen width, before the animator
        // starts.
        final Point point = new Point(startX, startY);
        int screenWidth = DisplayUtil.getScreenWidth(getActivity());

        adjustPointForRotation(edge, host, point, width, height, screenWidth);
        // The size and position all come from the fraction, so the float range only sets what the
        // animator counts over.
        ValueAnimator animator = ValueAnimator.ofFloat(width, iconSize);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Reverses the size animator: the window shrinks from its captured size to an
                // iconSize square while the ball's parent grows from parentSize to iconSize and
                // the ball from ballMinSize to ballMaxSize.
                resizeLayoutParams(host, animation, width, height, iconSize, iconSize, layoutParams);
                if (host.getIconBall().getParent() instanceof View) {
                    resizeView((View) host.getIconBall().getParent(), animation, parentSize, parentSize,
                            iconSize, iconSize);
                }
                resizeView(host.getIconBall(), animation, ballMinSize, ballMinSize, ballMaxSize, ballMaxSize);
                applyDirectionalMove(animation, point.x, point.y, edge, startX, startY, layoutParams);
                getWindowManager().updateViewLayout(host.getIconView(), layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears the icon's animations as the move begins.
                host.clearIconAnimation();
                host.clearLayoutAnimation();
            }
        });
        animator.setDuration(400);
        return animator;
    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void onBubbleClick(IconHost host) {
        // Mode 0: no hide sequence since the last show, so there is no point to return to.
        if (host.getCurrentIconViewMode() == 0) {
            // lastPoint is the current position here, so the show sequence resizes without moving
            // the window.
            lastPoint.set(layoutParams.x, layoutParams.y);
        }
        playShowAnimation(host);
    }

    @Override
    public void onIconMessage(IconHost hostIcon, String message) {
        // Ignores the message while a sequence runs, or when the icon view is missing, not visible
        // or not attached to a parent.
        if (animating || hostIcon == null || hostIcon.getIconView() == null || hostIcon.getIconView().getVisibility() != View.VISIBLE || hostIcon.getIconView().getParent() == null) {
            return;
        }
        // Only a BubbleIconView host gets the message text; any host still plays the hide
        // sequence.
        if (hostIcon instanceof BubbleIconView) {
            ((BubbleIconView) hostIcon).setIconViewMsg(message);
        }
        playHideAnimation(hostIcon);
    }

    @Override
    public void setPanelCallback(IconPanelCallback listener) {
        this.listener = listener;
    }

    /**
     * Sets the parent and ball back to the sizes the size animator ends at, parentSize and
     * ballMinSize. It edits the existing LayoutParams objects in place and does not call
     * setLayoutParams.
     */
    @Override
    public void resetBallSize(IconHost host) {
        ViewParent viewParent = host.getIconBall().getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup.LayoutParams params = ((ViewGroup) viewParent).getLayoutParams();
            params.height = params.width = parentSize;
        }
        ViewGroup.LayoutParams viewParams = host.getIconBall().getLayoutParams();
        viewParams.height = viewParams.width = ballMinSize;
    }
}
