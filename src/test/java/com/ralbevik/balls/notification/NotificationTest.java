/*
 * Follows a notification from posting to tap. sendNotification must post id 7 with the given title
 * and text and report a push event. Sending its content intent must start an activity that
 * resolves to the launcher activity. Creating that activity must report a click event with the
 * expected type, title and content.
 */
package com.ralbevik.balls.notification;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fun.report.sdk.ReportAgent;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void tappingTheNotificationOpensTheLauncherWhichReportsTheClick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReportAgent report = ReportAgent.getInstance();
        // The report agent is process-wide, so earlier entries are cleared before indexOf looks
        // for this test's click.
        report.events.clear();
        report.params.clear();

        Notification.sendNotification(app, "标题", "内容", 7);

        android.app.Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("标题", posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertEquals("内容", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertTrue(report.events.contains("NX_notify_push"));

        // Sending the pending intent records an activity start on the application's shadow, which
        // the next line reads back.
        posted.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // The click report is looked up only after this activity is created from the intent.
        Robolectric.buildActivity(UnityPlayerActivity.class, started).setup();

        // params is indexed in step with events, so the click's parameters sit at its event's
        // position.
        Map<String, Object> click = report.params.get(report.events.indexOf("NX_notify_click"));
        assertEquals("inOther", click.get("type"));
        assertEquals("标题", click.get("title"));
        assertEquals("内容", click.get("content"));
    }
}
