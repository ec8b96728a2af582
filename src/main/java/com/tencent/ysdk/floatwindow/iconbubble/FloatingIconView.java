/*
 * Draws the floating SDK icon as a window-hosted layout holding a ball image and four red dots,
 * and drives its touch feedback and edge behavior. Touches pass through dispatchTouchEvent, which
 * spins the ball on press, queues a fade on release and forwards every event to the drag strategy
 * with the inner layout. Edge slides and fades run as messages on a handler bound to an SDK
 * looper, so a new press can cancel both. The slide itself is done by the HideIconAnimator set
 * from outside, which receives the stored edge; that edge also decides which red dot shows.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.common.thread.LooperProvider;
import com.tencent.ysdk.framework.common.ui.res.ResUtil;
import com.tencent.ysdk.core.SdkContext;

public class FloatingIconView extends LinearLayout implements IconHost {
    private View iconLayout;
    private ImageView iconImage;
    private ImageView redLeftImage;
    private ImageView redRightImage;
    private ImageView redUpImage;
    private ImageView redDownImage;
    private @Nullable
    HideIconAnimator hideAnimator;
    /**
     * Edge code: 0 and 1 are the horizontal sides, 2 and 3 top and bottom; it stays 0 until
     * setEdge is called and is read when a slide starts and when dots are shown.
     */
    private int edge = 0;
    private Bitmap iconBitmap;
    /**
     * Declared width and height of the inner layout, read once from its layout params at
     * construction rather than measured.
     */
    private int layoutWidth;
    private int layoutHeight;
    private IconDragger touchStrategy;
    /**
     * Runs on the SDK looper at index 0, not necessarily the main thread. Message -1 carries the
     * IconHost to slide to the edge; message 1 starts the half fade; other codes are ignored.
     */
    private Handler handler = new Handler(SdkContext.getInstance().getLooper(0)) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    Object obj = msg.obj;
                    if (obj instanceof IconHost) {
                        IconHost icon = (IconHost) obj;
                        // A payload that is not an IconHost, including null, is dropped without a
                        // slide.
                        notifyHideIcon(icon);
                    }
                    break;
                case 1:
                    startFadeAnimation();
                    break;
            }
        }
    };
    private LooperProvider taskExecutor = LooperProvider.getInstance();
    private Animation rotateAnimation;

    public FloatingIconView(Context context, IconDragger touchEvent) {
        super(context);
        touchStrategy = touchEvent;
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_icon_icon_view"), this);
        iconLayout = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_layout"));
        iconImage = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon"));
        redLeftImage = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_redl"));
        redRightImage = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_redr"));
        redUpImage = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_redu"));
        redDownImage = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_icon_redd"));

        layoutWidth = iconLayout.getLayoutParams().width;
        layoutHeight = iconLayout.getLayoutParams().height;

        initRotateAnimation();
    }

    private void notifyHideIcon(IconHost icon) {
        // Dimming is undone before the animator takes over; with no animator set nothing moves,
        // but the alpha is still reset.
        iconImage.setAlpha(1.0f);
        Logger.debug("YSDK_ICON_VIEW", "hideIcon edge : " + edge);
        if (hideAnimator != null) {
            hideAnimator.hideToEdge(edge, icon);
        }
    }

    private void initRotateAnimation() {
        if (rotateAnimation == null) {
            // Turns from 359 to 0 degrees around the center: one counterclockwise turn every 800
            // ms, repeating without end.
            rotateAnimation = new RotateAnimation(359f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
    }

    private void startFadeAnimation() {
        // Fades from full to half opacity in 300 ms; fill-after keeps the icon at half until its
        // animation is cleared or replaced, as the spin on a new press does.
        Animation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        iconImage.startAnimation(animation);
    }

    private void refreshIcon() {
        try {
            // The bitmap must be set on the main thread; from any other thread it is posted there,
            // and the posted task reads the field when it runs, so a newer bitmap set meanwhile
            // wins.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                iconImage.setImageBitmap(iconBitmap);
            } else {
                taskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        iconImage.setImageBitmap(iconBitmap);
                    }
                });
            }
        } catch (Exception e) {
            Logger.printException("YSDK_ICON_VIEW", e);
        }
    }

    /**
     * Exactly one dot ends up visible: edge 2 shows the down dot, 3 the up dot, 0 the right dot,
     * and 1 or any other value the left dot.
     */
    private void updateRedDots() {
        // 2、3 为上下边缘，其余为左右边缘
        if (edge == 2 || edge == 3) {
            redRightImage.setVisibility(View.INVISIBLE);
            redLeftImage.setVisibility(View.INVISIBLE);
            if (edge == 2) {
                redUpImage.setVisibility(View.INVISIBLE);
                redDownImage.setVisibility(View.VISIBLE);
            } else {
                redDownImage.setVisibility(View.INVISIBLE);
                redUpImage.setVisibility(View.VISIBLE);
            }
        } else {
            redUpImage.setVisibility(View.INVISIBLE);
            if (edge == 0) {
                redLeftImage.setVisibility(View.INVISIBLE);
                redDownImage.setVisibility(View.INVISIBLE);
                redRightImage.setVisibility(View.VISIBLE);
            } else {
                redRightImage.setVisibility(View.INVISIBLE);
                redDownImage.setVisibility(View.INVISIBLE);
                redLeftImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A delayed slide to the edge comes after 300 ms; otherwise the slide is queued at once. The
     * message carries the host, which need not be this view.
     */
    @Override
    public void scheduleHideToEdge(boolean delayed, IconHost host) {
        Message msg = Message.obtain();
        msg.what = -1;
        msg.obj = host;
        if (delayed) {
            handler.sendMessageDelayed(msg, 300);
        } else {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void setIconBitmap(Bitmap bmp) {
        // A null bitmap is logged and ignored, keeping the current image.
        if (bmp == null) {
            Logger.error("YSDK_ICON_VIEW", "Icon bitmap is Empty can`t update");
            return;
        }
        // The same instance is skipped by reference, so changing the pixels of the current bitmap
        // and passing it again does not redraw.
        if (iconBitmap != null && iconBitmap == bmp) {
            return;
        }
        iconBitmap = bmp;
        refreshIcon();
    }

    @Override
    public void clearIconAnimation() {
        iconImage.clearAnimation();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While a slide runs, every touch is refused by returning false, so the drag strategy
        // never sees it.
        if (hideAnimator != null && hideAnimator.isAnimating()) {
            return false;
        }
        if (touchStrategy != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Press: stop a started layout animation, spin the ball, cancel a pending fade
                    // and a pending slide, and restore full opacity before dragging starts.
                    clearLayoutAnimation();
                    iconImage.startAnimation(rotateAnimation);
                    handler.removeMessages(1);
                    handler.removeMessages(-1);
                    iconImage.setAlpha(1.0f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release or cancel: stop the spin and queue the fade.
                    clearIconAnimation();
                    fadeIconView();
                    break;
            }
            // Every event, moves included, reaches the strategy with the inner layout as its view;
            // with no strategy the event is still consumed.
            touchStrategy.onTouchEvent(iconLayout, event);
        }
        return true;
    }

    @Override
    public void clearLayoutAnimation() {
        if (iconLayout.getAnimation() != null) {
            if (iconLayout.getAnimation().hasStarted()) {
                iconLayout.clearAnimation();
            }
        }
    }

    @Override
    public void fadeIconView() {
        // Posted with zero delay rather than run inline, so it goes through the handler's looper
        // and a later press can cancel it with removeMessages(1).
        handler.sendEmptyMessageDelayed(1, 0);
    }

    @Override
    public View getIconView() {
        return this;
    }

    @Override
    public int getEdge() {
        return edge;
    }

    @Override
    public View getIconBall() {
        return iconImage;
    }

    @Override
    public IconDragger getIconViewTouchStrategy() {
        return touchStrategy;
    }

    @Override
    public int getLayoutViewHeight() {
        return layoutHeight;
    }

    @Override
    public int getLayoutViewWidth() {
        return layoutWidth;
    }

    @Override
    public void setRedPointVisible(boolean visible) {
        // Showing picks the dot from the current edge, so setEdge should come first; hiding clears
        // all four.
        if (visible) {
            updateRedDots();
        } else {
            redRightImage.setVisibility(View.INVISIBLE);
            redLeftImage.setVisibility(View.INVISIBLE);
            redUpImage.setVisibility(View.INVISIBLE);
            redDownImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setEdge(int edge) {
        this.edge = edge;
    }

    @Override
    public void setHideIconViewAnimator(HideIconAnimator animator) {
        this.hideAnimator = animator;
    }

    @Override
    public int getCurrentIconViewMode() {
        return 0;
    }
}
