/*
 * Runs a guest login through the game under Robolectric, then lets an uncaught exception end a
 * background thread. It checks that a_2.crashes holds exactly one crash, that the YSDK_BUGLY log
 * tag shows the crash type and message, and that the stored crash text carries the logged-in
 * user's openId, the SDK version and an extmsg field.
 */
package com.tencent.ysdk.shell.module.bugly.crash;

import android.os.Looper;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.GuestLoginTest;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import c.e.b.f.e.a_2;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashAfterLoginIsRecordedWithTheUserAndTheSdkExtras() throws Exception {
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        // Advancing the main looper by five seconds runs the start-up work the provider posted, so
        // the login below starts from a set-up SDK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StandInServer.start();
        List<UserLoginRet> results = new ArrayList<>();
        UserLoginManager.addLoginListener(results::add);
        GuestLoginTest.loginThroughTheGame(results);
        StandInServer.stop();

        // The exception is never caught inside the thread, so it reaches the uncaught-exception
        // handler; join() makes the checks wait until that handler has returned.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        worker.join();

        // The module's callback logged the crash and gave its extras; the login tagged the user.
        assertEquals(1, a_2.crashes.size());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_BUGLY")) {
            logged.add(item.msg);
        }
        assertTrue(logged.toString(), logged.contains("Crash Happen Type:0 TypeName:JAVA_CRASH") && logged.contains("errorMessage:boom"));
        String crash = a_2.crashes.get(0);
        // The trailing space after the openId stops a longer value that only starts with the same
        // id from passing.
        assertTrue(crash, crash.contains("user=" + results.get(0).openId + " "));
        assertTrue(crash, crash.contains("ysdkver=1.8.3") && crash.contains("extmsg="));
    }
}
