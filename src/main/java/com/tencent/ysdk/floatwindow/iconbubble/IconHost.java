package com.tencent.ysdk.floatwindow.iconbubble;

import android.graphics.Bitmap;
import android.view.View;

/**
 * What an icon exposes to its panel. BubbleIconView implements it by wrapping another IconHost and
 * forwarding most calls.
 */
public interface IconHost {
	void attachIconBubble(boolean take, IconHost parent);

	View getIconView();

	void setIconBitmap(Bitmap bitmap);

	void hideIconBubble();

	void showIconView();

	void dismissIconView();

	int getCurrentIconViewMode();

	int getEdge();

	View getIconBall();

	IconDragger getIconViewTouchStrategy();

	int getLayoutViewHeight();

	int getLayoutViewWidth();

	void setIconDraggable(boolean canDraggable);

	void setHideIconViewAnimator(HideIconAnimator animator);

	void setEdge(int edge);
}
