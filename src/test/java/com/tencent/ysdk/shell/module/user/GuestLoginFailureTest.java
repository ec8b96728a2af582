package com.tencent.ysdk.shell.module.user;

import android.widget.FrameLayout;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.guest.GuestLoginRet;
import com.tencent.ysdk.shell.module.user.guest.db.GuestUserDao;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * Apart from GuestLoginTest: the guest module keeps the last guest in memory, and these start from
 * a stored guest that the server does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginFailureTest {
    private final List<UserLoginRet> results = new ArrayList<>();

    @Before
    public void start() {
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        // Every login the manager reports while the test runs lands here, so the test reads the
        // newest entry rather than a fixed index.
        UserLoginManager.addLoginListener(results::add);
    }

    @After
    public void stop() {
        StandInServer.stop();
    }

    @Test
    public void refusedGuestAndUnreachableServerEndInAFailureFlag() throws Exception {
        GuestUserDao.saveUser(guestWithOpenId("GUNKNOWN"));
        UnityPlayerActivity activity = GuestLoginTest.loginThroughTheGame(results);
        assertEquals(3000, results.get(results.size() - 1).flag);
        // An empty unity_layout means the game view was never attached after the failed login.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.unity_layout)).getChildCount());

        // The second attempt finds no server at all. The @After method calls stop again
        // afterwards.
        StandInServer.stop();
        // The same list is passed, so its last entry is the result of this second login.
        GuestLoginTest.loginThroughTheGame(results);
        assertEquals(3000, results.get(results.size() - 1).flag);
    }

    /**
     * Builds a login record holding only the given open id, with every other field left at its
     * default.
     */
    private static GuestLoginRet guestWithOpenId(String openId) {
        GuestLoginRet ret = new GuestLoginRet();
        ret.openId = openId;
        return ret;
    }
}
