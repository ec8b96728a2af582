/*
 * Keeps one shared set of overlay windows on the current activity's WindowManager: a draggable
 * icon, a float menu, a full-screen transparent layer behind the menu that closes it on tap, a
 * drop region shown while dragging, and an H5 browser opened from the menu. Icon views are built
 * lazily by ensureIconCreated, and one shared iconParams object holds the icon's window position,
 * restored per login openId from IconCloseStore and saved back after snaps. Dragger callbacks move
 * the icon and show the drop region; a release either hides the icon and shows the close prompt or
 * snaps it to an edge, and a click spins the icon, then swaps it for the menu. closeAllViews tries
 * to remove each window and clears the singleton, so the next getInstance builds a fresh manager.
 */
package com.tencent.ysdk.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.tencent.ysdk.model.TaskModel;
import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.common.thread.LooperProvider;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.icon.IconApi;
import com.tencent.ysdk.floatmenu.ConfigManager;
import com.tencent.ysdk.floatmenu.EdgeContainer;
import com.tencent.ysdk.floatmenu.FloatMenuContainer;
import com.tencent.ysdk.floatwindow.iconbubble.BubbleIconView;
import com.tencent.ysdk.floatwindow.iconbubble.FloatingIconView;
import com.tencent.ysdk.floatwindow.iconbubble.HideIconAnimator;
import com.tencent.ysdk.floatwindow.iconbubble.HideIconViewAnimator;
import com.tencent.ysdk.floatwindow.iconbubble.IconBubbleAnimator;
import com.tencent.ysdk.floatwindow.iconbubble.IconCloseStore;
import com.tencent.ysdk.floatwindow.iconbubble.IconCloseView;
import com.tencent.ysdk.floatwindow.iconbubble.IconDragger;
import com.tencent.ysdk.floatwindow.iconbubble.IconHost;
import com.tencent.ysdk.floatwindow.iconbubble.IconTouchStrategyFactory;
import com.tencent.ysdk.stat.report.ReportEventType;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.stat.report.ReportPageType;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.shell.framework.web.browser.BrowserFactory;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FloatWindowManager {

	private static final String TAG = "YSDK MyWindowManager";

	// 全屏透明的点击关闭层
	private View emptyCloseView;

	private WindowManager windowManager;

	/**
	 * Null until ensureIconCreated runs and null again after closeAllViews, which is why most
	 * paths check it before use.
	 */
	private IconHost iconView;
	private IconCloseView closeView;
	/**
	 * Built once by getIconLayoutParams and then reused; the same object is handed to the window
	 * manager and to the hide and bubble animators, so any position written to it is seen by all
	 * of them.
	 */
	private WindowManager.LayoutParams iconParams;
	private HideIconAnimator hideAnimator;
	private BrowserView h5Browser;
	private FloatMenuContainer floatMenuContainer;
	private boolean initialized;					// 是否初始化过
	/**
	 * Written at touch-down and in showBubble; read back when the close prompt answers "still
	 * use", by resetIconWindow, and as the before point in the move report.
	 */
	private Point lastIconPosition = new Point(); 	// icon最后的位置
	private IconDragger iconDragger;				// 拖动icon
	/**
	 * 44 dp converted to pixels for the valid context; used only by resetIconWindow.
	 */
	private int iconSize = DisplayUtil.dip2px(SdkContext.getInstance().getValidContext(), 44);
	private LooperProvider handler = LooperProvider.getInstance();
	private EdgeContainer edgeContainer;
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built manager.
	 */
	private static volatile FloatWindowManager instance;
	/**
	 * Set when the menu is shown; -1 means no duration is pending, and the transparent layer's
	 * click consumes and resets it.
	 */
	private static long floatWindowShowTime = -1;
	// The icon windows lay out into the cutout from API 29 (newLayoutParams), so from there the
	// icon keeps clear of the notch.
	private static boolean notchSupported = Build.VERSION.SDK_INT > Build.VERSION_CODES.P;

	// 修改icon大小, 返回值为是否执行修改操作
	private boolean updateIconSize() {
		// Mode 0 leaves the icon alone; any other mode copies the host's layout size into both the
		// window params and the view's own layout params, then pushes the window update, so
		// callers can OR the result into their own change flag.
		boolean changed = false;
		if (iconView.getCurrentIconViewMode() != 0) {

			WindowManager.LayoutParams layoutParams = getIconLayoutParams();
			layoutParams.width = iconView.getLayoutViewWidth();
			layoutParams.height = iconView.getLayoutViewHeight();

			ViewGroup.LayoutParams viewParams = iconView.getIconView().getLayoutParams();
			viewParams.width = iconView.getLayoutViewWidth();
			viewParams.height = iconView.getLayoutViewHeight();
			iconView.getIconView().setLayoutParams(viewParams);

			getWindowManager().updateViewLayout(iconView.getIconView(), layoutParams);
			changed = true;
		}
		return changed;
	}

	/**
	 * Receives the dragger's gestures; all coordinates are raw screen coordinates.
	 */
	private final IconDragger.TouchCallback iconTouchListener = new IconDragger.TouchCallback() {

		@Override public void onMove(int rawX, int rawY) {
			// While dragging the icon moves without saving and without the no-limits flag, and the
			// drop region is attached and its focus updated on each move.
			moveIconTo(rawX, rawY);
			moveEdgeContainer(rawX, rawY);
		}

		@Override public void onDragEnd(int rawX, int rawY, int edge) {
			if (iconView == null) {
				return;
			}
			iconView.clearIconAnimation();

			// A release inside the drop region hides the icon and shows the close prompt; anywhere
			// else the icon snaps to the edge code the dragger reported.
			boolean inCloseRegion = edgeContainer.isInside(rawX, rawY);

			if (inCloseRegion) {
				// remove icon
				hideIconWindow();
				// 显示提示框
				closeView.show();
			} else { // 放开icon
				// 吸到边缘
				snapIconToEdge(edge);
			}
			// The move is reported in both cases, comparing the touch-down point with the current
			// params, and the drop region is then detached.
			reportIconMove();
			setViewAttached(edgeContainer, false);
		}

		@Override public void onPress() {
			// 记录按下时icon的位置
			if (iconView != null) {
				// Keeps the window position at touch-down so "still use" can put the icon back and
				// the move report has a start point.
				WindowManager.LayoutParams layoutParams = getIconLayoutParams();
				lastIconPosition.x = layoutParams.x;
				lastIconPosition.y = layoutParams.y;
			}
		}

		@Override public void onCancel() {
			// A cancelled gesture only clears animations and detaches the drop region; there is no
			// snap and no report.
			iconView.clearIconAnimation();
			setViewAttached(edgeContainer, false);
		}

		@Override public void onClick(View view) {

			Logger.debug(TAG, "onClick");

			//同一段时间，只能执行一个动画
			if (view.getAnimation() != null && view.getAnimation().hasStarted()) {
				return;
			}

			// 把隐藏动画的view也做清理
			hideAnimator.clearAnimator(iconView.getIconView());

			// 恢复原始的icon大小
			updateIconSize();

			// 点击过之后清除红点
			ConfigManager.getInstance().setRedPointShown(false);
			// 动画旋转参数
			RotateAnimation rotateAnimation = new RotateAnimation(359f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
			                                                      Animation.RELATIVE_TO_SELF, 0.5f);
			// One full turn in reverse, 300 ms, about the view centre; fill-after keeps the end
			// frame until the icon is hidden.
			rotateAnimation.setRepeatCount(0);
			rotateAnimation.setDuration(300);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {

				}

				@Override public void onAnimationEnd(Animation animation) {
					// Goes through getInstance, so the icon hidden and the menu shown are those of
					// the current singleton when the spin ends.
					getInstance().hideIconWindow();
					getInstance().showFloatWindow();
				}

				@Override public void onAnimationRepeat(Animation animation) {

				}
			});
			view.setAnimation(rotateAnimation);
			view.startAnimation(rotateAnimation);

			if (iconView != null) {
				// Reported only while an icon host still exists.
				IconStatistics.reportIconEventWithAction("YSDK_Icon_CLICK_ICON", 0, "onClick", null,
				                                         ReportEventType.Click, "icon");
			}
		}
	};

	private final IconCloseView.IconCloseListener closeViewListener = new IconCloseView.IconCloseListener() {
		@Override public void onStillUse() {
			// Visibility is restored before the position update because updateIconPosition ignores
			// an icon that is not visible; the pre-drag point is snapped by the dragger and saved
			// with the no-limits flag.
			iconView.clearLayoutAnimation();
			iconView.clearIconAnimation();
			iconView.getIconView().setVisibility(View.VISIBLE);
			iconDragger.snapToEdge(iconView.getIconView(), lastIconPosition);
			updateIconPosition(lastIconPosition.x, lastIconPosition.y, true, false);
		}

		@Override public void onClose() {
			// The icon stays GONE but remains added to the window manager, so a later
			// showIconWindow updates it instead of adding it.
			hideIconWindow();
		}
	};

	private FloatWindowManager() {
		// Menu and drop region are created eagerly; icon parts wait for ensureIconCreated.
		floatMenuContainer = new FloatMenuContainer(SdkContext.getInstance().getValidContext());
		edgeContainer = new EdgeContainer(SdkContext.getInstance().getValidContext());
	}

	//超过屏幕，调整到一边
	private void clampToScreen(Point displayPoint) {
		// Clamps the top-left point so the whole icon fits the real screen size; for example, with
		// width 1080 and icon width 132, x 1000 becomes 948, and negative values become 0.
		int realScreenW = DisplayUtil.getRealScreenWidth(SdkContext.getInstance().getActivity());
		int realScreenH = DisplayUtil.getRealScreenHeight(SdkContext.getInstance().getActivity());
		if (displayPoint.x < 0) {
			displayPoint.x = 0;
		}
		if (displayPoint.y < 0) {
			displayPoint.y = 0;
		}
		if (displayPoint.x > realScreenW - iconView.getLayoutViewWidth()) {
			displayPoint.x = realScreenW - iconView.getLayoutViewWidth();
		}
		if (displayPoint.y > realScreenH - iconView.getLayoutViewHeight()) {
			displayPoint.y = realScreenH - iconView.getLayoutViewHeight();
		}
	}

	/**
	 * 创建H5页面
	 */
	private void showH5Menu() {
		ensureIconCreated();
		ensureIconCreated();

		// Browser size is given in percent of the real screen: width leaves room for twice the
		// menu width, height drops the notch offset found in portrait. With width 1080 and menu
		// 180, width is 100 - 360*100/1080 = 66.7; with a 80 px offset on 2340 height, height is
		// about 96.6.
		int floatMenuW = floatMenuContainer.getWidth();
		int orientation = DeviceInfo.getScreenOrientation(SdkContext.getInstance().getActivity());
		//竖屏动态偏移量 = 刘海高度
		int notchOffset = 0;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			Point point = new Point(0, 0);
			iconDragger.snapToNotch(iconView.getIconView(), point);
			notchOffset = point.y;
		}
		//宽度百分比 = 屏幕宽度 - 菜单宽度 * 2
		float h5width = 100 - (floatMenuW * 2) * 100f / DisplayUtil.getRealScreenWidth(
				SdkContext.getInstance().getActivity());
		float h5height = 100 - notchOffset * 100f / DisplayUtil.getRealScreenHeight(SdkContext.getInstance().getActivity());
		// A new browser is created on each call and replaces the previous reference.
		h5Browser = BrowserFactory.create(1, SdkContext.getInstance().getActivity(), h5width,
		                                h5height);

		h5Browser.setType(BrowserView.Type.FLOAT_MENU);
		h5Browser.setBrowserCallback(new BrowserView.BrowserCallback() {
			// Closing the browser drops the reference, closes the menu windows and brings the icon
			// back.
			@Override public void onClose() {
				removeH5Window();
				hideFloatWindow();
				showIconWindow(null);
			}
		});
	}

	private void ensureIconCreated() {
		// Runs once until closeAllViews clears the flag. The icon host must exist before
		// getIconLayoutParams is first called, since it reads the host's layout size, and both
		// animators then share that params object.
		if (initialized) {
			return;
		}

		iconDragger = IconTouchStrategyFactory.create(SdkContext.getInstance(), iconTouchListener);
		iconDragger.setNotchSupported(notchSupported);
		closeView = new IconCloseView(SdkContext.getInstance().getValidContext(), closeViewListener);
		// The bubble variant wraps a plain FloatingIconView and is chosen only when the switch
		// value equals "true"; the default is "false".
		if (SwitchConfig.getStringConfig("YSDK_ICON_BUBBLE", "false").equals("true")) {
			iconView = new BubbleIconView(SdkContext.getInstance().getValidContext(), new FloatingIconView(SdkContext.getInstance().getValidContext(), iconDragger));
		} else {
			iconView = new FloatingIconView(SdkContext.getInstance().getValidContext(), iconDragger);
		}
		if (iconView instanceof BubbleIconView){
			IconBubbleAnimator bubbleAnimator = new IconBubbleAnimator(getIconLayoutParams());
			((BubbleIconView) iconView).setShowIconBubbleAnimator(bubbleAnimator);
		}
		hideAnimator = new HideIconViewAnimator(getIconLayoutParams());
		iconView.setHideIconViewAnimator(hideAnimator);
		initialized = true;
	}

	// 吸附到边缘, edge: 0 左, 1 右, 2 上, 3 下
	private void snapIconToEdge(int edge) {
		// changed records whether the icon moved more than 90 pixels to reach the target edge (a
		// bottom snap always counts), and is later combined with the resize result for
		// scheduleHideToEdge. A right snap puts x at screen width minus icon width minus
		// navigation bar width: with 2340, 132 and 0, x becomes 2208 and counts as changed when it
		// was below 2250.
		Logger.debug(TAG, "edge " + edge);
		if (iconView == null) {
			return;
		}
		iconView.getIconView().setAlpha(1);
		int realScreenW = DisplayUtil.getRealScreenWidth(SdkContext.getInstance().getActivity());
		int navBarW = DisplayUtil.getNavigationBarWidth(SdkContext.getInstance().getActivity());
		boolean changed = false;
		int newX = iconParams.x;
		int newY = iconParams.y;
		switch (edge) {
			case 1: { // 右边缘
				changed = newX < realScreenW - 90;
				newX = realScreenW - iconView.getIconView().getWidth() - navBarW;
			}
			break;
			case 2: { // 上边缘
				changed = newY > 90;
				// Only y moves for a top snap; x is kept.
				newY = 0;
			}
			break;
			case 3: { // 下边缘，按水平位置吸到左边或右边
				// The icon's x minus half its width is compared with the screen middle: with width
				// 1080 and icon 132, x 700 gives 634, which is over 540, so it goes right.
				if (newX - iconView.getIconView().getWidth() / 2 > realScreenW / 2) {
					newX = realScreenW - iconView.getIconView().getWidth() - navBarW;
				} else {
					newX = 0;
				}
				changed = true;
			}
			break;
			default: { // 左边缘
				changed = newX > 90;
				newX = 0;
			}
			break;
		}

		Point position = new Point(newX, newY);
		// The dragger may shift the target point, for instance away from a notch, before it is
		// applied.
		iconDragger.snapToEdge(iconView.getIconView(), position);
		newX = position.x;
		newY = position.y;

		// Must be visible first, otherwise updateIconPosition returns without moving it.
		if (iconView.getIconView().getVisibility() != View.VISIBLE) {
			iconView.getIconView().setVisibility(View.VISIBLE);
		}

		// Saved and placed with the no-limits flag so the snapped window may reach past the screen
		// border.
		updateIconPosition(newX, newY, true, true);

		boolean showRed = ConfigManager.getInstance().isRedPointShown();
		iconView.setRedPointVisible(showRed);
		// updateIconSize is called before the OR so it always runs; with the operands swapped it
		// would be skipped whenever changed is already true.
		changed = updateIconSize() || changed;
		iconView.scheduleHideToEdge(changed, iconView);
	}

	// 图标位移统计
	private void reportIconMove() {
		// Sends the before and after positions from getPositionInfo with the current time.
		ReportHelper.reportWithUser("YSDK_Icon_Move_Icon", 0, "icon move", getPositionInfo(),
		               System.currentTimeMillis(), true);
	}

	private void moveEdgeContainer(int rawX, int rawY) {
		if (edgeContainer == null) {
			return;
		}
		// setViewAttached adds a view only when it has no parent, so calling this on every move
		// does not add windows twice.
		setViewAttached(edgeContainer, true);
		edgeContainer.setFocused(edgeContainer.isInside(rawX, rawY));
		setViewAttached(emptyCloseView, true);
	}

	//加载icon资源
	private void loadIconUrl(final String iconUrl) {
		// showIconWindow usually passes null, so this early return is the common path.
		if (TextUtils.isEmpty(iconUrl)) {
			Logger.error(TAG, "Icon URL is Empty can`t update");
			return;
		}
		ensureIconCreated();
		if (!TextUtils.isEmpty(iconUrl)) {
			//显示url icon
			handler.post(new Runnable() {
				@Override public void run() {
					try {
						Bitmap bm;
						// Try-with-resources closes the stream even when decoding throws.
						try (InputStream in = new URL(iconUrl).openStream()) {
							bm = BitmapFactory.decodeStream(in);
						}
						if (bm != null) {
							if (iconView != null) {
								iconView.setIconBitmap(bm);
							}
						}
					} catch (Exception e) {
						Logger.printException(TAG, e);
					}
				}
			});
		}
	}

	private void moveIconTo(int x, int y) {
		updateIconPosition(x, y, false, false);
	}

	private void updateIconPosition(int x, int y, boolean save, boolean flagNoLimit) {
		// An absent or hidden icon is left where it is, and nothing is saved.
		if (iconView == null || iconView.getIconView().getVisibility() != View.VISIBLE) {
			return;
		}

		WindowManager.LayoutParams params = getIconLayoutParams();
		params.x = x;
		params.y = y;
		// flagNoLimit lets the window extend beyond the screen, used for snapped positions; drags
		// and the default params stay within the screen.
		if (flagNoLimit) {
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |              //允许本窗口外交互
			               WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |             //允许超出屏幕放置
			               WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;                 //防止获取焦点
		}else {
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |              //允许本窗口外交互
					       WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;                 //防止获取焦点
		}

		// The edge is worked out from the new position before the window update and handed to the
		// view afterwards.
		int lastEdge = edgeFor(params.x, params.y);
		getWindowManager().updateViewLayout(iconView.getIconView(), params);
		iconView.setEdge(lastEdge);
		if (save) {
			// The position is stored under the logged-in user's openId, which is where
			// getIconLayoutParams reads it back.
			IconCloseStore.saveIconPosition(UserLoginManager.getInstance().getLoginRet().openId, params.x, params.y);
		}
	}

    private int computeEdgeSide(int orientation, int x, int y, int screenWidth, int screenHeight) {
        // Fallback used when the point is not flush with a border; any orientation other than
        // portrait or landscape gives 0. Portrait 1080x2340: y 400 is top, y 2000 is past 1800 so
        // bottom, y 1000 with x 600 is right. Landscape 2340x1080: x below 540 is left, above 1800
        // is right, otherwise y against 540 picks top or bottom.
        int edge = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            if (y < screenWidth / 2) {
                edge = 2;
            } else if (y > screenHeight - screenWidth / 2) {
                edge = 3;
            } else if (x <= screenWidth / 2) {
                edge = 0;
            } else {
                edge = 1;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            if (x < screenHeight / 2) {
                edge = 0;
            } else if (x <= screenWidth - screenHeight / 2) {
                if (y < screenHeight / 2) {
                    edge = 2;
                } else {
                    edge = 3;
                }
            } else {
                edge = 1;
            }
        }
        return edge;
    }

	/**
	 * @return 距离最近的屏幕边缘: 0 左, 1 右, 2 上, 3 下
	 */
    private int edgeFor(int x, int y) {
        // Exact border matches are tested first, in the order left, right, top, bottom, so the
        // first match wins; anything else falls back to computeEdgeSide.
        int screenWidth = DisplayUtil.getScreenWidth(SdkContext.getInstance().getActivity()); // 宽度
        int screenHeight = DisplayUtil.getScreenHeight(SdkContext.getInstance().getActivity()); // 高度

        // Without a notch rect the plain screen size is used; with one, left counts anywhere
        // within one icon width of the rect's left side.
        Rect screenRect = iconDragger.getNotchRect();
        int ori = DeviceInfo.getScreenOrientation(SdkContext.getInstance().getActivity());
        int edge;
        if (screenRect == null) {
            Logger.debug(TAG, "screenRect is null");
            if (x == 0) {
                return 0;
            }
            else if (x == screenWidth - iconView.getIconView().getWidth()) {
                return 1;
            } else if (y <= 0) {
                return 2;
            } else if (y == screenHeight - iconView.getIconView().getHeight()) {
                return 3;
            } else {
                edge = computeEdgeSide(ori, x, y, screenWidth, screenHeight);
            }
        } else {
            if (x <= screenRect.left + iconView.getIconView().getWidth()) {
                return 0;
            }
            else if (x == screenRect.right - iconView.getIconView().getWidth()) {
                return 1;
            } else if (y <= screenRect.top) {
                return 2;
            } else if (y == screenRect.bottom - iconView.getIconView().getHeight()) {
                return 3;
            } else {
            edge = computeEdgeSide(ori, x, y, screenWidth, screenHeight);
            }
        }

		return edge;
	}

	private WindowManager.LayoutParams getIconLayoutParams() {
		// Later calls return the same object; the first call needs iconView to exist for its size.
		if (iconParams != null) {
			return iconParams;
		}
		iconParams = newLayoutParams();

		iconParams.width = iconView.getLayoutViewWidth();
		iconParams.height = iconView.getLayoutViewHeight();
		int locationX = IconCloseStore.getIconX(UserLoginManager.getInstance().getLoginRet().openId);
		int locationY = IconCloseStore.getIconY(UserLoginManager.getInstance().getLoginRet().openId);

		// A stored y of 0 or less is replaced by 92 dp; the stored x is used as is.
		if(locationY <= 0){ // 初始位置
			locationY = DisplayUtil.dip2px(SdkContext.getInstance().getValidContext(), 92);
		}
		Point displayPoint = new Point(locationX, locationY);
		iconParams.x = displayPoint.x;
		iconParams.y = displayPoint.y;
		Logger.debug(TAG, "init x : " + displayPoint.x + " , y : " + displayPoint.y + " , locationXFromStorage : " +
				locationX + " , locationYFromStorage : " + locationY);
		iconParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |              //允许本窗口外交互
		                   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;                 //防止获取焦点

		return iconParams;
	}

	public static FloatWindowManager getInstance(){
		// Double-checked locking: the lock is taken only while no instance exists, for example on
		// first use or after closeAllViews.
		if (instance == null){
			synchronized (FloatWindowManager.class){
				if(instance == null){
					instance = new FloatWindowManager();
				}
			}
		}
		return instance;
	}

	private Map<String, String> getPositionInfo() {
		Map<String, String> map = new HashMap<>();
		// Values are written as "{x,y}", for example "{120,300}".
		map.put("iconPrePosition", "{" + lastIconPosition.x + "," + lastIconPosition.y + "}");
		WindowManager.LayoutParams params = getIconLayoutParams();
		map.put("iconAftPosition", "{" + params.x + "," + params.y + "}");
		return map;
	}

	public void hideFloatWindow() {
		// Detaches only the menu and the transparent layer; the icon is left as it is.
		Logger.debug(TAG, "hideFloatWindow");
		// 注销点击外部消失事件
		if (floatMenuContainer != null) {
			setViewAttached(floatMenuContainer, false);
		}
		if (emptyCloseView != null) {
			emptyCloseView.setVisibility(View.GONE);
			setViewAttached(emptyCloseView, false);
		}
	}

	public void hideIconWindow() {
		// The icon becomes GONE but stays added to the window manager.
		Logger.debug(TAG, "hideIconWindow");
		if (iconView != null) {
			iconView.getIconView().setVisibility(View.GONE);
		}
	}

	/**
	 * 在H5页面中加载链接
	 */
	public BrowserView loadH5Url(final String jumpUrl) {
		// An empty URL returns null without creating a browser; otherwise each call builds a new
		// browser through showH5Menu and appends the icon version, package name, screen direction
		// value, a fixed scene value and the SDK version to the query.
		Logger.debug(TAG, "loadUrlInH5Async");
		if (StringUtils.isEmpty(jumpUrl)) {
			Logger.error(TAG, "jumpUrl is null");
			return null;
		}
		showH5Menu();

		String bindJumpUrl = UrlEncoder.appendParams(jumpUrl,
		                         "version=" + IconApi.getInstance().getIconVersion() + "&pkgname=" +
		                                 SdkContext.getInstance().getValidContext().getPackageName() + "&gameScreenDir=" +
		                                 SdkContext.getInstance().getOrientation().getValue() +
		                                 "&scene=20180701&YSDKVersion=" + SdkContext.getInstance().getSdkVersion());

		h5Browser.loadUrl(bindJumpUrl);
		h5Browser.setViewVisibility(View.VISIBLE);
		return h5Browser;
	}

	public void removeH5Window() {
		// Here it only unhooks the callback and drops the reference.
		Logger.debug(TAG, "removeH5Async");
		if (h5Browser != null) {
			h5Browser.setBrowserCallback(null);
			h5Browser = null;
		}
	}

	// 重置iconview的大小和位置
	public void resetIconWindow() {
		// Writes the 44 dp size and the touch-down position straight into iconParams, which must
		// already exist, then lets showIconWindow clamp and apply them.
		WindowManager.LayoutParams params = iconParams;
		params.height = iconSize;
		params.width = iconSize;
		params.x = lastIconPosition.x;
		params.y = lastIconPosition.y;
		showIconWindow(null);
	}

	public void showFloatWindow() {
		Logger.debug(TAG, "showFloatWindow");

		// Both config gates must pass before anything is created or shown.
		if (!ConfigManager.getInstance().isEnabled()) {
			Logger.debug(TAG, "float menu can't be showed by config ");
			return;
		}

		if (!ConfigManager.getInstance().isSandboxShowEnabled()) {
			Logger.debug(TAG, "float menu can't be showed by sandbox config ");
			return;
		}
		ensureIconCreated();
		floatMenuContainer.refresh();
		// 修改参数
		WindowManager.LayoutParams layoutParams = newLayoutParams();
		// Width wraps the menu content; the notch offset from the dragger is applied by
		// adjustLayout, and the gravity then overrides the default top-left.
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |              //防止获取焦点
		                     WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |             //允许超出屏幕放置
		                     WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;               //允许本窗口外交互

		// 偏移量
		Point point = new Point(0, 0);
		iconDragger.snapToNotch(floatMenuContainer, point);
		Logger.debug(TAG, point.toString());
		floatMenuContainer.adjustLayout(layoutParams, point);
		layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		floatMenuContainer.setLayoutParams(layoutParams);
		floatMenuContainer.animateIn(true);
		floatWindowShowTime = System.currentTimeMillis();
		// 全屏透明
		if (emptyCloseView == null) {
			emptyCloseView = new View(SdkContext.getInstance().getValidContext());
			emptyCloseView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Logger.debug(TAG, "empty close button click");

					// With a browser open, a tap outside closes it, resets the menu tab and
					// reports the time the menu was shown, only once since the time is reset to
					// -1; without one, it closes the menu and brings the icon back.
					if (h5Browser != null) {
						h5Browser.closeBrowser();
						floatMenuContainer.resetTab();
						Map<String, String> params = new HashMap<>();
						if (floatWindowShowTime > 0) {
							params.put("showDuration", String.valueOf(System.currentTimeMillis() - floatWindowShowTime));
							floatWindowShowTime = -1;
						}
						IconStatistics.reportIconEventWithAction("YSDK_Icon_FLOAT_WINDOW_DURATION", 0,
						                                         "floatWindowDuration", params, ReportEventType.Click,
						                                         "floatWindow");
					} else {
						hideFloatWindow();
						showIconWindow(null);
					}
				}
			});
		}

		emptyCloseView.setVisibility(View.VISIBLE);

		WindowManager.LayoutParams layoutParams2 = newLayoutParams();
		layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
		emptyCloseView.setLayoutParams(layoutParams2);

		floatMenuContainer.visible = true;
		// The layer is added before the menu so the menu window, added later, lies above it while
		// the layer catches taps elsewhere.
		setViewAttached(emptyCloseView, true);
		setViewAttached(floatMenuContainer, true);
		// A fresh 32-character id marks this menu showing in the report.
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		IconStatistics.IconEventParams p = new IconStatistics.IconEventParams();
		p.setEventName("YSDK_Icon_FLOAT_SHOW");
		p.setEventCode(0);
		p.setEventLabel("showFloatWindow");
		p.setPageType(ReportPageType.FloatWindow);
		p.setPageId("1");
		p.setSceneId(sessionId);
		p.setEventType(ReportEventType.Show);
		p.setEventExtra("floatWindow");
		IconStatistics.reportIconEventRecord(p);
	}

	public void showBubble(TaskModel taskModel) {
		// Only the bubble variant shows bubbles; the current position is kept first, so iconParams
		// must already be built.
		if (iconView instanceof BubbleIconView) {
			lastIconPosition.x = iconParams.x;
			lastIconPosition.y = iconParams.y;

			((BubbleIconView) iconView).showBubble(taskModel);
		}
	}

	/**
	 * 显示Icon，恢复上次停留位置并吸边
	 */
	public synchronized void showIconWindow(String url) {
		// Icon parts are created before the config gates, so they exist even when showing is
		// refused.
		Logger.debug(TAG, "showIconWindow");
		ensureIconCreated();

		if (!ConfigManager.getInstance().isEnabled()) {
			Logger.debug(TAG, "icon can't be showed by config ");
			return;
		}


		if (!ConfigManager.getInstance().isSandboxShowEnabled()) {
			Logger.debug(TAG, "icon can't be showed by sandbox config ");
			return;
		}
		// 修改成全屏
		WindowManager.LayoutParams layoutParams = newLayoutParams();
		// Full-screen params for the drop region are set here but it is attached only during a
		// drag.
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		edgeContainer.setLayoutParams(layoutParams);
		edgeContainer.focused = true;

		WindowManager.LayoutParams pp = getIconLayoutParams();
		Point displayPoint = new Point(pp.x, pp.y);
		// The restored position is clamped so the icon cannot reappear off screen after a rotation
		// or size change.
		clampToScreen(displayPoint);
		pp.x = displayPoint.x;
		pp.y = displayPoint.y;
		iconView.getIconView().setLayoutParams(pp);

		int lastEdge = edgeFor(pp.x, pp.y);
		// A hidden icon keeps its parent, so it is updated; a first show or a rebuilt icon is
		// added.
		if (iconView.getIconView().getParent() != null) {
			getWindowManager().updateViewLayout(iconView.getIconView(), pp);
		} else {
			getWindowManager().addView(iconView.getIconView(), pp);
		}
		iconView.setEdge(lastEdge);
		loadIconUrl(url);
		boolean showRed = ConfigManager.getInstance().isRedPointShown();
		iconView.setRedPointVisible(showRed);
		iconView.getIconView().setVisibility(View.VISIBLE);
		iconView.fadeIconView();
		// Passing true makes the hide-to-edge schedule treat this as a change.
		iconView.scheduleHideToEdge(true, iconView);
		IconStatistics.reportIconEventWithAction("YSDK_Icon_SHOW_ICON", 0, "showIconWindow", null, ReportEventType.Show,
		                                         "icon");
	}

	/**
	 * 刷新icon的红点状态
	 */
	public void notifyStateChange() {
		// Builds the icon if needed, so the null branch is reached only if building failed to set
		// iconView.
		ensureIconCreated();
		if (iconView != null) {
			Log.d(RedPointManager.TAG, "Icon notifyStateChange updateViewRed point");
			boolean showRed = ConfigManager.getInstance().isRedPointShown();
			iconView.setRedPointVisible(showRed);
		} else {
			Log.d(RedPointManager.TAG, "Icon notifyStateChange has no Icon to be show");
		}
	}

	public void setViewAttached(View view, boolean attached) {
		// Attaching uses the view's own layout params, so they must be set first; a view with a
		// parent is not added again, and errors from the window manager are only logged.
		if (view == null) {
			return;
		}
		try {
			if (attached) {
				if (view.getParent() == null) {
					getWindowManager().addView(view, view.getLayoutParams());
				}
			} else {
				if (view.getParent() != null) {
					getWindowManager().removeView(view);
				}
			}
		} catch (Exception e) {
			Logger.printException(TAG, e);
		}
	}

	public void closeAllViews() {
		// Each removal ignores errors, so views never added do not stop the rest; afterwards
		// getInstance builds a new manager, and calls on this one find null views and return
		// early.
		Logger.debug(TAG, "closeAllView");
		if(h5Browser != null){
			removeH5Window();
			h5Browser = null;
		}

		if (iconView != null) {
			iconView.getIconView().setVisibility(View.GONE);
			iconView.clearIconAnimation();

			// cleanup
			try {
				getWindowManager().removeView(iconView.getIconView());
			}catch (Exception e){
				//ignore
			}
			iconView = null;
			initialized = false;
		}

		if(floatMenuContainer != null){
			floatMenuContainer.setVisibility(View.GONE);
			try {
				getWindowManager().removeView(floatMenuContainer);
			}catch (Exception e){
				//ignore
			}

			floatMenuContainer = null;
		}

		if(edgeContainer != null){
			edgeContainer.setVisibility(View.GONE);
			try {
				getWindowManager().removeView(edgeContainer);
			}catch (Exception e){
				//ignore
			}
			edgeContainer = null;
		}

		if(emptyCloseView != null) {
			emptyCloseView.setVisibility(View.GONE);
			try {
				getWindowManager().removeView(emptyCloseView);
			}catch (Exception e){
				//ignore
			}
			emptyCloseView = null;
		}
		instance = null;
	}

	public WindowManager.LayoutParams newLayoutParams() {
		// Panel-type window; from API 29 it may draw into the short-edge cutout, and top-left
		// gravity makes x and y offsets from the top-left corner.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		return layoutParams;
	}

	public WindowManager getWindowManager() {
		// Cached from the first activity asked; later calls reuse it even if the activity changes.
		if (windowManager == null) {
			windowManager = (WindowManager) SdkContext.getInstance().getActivity().getSystemService(
					Context.WINDOW_SERVICE);
		}
		return windowManager;
	}
}
