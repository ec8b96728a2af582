/*
 * Turns raw motion events on the floating icon into taps, drags and drops for a TouchCallback.
 * Each event's raw y is shifted up by the status bar height, and a down starts two main-thread
 * timers: one ends the tap window after the system tap timeout, the other ends a one-second
 * throttle that ignores new downs. Moving more than 12px from the down point cancels both and
 * reports each move as the view's top-left, possibly adjusted by notch rules; an up inside the tap
 * window reports one click, otherwise a drop with an edge code. Notch rules run in the order
 * added, and notch support is a static switch shared by all instances.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.floatwindow.interceptor.IconViewInterceptor;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.core.common.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IconTouchStrategy implements IconDragger {
	private static final long tapTimeout = ViewConfiguration.getTapTimeout();
	private static boolean notchSupported = false;
	private Context context;
	/**
	 * True from a down until one second later or the first drag; downs arriving meanwhile are
	 * dropped.
	 */
	private boolean throttled;
	/**
	 * True inside the tap window after a down; an up while it holds counts as a click.
	 */
	private boolean pressed;
	/**
	 * Keeps a second up from firing another click for the same down.
	 */
	private boolean clicked;
	/**
	 * Touch offset inside the view at the down, subtracted from raw points to get the view's
	 * top-left.
	 */
	private float downX;
	private float downY;
	/**
	 * Down point in screen space with the status bar removed, which isMoved compares later points
	 * against.
	 */
	private float rawDownX;
	private float rawDownY;
	/**
	 * Reused for every move and drop so rules adjust the position in place.
	 */
	private Point tempPoint = new Point();
	private IconDragger.TouchCallback callback;
	private List<IconViewInterceptor> rules = new ArrayList();
	/**
	 * Bounds of the last rule that adjusted a point; left unchanged when no rule matches.
	 */
	private Rect notchRect = new Rect();
	private float rawX;
	private float rawY;
	/**
	 * 21504 ends the tap window and 43008 ends the throttle; both are posted on down and removed
	 * on the first drag.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 21504:
				pressed = false;
				break;
			case 43008:
				throttled = false;
			}
		}
	};

	public IconTouchStrategy(Context context, IconDragger.TouchCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Asks each rule in turn to adjust the point and stops at the first that does, recording its
	 * bounds; snap is false from moves and drops and true from snapToNotch.
	 */
	private void checkNotch(View view, Point point, boolean snap) {
		if (!notchSupported) {
			Logger.debug("IconViewCommonTouchStrategy",
					"app not support notch");
			return;
		}

		Iterator i = rules.iterator();
		while (i.hasNext()) {
			IconViewInterceptor r = (IconViewInterceptor) i.next();
			if (r.adjustPosition(view, point, snap)) {
				notchRect = r.getBounds();
				break;
			}
		}
	}

	private int getStatusBarHeight() {
		return DisplayUtil.getStatusBarHeight(SdkContext.getInstance()
				.getActivity());
	}

	/**
	 * Returns true for any up inside the tap window so no drop is reported; only the first such up
	 * fires onClick and cancels the tap-window timer.
	 */
	private boolean handleClick(View view) {

		if (pressed) {
			if (clicked) {
				return true;
			}
			clicked = true;
			handler.removeMessages(21504);
			if (callback != null) {
				callback.onClick(view);
			}
			return true;
		}
		return false;
	}

	private void onTouchDown(MotionEvent event) {

		pressed = true;
		clicked = false;
		throttled = true;
		// A later down inside one second is ignored, e.g. a second tap 600 ms after the first gets
		// no press.
		handler.sendEmptyMessageDelayed(21504, tapTimeout);
		handler.sendEmptyMessageDelayed(43008, 1000L);
		if (callback != null) {
			callback.onPress();
		}
		downX = event.getX();
		downY = event.getY();
		rawDownX = event.getRawX();
		// Kept in the same status-bar-adjusted space as rawY so isMoved compares like with like.
		rawDownY = (event.getRawY() - getStatusBarHeight());

	}

	private void onDrag(View view) {
		// Only the first move past the threshold ends the tap window and throttle.
		if (pressed) {
			pressed = false;
			throttled = false;
			handler.removeMessages(21504);
			handler.removeMessages(43008);
		}
		if (callback != null) {
			// E.g. a touch 30px into the view at raw x 500 puts the view's left at 470.
			int x = (int) (this.rawX - this.downX);
			int y = (int) (this.rawY - this.downY);
			tempPoint.x = x;
			tempPoint.y = y;
			snapToEdge(view, tempPoint);
			callback.onMove(tempPoint.x, tempPoint.y);
		}

	}

	private void onRelease(View view) {

		int edge = computeEdge();

		Logger.debug("IconViewCommonTouchStrategy", "edge : " + edge);
		if (callback != null) {
			// As in onDrag, the down offset is removed, so the drop is judged where the icon is shown.
			tempPoint.x = ((int) (rawX - downX));
			tempPoint.y = ((int) (rawY - downY));
			snapToEdge(view, tempPoint);
			Logger.debug("IconViewCommonTouchStrategy", "x : " + tempPoint.x
					+ " , y : " + tempPoint.y);

			callback.onDragEnd(tempPoint.x, tempPoint.y, edge);
		}

	}

	// Picks the screen edge (0-3) nearest to the current touch point
	private int computeEdge() {

		int wWidth = DisplayUtil.getScreenWidth(context);
		int wHeight = DisplayUtil.getScreenHeight(context);
		// E.g. on a 1080x1920 screen with rawX 850, downX 50 and rawY 1500: 800 > 540, 1500 > 420,
		// and 230 is not > 420, so the result is 1.
		if ((this.rawX - this.downX) > wWidth / 2.0F) {
			if (this.rawY > wHeight - this.rawY) {
				if (wWidth - this.rawX > wHeight - this.rawY) {
					return 3;
				}
				return 1;
			} else {
				if (wWidth - this.rawX > this.rawY) {
					return 2;
				}
				return 1;
			}
		}

		// This branch returns 0 unless its test passes, giving 3 in the bottom half or 2 in the
		// top half.
		if (this.rawY > wHeight - this.rawY) {
			if (this.rawX > wHeight - this.rawY) {
				return 3;
			}
			return 0;
		} else {
			if (this.rawX > this.rawY) {
				return 2;
			}
			return 0;
		}	
	}

	private boolean isMoved() {

		// A 12px move on either axis ends tap handling; smaller jitter keeps the touch a possible
		// click.
		return (Math.abs(rawX - rawDownX) > 12.0F)
				|| (Math.abs(rawY - rawDownY) > 12.0F);
	}

	@Override
	public Rect getNotchRect() {
		return notchRect;
	}

	@Override
	public void onTouchEvent(View view, MotionEvent event) {
		// Updated for every action, so move, drop and edge maths all use the latest point.
		rawX = event.getRawX();
		rawY = (event.getRawY() - getStatusBarHeight());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (throttled) {
				Logger.debug("IconViewCommonTouchStrategy", "isThrottle");
				return;
			}
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_UP:
			// An up either clicks or drops, never both.
			if (!handleClick(view)) {
				onRelease(view);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel only notifies the callback; pressed and the timers are left to expire.
			if (callback != null) {
				callback.onCancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves within the threshold are ignored entirely, so onMove starts only once the
			// finger has gone past it.
			if (isMoved()) {
				onDrag(view);
			}
			break;
		}
	}

	@Override
	public void setNotchSupported(boolean support) {
		notchSupported = support;

	}

	@Override
	public void snapToEdge(View view, Point point) {
		checkNotch(view, point, false);
	}

	@Override
	public void snapToNotch(View view, Point point) {
		checkNotch(view, point, true);
	}

	public void addNotchRule(IconViewInterceptor rule) {
		rules.add(rule);
	}
}
