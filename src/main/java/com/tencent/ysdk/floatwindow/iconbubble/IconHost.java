/*
 * Is the contract for a floating icon that animators and touch handling work through, covering its
 * views, appearance, edge, mode, layout size and animations.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import android.graphics.Bitmap;
import android.view.View;

public interface IconHost {
	void scheduleHideToEdge(boolean delayed, IconHost target);

	View getIconView();

	void setIconBitmap(Bitmap bitmap);

	void clearIconAnimation();

	void clearLayoutAnimation();

	void fadeIconView();

	int getCurrentIconViewMode();

	int getEdge();

	View getIconBall();

	IconDragger getIconViewTouchStrategy();

	int getLayoutViewHeight();

	int getLayoutViewWidth();

	void setRedPointVisible(boolean visible);

	void setHideIconViewAnimator(HideIconAnimator animator);

	void setEdge(int edge);
}
