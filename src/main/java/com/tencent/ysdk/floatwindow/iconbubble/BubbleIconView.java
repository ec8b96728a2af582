/*
 * Wraps another IconHost's icon view in a frame that adds a one-line message label and paints a
 * rounded pill background behind both. Most IconHost calls pass straight through to the wrapped
 * host, while getIconView returns this frame and both layout dimensions report the same fixed 44dp
 * value. An IconStateListener attached through setShowIconBubbleAnimator drives the bubble:
 * showBubble hands it the task message, and its panel callbacks set the mode field and the label
 * width. onDraw reads that mode to choose between the layout width and an animated width, and
 * touch handling sends clicks back to the listener.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.util.pkg.PackageUtils;
import com.tencent.ysdk.model.TaskModel;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.Map;

public class BubbleIconView extends FrameLayout implements IconHost,
		IconStateListener.IconPanelCallback {
	private RectF bounds = new RectF();
	private Paint fillPaint;
	private IconStateListener bubbleAnimator;
	private IconHost host;
	private int layoutSize;
	/**
	 * 5dp inset of the painted bubble from each side of the view.
	 */
	private int margin;
	/**
	 * Task from the last showBubble; reportBubbleClose does nothing while it is null.
	 */
	private TaskModel bubbleInfo;
	/**
	 * Main-thread handler; message 12288 is posted by onClose and cancelled by any touch, and runs
	 * notifyBubbleClick when it fires.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void dispatchMessage(@NonNull Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 12288)
				BubbleIconView.this.notifyBubbleClick();
		}
	};
	/**
	 * Set by the callbacks: 0 after onDismiss, 1 after showBubble or onClose, 2 after onHide, 3
	 * after onShow or onReset; onDraw and dispatchTouchEvent branch on it.
	 */
	private int mode = 0;
	private final TextView msgView;
	private Paint strokePaint;
	/**
	 * Width last used for the bubble; onWidthChanged sets it, and onDraw uses it only in mode 2,
	 * otherwise overwriting it with the layout width.
	 */
	private int viewWidth;

	public BubbleIconView(Context context, IconHost iconHost) {
		super(context);
		// FrameLayout skips onDraw by default; without this the pill background would never be
		// painted.
		setWillNotDraw(false);
		host = iconHost;
		addView(host.getIconView());
		ViewGroup.LayoutParams layoutParams = host.getIconView()
				.getLayoutParams();
		// The wrapped icon keeps its own size.
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		msgView = new TextView(context);
		msgView.setSingleLine();
		msgView.setEllipsize(TextUtils.TruncateAt.END);
		msgView.setTextColor(BubbleColors.TEXT_COLOR);
		msgView.setTextSize(14.0F);
		addView(msgView);

		int left = DisplayUtil.dip2px(context, 42.0F);
		int top = DisplayUtil.dip2px(context, 15.0F);
		int right = DisplayUtil.dip2px(context, 8.0F);
		margin = DisplayUtil.dip2px(context, 5.0F);
		layoutSize = DisplayUtil.dip2px(SdkContext.getInstance().getContext(), 44f);
		ViewGroup.LayoutParams layoutParam = msgView.getLayoutParams();

		// addView gave the label FrameLayout params, which extend MarginLayoutParams, so these
		// margins take effect.
		if (layoutParam instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParam;
			marginParams.leftMargin = left;
			marginParams.topMargin = top;
			marginParams.rightMargin = right;
		}
		msgView.setLayoutParams(layoutParam);
		fillPaint = new Paint();
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(BubbleColors.SHADOW_COLOR);
		fillPaint.setColor(BubbleColors.FILL_COLOR);
		// The SOLID blur keeps the thin stroke itself and adds a 3dp blur outside it, which gives
		// the bubble its shadow edge.
		float blurRadius = DisplayUtil.dip2px(context, 3.0F);
		strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius,
				BlurMaskFilter.Blur.SOLID));
		strokePaint.setStrokeWidth(0.5F);
		strokePaint.setColor(BubbleColors.SHADOW_COLOR);
	}

	/**
	 * Reports a close-click event tagged with app name, package, version, channel and SDK version,
	 * plus the last task's status as bubbleType, under the current login's platform and openId.
	 */
	private void reportBubbleClose() {
		if (bubbleInfo == null)
			return;
		Map<String,String> params = new HashMap<String, String>();
		params.put("app_name",PackageUtils.getAppName(SdkContext.getInstance().getContext()));
		params.put("media_type",SdkContext.getInstance().getPackageName());
		params.put("media_version",PackageUtils.getCurrentVersionName(SdkContext.getInstance().getContext()));
		params.put("media_channel",SdkContext.getInstance().getChannelId());
		params.put("log_version",SdkContext.getInstance().getSdkVersion());
		params.put("bubbleType", Integer.toString(bubbleInfo.getStatus()));
		UserLoginRet userLoginRet = UserLoginManager.getInstance().getLoginRet();
		ReportHelper.reportSimple("YSDK_Bubble_Click_For_Close", 0, "bubble show", userLoginRet.platform, userLoginRet.openId, params,System.currentTimeMillis(), true);
	}

	@Override
	public void scheduleHideToEdge(boolean delayed, IconHost target) {
		host.scheduleHideToEdge(delayed, target);
	}

	@Override
	public View getIconView() {
		return this;
	}

	@Override
	public void setIconBitmap(Bitmap bitmap) {
		host.setIconBitmap(bitmap);
	}

	@Override
	public void onClose() {
		mode = 1;
		// While an earlier delayed click is still pending, only the mode changes, so repeated
		// closes never queue a second message.
		if (handler.hasMessages(12288)) {
			return;
		}
		ViewGroup.LayoutParams layoutParams = msgView.getLayoutParams();
		// Lets the label return to its text width before the delayed click fires 2000 ms later,
		// unless a touch cancels it first.
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		msgView.setLayoutParams(layoutParams);
		handler.sendEmptyMessageDelayed(12288, 2000L);
	}

	@Override
	public void clearIconAnimation() {
		host.clearIconAnimation();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While the bubble animates, the event is not consumed here.
		if ((bubbleAnimator != null) && (bubbleAnimator.isAnimating()))
			return false;
		boolean result = super.dispatchTouchEvent(event);
		// Any touch that reaches here cancels the pending delayed click from onClose.
		handler.removeMessages(12288);
		if (result) {
			// When a child consumed the event, an up in any mode but 0 resets the ball size. When no
			// child did, an up on the bubble counts as a click and is reported.
			if ((mode != 0) && (event.getAction() == MotionEvent.ACTION_UP))
				bubbleAnimator.resetBallSize(this);
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			notifyBubbleClick();
			reportBubbleClose();
		}
		// Every event that arrives while no animation runs is consumed, so the view keeps
		// receiving the rest of the gesture even when no child takes it.
		return true;
	}

	@Override
	public void onHide() {
		mode = 2;
		ViewGroup.LayoutParams layoutParams = msgView.getLayoutParams();
		// Collapses the label to zero width; in this mode onDraw sizes the bubble from viewWidth
		// instead of the layout params.
		layoutParams.width = 0;
		msgView.setLayoutParams(layoutParams);
	}

	@Override
	public void clearLayoutAnimation() {
		host.clearLayoutAnimation();
	}

	@Override
	public void fadeIconView() {
		host.fadeIconView();
	}

	@Override
	public int getCurrentIconViewMode() {
		return mode;
	}

	@Override
	public int getEdge() {
		return host.getEdge();
	}

	@Override
	public View getIconBall() {
		return host.getIconBall();
	}

	@Override
	public IconDragger getIconViewTouchStrategy() {
		return host.getIconViewTouchStrategy();
	}

	@Override
	public int getLayoutViewHeight() {
		return layoutSize;
	}

	@Override
	public int getLayoutViewWidth() {
		return layoutSize;
	}

	@Override
	public void onShow() {
		mode = 3;
		ViewGroup.LayoutParams layoutParams = msgView.getLayoutParams();
		// Collapses the label as onHide does, but mode 3 lets onDraw keep following the layout
		// width.
		layoutParams.width = 0;
		msgView.setLayoutParams(layoutParams);
	}

	@Override
	public void onDismiss() {
		mode = 0;
		msgView.setText("");
	}

	@Override
	public void setRedPointVisible(boolean visible) {
		host.setRedPointVisible(visible);
	}

	@Override
	public void onWidthChanged(int width) {
		viewWidth = width;
		// Redraws so onDraw picks up the new width while in mode 2.
		invalidate();
	}

	@Override
	public void onReset() {
		mode = 3;
	}

	public void notifyBubbleClick() {
		if (bubbleAnimator != null)
			bubbleAnimator.onBubbleClick(this);
	}

	@Override
	public void setEdge(int edge) {
		host.setEdge(edge);
	}

	@Override
	public void setHideIconViewAnimator(HideIconAnimator animator) {
		host.setHideIconViewAnimator(animator);
	}

	public void setIconViewMsg(String msg) {
		msgView.setText(msg);
	}

	public void setShowIconBubbleAnimator(@NonNull IconStateListener bubbleAnimator) {
		this.bubbleAnimator = bubbleAnimator;
		// Registers this view for the panel callbacks onShow, onHide, onClose, onDismiss,
		// onWidthChanged and onReset.
		bubbleAnimator.setPanelCallback(this);
	}

	public void showBubble(TaskModel task) {
		// The task is stored even without a listener, so a later close-click report can still read
		// its status.
		bubbleInfo = task;
		if (bubbleAnimator != null) {
			mode = 1;
			bubbleAnimator.onIconMessage(this, task.getTaskInfo().getMessage());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getLayoutParams().height;
		int width;
		// In mode 2 the width last given by onWidthChanged is drawn instead of the layout width.
		if (mode != 2) {
			width = getLayoutParams().width;
			viewWidth = width;
		} else {
			width = viewWidth;
		}
		bounds.left = margin;
		bounds.top = margin;
		bounds.right = (width - margin);
		bounds.bottom = (height - margin);
		// Half the view height as corner radius; e.g. height 88, width 300 and a 10px margin give
		// the rect (10, 10, 290, 78) with radius 44.
		float cornerRadius = (float) Math.ceil(height / 2.0F);
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
	}
}
