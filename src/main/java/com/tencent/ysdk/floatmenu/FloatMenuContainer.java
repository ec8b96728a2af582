/*
 * Shows the float menu panel: a horizontal row holding a spacer and an animated panel. The panel
 * has a head avatar, an optional screenshot button and a vertical column of tabs built from
 * ConfigManager's menu items. refresh loads the avatar and rebuilds the tabs; animateIn then
 * slides the panel in and clicks the first tab once. Each tab click loads the tab's H5 page
 * through FloatWindowManager, swaps the tab images and reports click and dwell events. A fast
 * leftward swipe, a touch that begins outside the tab column, or the back key slides the panel
 * out, then hides the float window and shows the icon again. verticalContainer is set only in
 * buildMenu, so refresh must run before any touch arrives.
 */
package com.tencent.ysdk.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.core.AvatarCache;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.floatwindow.FloatWindowManager;
import com.tencent.ysdk.floatwindow.IconStatistics;
import com.tencent.ysdk.floatwindow.RedPointManager;
import com.tencent.ysdk.floatwindow.iconbubble.IconCloseStore;
import com.tencent.ysdk.stat.report.ReportEventType;
import com.tencent.ysdk.stat.report.ReportPageType;
import com.tencent.ysdk.share.ShareApi;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.framework.common.ui.res.ResUtil;
import com.tencent.ysdk.module.user.RelationInfo;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class FloatMenuContainer extends LinearLayout implements View.OnTouchListener {
    /**
     * Used for both the panel and the spacer, so the landscape gap beside the panel matches the
     * panel's color.
     */
    @ColorInt
    private static final int BACKGROUND_COLOR = Color.parseColor("#0A0B16");
    private View animView;
    private LinearLayout verticalContainer;
    private ImageView headIcon;
    private View spaceView;
    private TextView screenCapture;
    /**
     * Recorded on ACTION_DOWN and read on ACTION_UP to decide whether the gesture began inside the
     * tab column.
     */
    private int downX;
    private int downY;
    private int moveX;
    private VelocityTracker velocityTracker;

    /**
     * Number of tabs built from the item list; getRealHeight also uses it to size the panel.
     */
    private int visibleCount;
    /**
     * Set when the slide-out starts and cleared when it ends. While set, touches and the back key
     * cannot start another slide-out.
     */
    private boolean animating;
    /**
     * Horizontal velocity in pixels per second, taken at the last move event; a negative value
     * means leftward.
     */
    private float velocity;
    private Context context;
    /**
     * The list that ConfigManager returns, taken by reference in buildMenu.
     */
    List<MenuItem> menuItems;
    /**
     * Kept parallel to menuItems, so the view at index i shows item i.
     */
    List<MenuItemView> menuViews;

    /**
     * Position of the most recently clicked tab.
     */
    private int currentIndex = 0;

    /**
     * Set by buildMenu so that the end of the next slide-in clicks the first tab. It is then
     * cleared, so later slide-ins without a rebuild keep the tab the user chose.
     */
    private boolean pendingFirstClick = false;

    /**
     * Title of the tab being viewed, paired with tabStartTime. An empty name means no tab is being
     * timed, and reportTabDuration then sends nothing.
     */
    private String currentTabName = "";
    private long tabStartTime = 0;
    /**
     * Last URL loaded by a tab click; it is sent with the dwell report.
     */
    private String loadedH5Url = "";
    /**
     * Set by buildMenu and reported as needShowFirstIcon.
     */
    private boolean firstIconShown = false; 
    
    public volatile boolean visible;

    public FloatMenuContainer(Context context) {
        super(context);
        // The inflated layout supplies the panel, avatar, capture button and tab column that the
        // finds below look up.
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_icon_float_menu_view"), this);
        setOrientation(HORIZONTAL);
        this.context = context;
        animView = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_floatwindow"));
        animView.setBackgroundColor(BACKGROUND_COLOR);

        headIcon = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_xiaoxi_icon"));

        screenCapture = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_float_view_screen_capture"));
        // The screenshot button shows only when this switch is on, and the switch defaults to off.
        if (!SwitchConfig.getSwitch("YSDK_ICON_CAPTURE_SWITCH", false)) {
            screenCapture.setVisibility(View.GONE);
        }


        spaceView = new View(context);
        spaceView.setBackgroundColor(BACKGROUND_COLOR);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        spaceView.setLayoutParams(lp);
        spaceView.setVisibility(View.GONE);
        // The spacer is inserted at index 0, so it sits before the panel in the horizontal row. It
        // starts at zero width and GONE, and only adjustLayout changes it.
        addView(spaceView, 0);

        setupClickListeners();
        setOnTouchListener(this);
    }

    /**
     * Display height minus the status bar height, which is 0 in fullscreen.
     */
    private int getScreenHeight() {
        int height = getResources().getDisplayMetrics().heightPixels;
        return height - getStatusBarHeight();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A 180 dp base plus 60 dp per visible tab, with each term converted to pixels. With 4 tabs
     * this is 180 dp + 240 dp = 420 dp.
     */
    public int getRealHeight() {
        return DisplayUtil.dip2px(SdkContext.getInstance().getContext(), 180) + DisplayUtil.dip2px(SdkContext.getInstance().getContext(), (visibleCount) * 60);
    }

    private int getScrollVelocity() {
        // A window of 1000 ms gives the velocity in pixels per second; only the x component is
        // used.
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }

    /**
     * Reads the system status_bar_height dimension and returns 0 when the activity window has
     * FLAG_FULLSCREEN. If context is not an Activity, the cast throws and is caught. The method
     * then returns the height already read, because result was set before the cast.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Resources res = getContext().getResources();
            int stateId = res.getIdentifier("status_bar_height", "dimen", "android");
            result = res.getDimensionPixelSize(stateId);
            int flag = ((Activity) context).getWindow().getAttributes().flags;
            // 全屏时没有状态栏
            if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                result = 0;
            }
            Logger.info("Browser", "status_bar_height:" + result);
        } catch (Exception e) {
            Logger.error("Browser", e.toString());
        }
        return result;
    }

    /**
     * Returns false, so the view's own touch handling still runs after this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // Screen rectangle of the tab column; ACTION_UP uses it to recognize a touch that began
        // outside the tabs.
        Rect rect = new Rect();
        verticalContainer.getGlobalVisibleRect(rect);

        // Every event, including the down, is fed to the tracker before the switch, so the
        // velocity covers the whole gesture.
        trackVelocity(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                velocity = getScrollVelocity();
                break;
            case MotionEvent.ACTION_UP:
                if (!animating) {
                    // Slides out on a swipe of more than 10 px with a velocity below -100 px/s,
                    // which means leftward. For example, down at x=300 and last move at x=200 with
                    // a velocity of -800 qualifies. Otherwise, a touch that started outside the
                    // tab column also closes the panel.
                    if (Math.abs(moveX - downX) > 10 && velocity < -100) {
                        animateOut(true);
                    } else if (!rect.contains(downX, downY)) {
                        animateOut(true);
                    }
                }
                // The tracker is recycled on every up event and recreated by trackVelocity at the
                // next event.
                recycleVelocityTracker();
                break;
        }

        return false;
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Slides the panel off toward the icon's side over 400 ms, hides the float window when done,
     * and shows the icon again when isShowIcon is true. All tabs are made unclickable first, so no
     * tab click can fire during the slide.
     */
    private void animateOut(final boolean isShowIcon) {
        boolean isCloseToLeft = true;
        // The icon's x position is stored per openId. On a 1080 px wide screen, x=600 is at least
        // 540, so the panel slides right.
        int x = IconCloseStore.getIconX(UserLoginManager.getInstance().getLoginRet().openId);
        if (x >= DisplayUtil.getScreenWidth(context) / 2) {
            isCloseToLeft = false;
        }
        final boolean left = isCloseToLeft;

        for (int index = 0; index < verticalContainer.getChildCount(); index++) {
            verticalContainer.getChildAt(index).setClickable(false);
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, left ? -1.0F : 1.0F, Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F);
        translateAnimation.setDuration(400);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the window first, then clears animating, then brings back the icon.
                FloatWindowManager.getInstance().hideFloatWindow();
                animating = false;
                if (isShowIcon) {
                    FloatWindowManager.getInstance().showIconWindow(null);
                }

            }
        });
        animView.startAnimation(translateAnimation);

    }

    /**
     * Slides the panel in from the given side over 300 ms. When the slide ends and buildMenu has
     * armed pendingFirstClick, it clicks the first tab so that tab's page loads.
     */
    public void animateIn(boolean isLeft) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                isLeft ? -1.0F : 1.0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
                Animation.RELATIVE_TO_SELF, 0F);

        translateAnimation.setDuration(300);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (verticalContainer.getChildCount() > 0 && pendingFirstClick) {
                    verticalContainer.getChildAt(0).performClick();
                    pendingFirstClick = false;
                }
            }
        });
        animView.startAnimation(translateAnimation);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed only on key-up while no slide-out is running. The key-down, and a back
        // press during a slide, fall through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && !animating) {
                animateOut(true);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Expects a tracker to exist; onTouch ensures this because trackVelocity runs before any
     * recycle.
     */
    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void setupClickListeners() {
        screenCapture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareApi.getInstance().shareScreenshot();
            }
        });

        headIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The head tap only reports an event; it opens nothing.
                IconStatistics.reportIconEventWithAction("YSDK_Icon_HEAD_ONCLICK", 0, "head icon click",
                        null, ReportEventType.Click, "floatHead");
            }
        });

    }


    /**
     * Sends how long the current tab has been open, together with the first item's title, whether
     * the first tab was auto-shown, and the last loaded URL.
     */
    private void reportTabDuration() {
        if (!TextUtils.isEmpty(currentTabName)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("iconName", currentTabName);
            // A tab opened at t=10000 and reported at t=25000 gives "15000".
            params.put("showDuration", String.valueOf((System.currentTimeMillis() - tabStartTime)));
            params.put("firstIconName", menuItems.get(0).getTitle());
            params.put("needShowFirstIcon", String.valueOf(firstIconShown));
            params.put("loadH5", loadedH5Url);
            IconStatistics.reportIconEvent("YSDK_Icon_FLOAT_TAB_DURATION", 0, "tabShowDuration", params);
        }
    }

    /**
     * Reports the open tab's dwell time, then clears the timer so the next click starts a fresh
     * measurement.
     */
    public void resetTab() {
        reportTabDuration();
        currentTabName = "";
        tabStartTime = 0;
    }

    /**
     * Rebinds every visible tab image, using the selected picture for current and the normal
     * picture for all others. It recomputes visibleCount with the same cap as buildMenu, so
     * menuViews must hold at least that many views.
     */
    private void setButtonState(MenuItemView current) {
        if (menuItems == null || menuViews == null) {
            return;
        }
        int maxCount = SwitchConfig.getIntConfig("YSDK_ICON_MAX_NUM", 10);
        if (menuItems.size() > (maxCount - 1)) {
            visibleCount = maxCount;
        } else {
            visibleCount = menuItems.size();
        }
        for (int index = 0; index < visibleCount; index++) {
            MenuItem item = menuItems.get(index);
            MenuItemView view = menuViews.get(index);
            boolean isActive = (current == view);
            item.bindImage(view.iconView, isActive);
        }
    }

    /**
     * Takes the first person from a successful (flag 0) type-1 result, caches that person's avatar
     * under their openId and shows it on the head icon. Any other result is only logged. An empty
     * person list makes firstElement throw, and the catch absorbs it.
     */
    private class RelationCallback implements RelationListener {
        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {

            Vector<RelationInfo> vector = null;
            RelationInfo info = null;

            if (userRelationRet.flag == 0 && 1 == userRelationRet.type) {
                try {
                    vector = userRelationRet.persons;
                    info = vector.firstElement();
                    AvatarCache.getInstance().setEntry(info.openId, info.nickName, info.pictureUrl);
                    AvatarCache.getInstance().showAvatar(headIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.debug("query user info is bad");
            }
        }

    }

    /**
     * Shows the cached avatar for the logged-in openId. When no URL is cached, it queries user
     * info instead, and RelationCallback shows the avatar once the answer arrives.
     */
    private void loadHeadIcon() {
        UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
        String icon = AvatarCache.getInstance().getUrlForKey(ret.openId);
        if (StringUtils.isEmpty(icon)) {
            UserLoginManager.getInstance().queryUserInfo(PlatformType.fromCode(ret.platform), new RelationCallback());
        } else {
            AvatarCache.getInstance().showAvatar(headIcon);
        }
    }

    /**
     * Clears and rebuilds the tab column from ConfigManager's items. A null list leaves the column
     * empty and visibleCount unchanged, and it does not arm the first-tab click.
     */
    private void buildMenu() {
        verticalContainer = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_float_view_vertical_Item"));
        verticalContainer.removeAllViews();
        menuItems = ConfigManager.getInstance().getMenuItems();
        menuViews = new ArrayList();
        if (menuItems == null) {
            return;
        }
        int maxCount = SwitchConfig.getIntConfig("YSDK_ICON_MAX_NUM", 10);
        // A size of at least the maximum shows the maximum number of tabs. With the default of 10,
        // 15 items show 10 tabs and 6 items show 6.
        if (menuItems.size() > (maxCount - 1)) {
            visibleCount = maxCount;
        } else {
            visibleCount = menuItems.size();
        }
        pendingFirstClick = true;
        firstIconShown = true;
        
        for (int index = 0; index < visibleCount; index++) {
            final MenuItem item = menuItems.get(index);
            String title = item.getTitle();
            final MenuItemView itemView = new MenuItemView(context);
            menuViews.add(itemView);
            itemView.titleView.setText(title);
            item.bindImage(itemView.iconView, false);
            // isNew asks RedPointManager again rather than using the parsed flag.
            if (item.isNew()) {
                itemView.setRed(true);
            } else {
                itemView.setRed(false);
            }

            final int position = index;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Switching to another tab reports the previous tab's dwell time and starts
                    // timing the new one. Clicking the same title again keeps the running timer,
                    // so two items with the same title count as one tab.
                    if (!currentTabName.equals(item.getTitle())) {
                        reportTabDuration();
                        currentTabName = item.getTitle();
                        tabStartTime = System.currentTimeMillis();
                    }

                    // Clears the red point in three places: the item, the view and
                    // RedPointManager's stored state.
                    item.setNew(false);
                    itemView.setRed(false);
                    RedPointManager.updateRedPointState(item.getRedPointId(), item.getLastTs());

                    String baseUrl = item.getJumpUrl();

                    // Only a non-empty URL is trimmed; an empty or null URL is passed on
                    // unchanged.
                    if (!TextUtils.isEmpty(baseUrl)) {
                        baseUrl=baseUrl.trim();
                    }

                    // uniq_id is appended to the trimmed URL, and the full URL is kept for the
                    // dwell report.
                    String url = UrlEncoder.appendParams(baseUrl, "uniq_id=" + item.getUniqId());
                    loadedH5Url = url;
                    FloatWindowManager.getInstance().loadH5Url(url);
                    currentIndex = position;
                    // The tab images are swapped after the page load is requested, so the clicked
                    // tab shows its selected picture.
                    setButtonState(itemView);



                    IconStatistics.IconEventParams params = new IconStatistics.IconEventParams();
                    params.setEventName("YSDK_Icon_ITEM_ONCLICK");
                    params.setEventCode(0);
                    params.setEventLabel("click");
                    HashMap<String, String> eventParams = new HashMap();
                    eventParams.put("iconName", item.getTitle());
                    eventParams.put("loadH5", String.valueOf(url));
                    params.setEventParams(eventParams);
                    params.setPageType(ReportPageType.FloatWindow);
                    params.setPageId(String.valueOf(position));
                    // Each click gets a fresh 32-character hex scene id, which is a random UUID
                    // with its dashes removed.
                    String sceneId= UUID.randomUUID().toString().replace("-","");
                    params.setSceneId(sceneId);
                    params.setEventType(ReportEventType.Click);
                    params.setEventExtra("floatTab");
                    IconStatistics.reportIconEventRecord(params);

                }
            });

            // Each view is added at its own index, so the tab order follows the item order.
            verticalContainer.addView(itemView, index);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

	/**
	 * In landscape, the spacer is shown at width mov.x, which pushes the panel sideways. In
	 * portrait, the spacer is hidden and y is set to mov.y. Other orientations change nothing. The
	 * method only writes the y field; it does not push the params to the window.
	 */
	public void adjustLayout(WindowManager.LayoutParams layoutParams,Point mov) {
		int screenOrientation = DeviceInfo.getScreenOrientation(getContext());
		if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			spaceView.setVisibility(VISIBLE);
			ViewGroup.LayoutParams lp = spaceView.getLayoutParams();
			lp.width = mov.x;
			spaceView.setLayoutParams(lp);
		}else if(screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			spaceView.setVisibility(GONE);
			layoutParams.y=mov.y;
		}
		
	}

    /**
     * Loads the avatar, then builds the tabs. buildMenu also arms the first-tab click, so refresh
     * must run before animateIn.
     */
    public void refresh() {
        loadHeadIcon();
        buildMenu();
    }


}
