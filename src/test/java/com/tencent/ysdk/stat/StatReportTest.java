package com.tencent.ysdk.stat;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.GuestLoginTest;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import c.e.a.a.a_2;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StatReportTest {

    @After
    public void stop() {
        StandInServer.stop();
    }

    @Test
    public void guestLoginSuccessEventReachesTheAnalyticsWithLoginAndDeviceFields() throws Exception {
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        List<UserLoginRet> results = new ArrayList<>();
        UserLoginManager.addLoginListener(results::add);
        // This is the only login in the test, so results.get(0) below is its result.
        GuestLoginTest.loginThroughTheGame(results);

        Map<String, String> event = null;
        // Keeps the last event whose name matches exactly, scanning a copy of the recorded list.
        for (Map<String, String> e : new ArrayList<>(a_2.events)) {
            if ("YSDK_User_Login_Success".equals(e.get("event"))) {
                event = e;
            }
        }
        // The message is the whole event list, so a failure shows what was recorded instead.
        assertNotNull(String.valueOf(a_2.events), event);
        assertEquals("1106000001", event.get("app_key"));
        assertEquals(results.get(0).openId, event.get("open_id"));
        assertEquals("guest", event.get("login_type"));
        assertEquals("guest", event.get("loginPlatform"));
        assertEquals("click", event.get("event_type"));
        assertEquals("00000000", event.get("channel_id"));
        // Under Robolectric the device model reads as "robolectric".
        assertEquals("robolectric", event.get("model"));
        assertEquals("android", event.get("os_type"));
        assertEquals("1.8.3", event.get("sdk_version"));
    }
}
