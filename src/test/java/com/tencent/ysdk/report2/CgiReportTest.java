package com.tencent.ysdk.report2;

import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.device.NetworkUtils2;
import com.tencent.ysdk.framework.YSDKInitProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CgiReportTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    static void await(java.util.function.BooleanSupplier done, Object state) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(state), done.getAsBoolean());
    }

    @Test
    public void fullCacheIsPostedToTheStatsCgi() throws Exception {
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        ReportModule module = (ReportModule) ModuleManager.getInstance().getModule("report");
        long start = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            module.reportCgi("/auth/guest_verify_login", i, "detail" + i, 10, 20, start, false);
        }

        await(() -> StandInServer.CGI_ITEMS.size() == 5, StandInServer.CGI_ITEMS);
        await(() -> module.pendingReports.isEmpty(), module.pendingReports);
        Map<String, String> item = StandInServer.CGI_ITEMS.get(4);
        assertEquals("/auth/guest_verify_login", item.get("commandid"));
        assertEquals("4", item.get("resultcode"));
        assertEquals("detail4", item.get("detail"));
        String apn = NetworkUtils2.getNetworkName(RuntimeEnvironment.getApplication());
        assertEquals(apn, item.get("apn"));
        String wifi = NetworkUtils2.getActiveNetworkTypeName(RuntimeEnvironment.getApplication());
        assertTrue(item.get("deviceinfo"), item.get("deviceinfo").endsWith("&network=" + apn + "&sdcard=0&wifi=" + wifi));
    }
}
