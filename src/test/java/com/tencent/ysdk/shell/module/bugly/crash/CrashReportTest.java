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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StandInServer.start();
        List<UserLoginRet> results = new ArrayList<>();
        UserLoginManager.addLoginListener(results::add);
        GuestLoginTest.loginThroughTheGame(results);
        StandInServer.stop();

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        worker.join();

        assertEquals(1, a_2.crashes.size());
        String crash = a_2.crashes.get(0);
        assertTrue(crash, crash.contains("app=1106000001 user=" + results.get(0).openId + " package=com.tencent.ysdk version=1.8.3"));
        assertTrue(crash, crash.contains("message=boom") && crash.contains("ysdkver=1.8.3") && crash.contains("extmsg="));
    }
}
