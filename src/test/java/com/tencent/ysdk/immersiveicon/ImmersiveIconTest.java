package com.tencent.ysdk.immersiveicon;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static com.tencent.ysdk.shell.module.user.GuestLoginTest.loginThroughTheGame;
import static com.tencent.ysdk.shell.module.user.GuestLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveIconTest {
    static final String NEWS_PAGE = "http://127.0.0.1:18790/menu/news";
    /**
     * The gift page URL carries portrait and landscape size parameters, and the browser must load
     * the full string, parameters included.
     */
    static final String GIFT_PAGE = "http://127.0.0.1:18790/menu/gift?portrait_width=90&portrait_height=70&landscape_width=60&landscape_height=90";
    final List<UserLoginRet> logins = new ArrayList<>();
    /**
     * Each red-dot change the game listener receives, recorded as tag=value in the order it
     * arrives.
     */
    final List<String> redDots = new ArrayList<>();

    @Before
    public void start() {
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        UserLoginManager.addLoginListener(logins::add);
        ImmersiveIconManager.getInstance().setListener((tag, red) -> redDots.add(tag + "=" + red));
    }

    @After
    public void stop() {
        StandInServer.stop();
    }

    /** The in-app browser shown over the activity, or null. */
    public static BrowserView browser(Activity activity) {
        // Windows come from the shadow of the activity's window manager, and the first BrowserView
        // in that list is returned.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof BrowserView) {
                return (BrowserView) view;
            }
        }
        return null;
    }

    static String shownPage(Activity activity) {
        BrowserView browser = browser(activity);
        return browser == null ? null : shadowOf((WebView) browser.getChildAt(0)).getLastLoadedUrl();
    }

    static StandInServer.Request menuRequest() {
        // Walks a copy because the server thread may still be adding requests; the first request
        // whose cmd is get_game_menu is returned.
        for (StandInServer.Request request : new ArrayList<>(StandInServer.REQUESTS)) {
            if ("get_game_menu".equals(request.param("cmd"))) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void afterLoginTheMenuLoadsAnItemTagOpensItsPageAndRedDotsReachTheGameByTag() throws Exception {
        Activity activity = loginThroughTheGame(logins);
        waitFor(() -> menuRequest() != null);
        // The menu must be requested for the user reported by the first login result.
        assertEquals(logins.get(0).openId, menuRequest().param("openid"));

        // the red item: its page opens and its red dot is cleared for the game
        ImmersiveIconManager.getInstance().sendPerformAction("gift", null);
        waitFor(() -> shownPage(activity) != null);
        assertEquals(GIFT_PAGE, shownPage(activity));
        // Exactly one red-dot change is expected: gift set to false.
        assertEquals("[gift=false]", redDots.toString());
    }
}
