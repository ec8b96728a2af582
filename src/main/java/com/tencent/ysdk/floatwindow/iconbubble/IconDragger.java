/*
 * Defines touch handling for a floating icon: it takes the icon's motion events, adjusts positions
 * to an edge or notch area and exposes that area, while TouchCallback receives press, click, move,
 * drop and cancel.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public interface IconDragger {
	Rect getNotchRect();

	void onTouchEvent(View view, MotionEvent event);

	void setNotchSupported(boolean support);

	void snapToEdge(View view, Point point);

	void snapToNotch(View view, Point point);

	public static abstract interface TouchCallback {
		public abstract void onCancel();

		public abstract void onDragEnd(int x, int y, int edge);

		public abstract void onMove(int x, int y);

		public abstract void onClick(View view);

		public abstract void onPress();
	}
}
