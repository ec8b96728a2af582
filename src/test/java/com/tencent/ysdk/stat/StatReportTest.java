package com.tencent.ysdk.stat;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.stat.report.ReportEventType;
import com.tencent.ysdk.stat.report.ReportHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import c.e.a.a.a_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StatReportTest {

    /** The event the guest login reports on success (GuestUserModule.reportGuestLogin's call). */
    @Test
    public void loginSuccessEventReachesTheAnalyticsWithLoginAndDeviceFields() {
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        Map<String, String> params = new HashMap<>();
        params.put("loginPlatform", "guest");
        ReportHelper.reportWithEventType("YSDK_User_Login_Success", 0, "", 7, "G-1001", params,
                System.currentTimeMillis() / 1000, true, ReportEventType.Click, "");

        Map<String, String> event = null;
        for (Map<String, String> e : a_2.events) {
            if ("YSDK_User_Login_Success".equals(e.get("event"))) {
                event = e;
            }
        }
        assertNotNull(String.valueOf(a_2.events), event);
        assertEquals("1106000001", event.get("app_key"));
        assertEquals("G-1001", event.get("open_id"));
        assertEquals("guest", event.get("login_type"));
        assertEquals("guest", event.get("loginPlatform"));
        assertEquals("click", event.get("event_type"));
        assertEquals("00000000", event.get("channel_id"));
        assertEquals("robolectric", event.get("model"));
        assertEquals("android", event.get("os_type"));
        assertEquals("1.8.3", event.get("sdk_version"));
    }
}
