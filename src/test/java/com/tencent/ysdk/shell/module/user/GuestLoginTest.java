package com.tencent.ysdk.shell.module.user;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tencent.ysdk.bridge.ApiBridge;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.net.ApiRequest;
import com.tencent.ysdk.net.HttpDispatcher;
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
import java.util.Map;
import java.util.function.BooleanSupplier;

import c.e.a.a.a_2;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    /**
     * Collects every result the login manager reports. It is package-visible so the no-argument
     * loginThroughTheGame can use it.
     */
    final List<UserLoginRet> results = new ArrayList<>();

    @Before
    public void start() {
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        UserLoginManager.addLoginListener(results::add);
    }

    @After
    public void stop() {
        StandInServer.stop();
    }

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 25 ms each time, so it gives
     * up after about 5 seconds. It never throws on timeout; the caller's assertions fail instead.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle runs whatever was posted after the condition became true, such as listener
        // callbacks queued behind the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    UnityPlayerActivity loginThroughTheGame() throws InterruptedException {
        return loginThroughTheGame(results);
    }

    /** Launches the game's activity, which logs in as guest (YDSinit), and waits for the result. */
    public static UnityPlayerActivity loginThroughTheGame(List<UserLoginRet> results) throws InterruptedException {
        // The size is taken before launching so the wait is for a new result, even when the list
        // already holds results from earlier logins.
        int before = results.size();
        // setup() takes the activity through create, start and resume before YDSinit starts the
        // login.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent()).setup().get();
        activity.YDSinit();
        waitFor(() -> results.size() > before);
        return activity;
    }

    @Test
    public void newGuestThenReturningGuestLogInAndTheGameStarts() throws Exception {
        UnityPlayerActivity activity = loginThroughTheGame();
        FrameLayout unity = activity.findViewById(R.id.unity_layout);
        // Exactly one child in unity_layout means the successful login attached the game view
        // once.
        assertEquals(1, unity.getChildCount());
        UserLoginRet first = results.get(results.size() - 1);
        assertEquals(0, first.flag);
        assertTrue(first.isFirst());
        assertTrue(first.openId.startsWith("G"));
        // The new guest's open id must also be the newest one stored in the guest database,
        // because the second login relies on it.
        assertEquals(first.openId, GuestUserDao.queryLatestUser().openId);
        assertEquals("00000000", ApiBridge.getRegisterChannelId());
        boolean reported = false;
        // Iterates over a copy of the recorded events, so entries appended while the loop runs
        // cannot disturb it.
        for (Map<String, String> event : new ArrayList<>(a_2.events)) {
            reported |= String.valueOf(event.get("event")).endsWith("User_Login_Success");
        }
        assertTrue(reported);

        loginThroughTheGame();
        UserLoginRet second = results.get(results.size() - 1);
        assertEquals(0, second.flag);
        assertFalse(second.isFirst());
        assertEquals(first.openId, second.openId);
        String sentOpenId = null;
        // Scans every recorded request and keeps the openid from the last guest-verify call, which
        // is the one the second login sent.
        for (StandInServer.Request request : StandInServer.REQUESTS) {
            if (request.path.equals("/auth/guest_verify_login")) {
                sentOpenId = request.param("openid");
            }
        }
        assertEquals(first.openId, sentOpenId);
    }

    @Test
    public void statusAboveThreeHundredAndBodiesWithoutRetMapToTheirCodes() throws Exception {
        assertEquals(100102, failureOf("/no/such/route"));
        // This query answers with a body that has no ret field, which the dispatcher reports as
        // 100104.
        assertEquals(100104, failureOf("/d?dn=localhost&type=A"));
    }

    private static int failureOf(String path) throws InterruptedException {
        // A one-element array lets the anonymous class write the outcome. The value 0 means no
        // answer yet, so a failure with ret 0 would also wait out the full timeout.
        final int[] code = {0};
        ApiRequest request = new ApiRequest(path) {
            @Override
            protected String getApiName() {
                return StandInServer.URL + path;
            }

            @Override
            protected void onSuccess(int ret, HttpResponse response) {
                code[0] = -1;
            }

            @Override
            protected void onFailure(int ret, String body) {
                code[0] = ret;
            }
        };
        HttpDispatcher.getInstance().send(request);
        waitFor(() -> code[0] != 0);
        return code[0];
    }
}
