package com.tencent.ysdk.report2;

import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.report.db.ReportTableModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CgiFallbackTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void batchThatCannotBeSentIsStoredAndPostedWithTheNextOne() throws Exception {
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        ReportModule module = (ReportModule) ModuleManager.getInstance().getModule("report");

        module.reportCgi("/msg/msg_push", 1, "offline", 10, 0, System.currentTimeMillis(), true);
        CgiReportTest.await(() -> ReportTableModel.loadReports("report_cgi").size() == 1, "not stored");

        StandInServer.start();
        module.reportCgi("/msg/msg_push", 0, "online", 10, 20, System.currentTimeMillis(), true);
        CgiReportTest.await(() -> StandInServer.CGI_ITEMS.size() == 2, StandInServer.CGI_ITEMS);
        assertEquals("offline", StandInServer.CGI_ITEMS.get(0).get("detail"));
        assertEquals("online", StandInServer.CGI_ITEMS.get(1).get("detail"));
        assertEquals(1, StandInServer.REQUESTS.size());
        CgiReportTest.await(() -> ReportTableModel.loadReports("report_cgi").isEmpty(), "stored rows left");
    }
}
