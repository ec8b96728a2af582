/*
 * Checks that an icon action asked for before the menu has loaded is kept and carried out once a
 * guest login through the game has loaded the menu. The news item is requested first, then the
 * login runs, and the test waits for the in-app browser to show the news page.
 */
package com.tencent.ysdk.immersiveicon;

import android.app.Activity;
import android.os.Looper;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static com.tencent.ysdk.immersiveicon.ImmersiveIconTest.NEWS_PAGE;
import static com.tencent.ysdk.immersiveicon.ImmersiveIconTest.shownPage;
import static com.tencent.ysdk.shell.module.user.GuestLoginTest.loginThroughTheGame;
import static com.tencent.ysdk.shell.module.user.GuestLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Its own JVM: the module keeps its menu once loaded. */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveIconReplayTest {
    @Before
    public void start() {
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
    }

    @After
    public void stop() {
        StandInServer.stop();
    }

    @Test
    public void anActionAskedBeforeTheMenuLoadsRunsOnceItHas() throws Exception {
        // No login has happened yet, so the menu is not loaded when the action is asked for;
        // idling the main looper runs whatever this call posted.
        ImmersiveIconManager.getInstance().sendPerformAction("news", null);
        shadowOf(Looper.getMainLooper()).idle();

        List<UserLoginRet> logins = new ArrayList<>();
        UserLoginManager.addLoginListener(logins::add);
        Activity activity = loginThroughTheGame(logins);
        waitFor(() -> shownPage(activity) != null);
        assertEquals(NEWS_PAGE, shownPage(activity));
    }
}
