/*
 * Drives UnityPlayerActivity through Robolectric's ActivityController to cover several things.
 * These are the privacy consent dialog, splash and express ads, play-time reports, forwarding to
 * the Unity player, rotation, guest login, permissions and notification-click reports. Launch and
 * the test helpers advance the main looper's clock, so timed work such as ad display runs on
 * demand. The ReportAgent singleton and UnityPlayer.sMessages record what was reported or sent to
 * the engine. They are cleared before each test, and lastParams and countEvents read them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fun.report.sdk.ReportAgent;
import com.ralbevik.balls.listener.ADListener;
import com.ralbevik.balls.manager.BigWinAD;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.GuestLoginTest;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private final ReportAgent agent = ReportAgent.getInstance();

    @Before
    public void clear() {
        // The events and params lists are parallel by index, so both are cleared together and each
        // test sees only its own reports.
        agent.events.clear();
        agent.params.clear();
        UnityPlayer.sMessages.clear();
    }

    /**
     * Advances the main looper's clock by the given time, running every task due within it.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * After setup, 100 ms of looper time lets the tasks posted during launch run.
     */
    private static ActivityController<UnityPlayerActivity> launch(Intent intent) {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        run(100);
        return controller;
    }

    /**
     * Stores the same consent flag that the privacy dialog's agree button writes, so later
     * launches skip the dialog.
     */
    private static void agree() {
        RuntimeEnvironment.getApplication().getSharedPreferences("cf", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit();
    }

    /**
     * Returns the parameters of the latest report with this event name, or null if it was never
     * reported.
     */
    private Map<String, Object> lastParams(String event) {
        int i = agent.events.lastIndexOf(event);
        return i < 0 ? null : agent.params.get(i);
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWhoseLinkOpensTheTerms() {
        UnityPlayerActivity activity = launch(new Intent()).get();
        TextView progress = activity.findViewById(R.id.progress_text);
        assertTrue(progress.getText().toString().startsWith("加载中:"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView description = dialog.findViewById(R.id.description);
        Spanned text = (Spanned) description.getText();
        // Finds the link text "《服务条款》", meaning "terms of service", and clicks the span at its
        // first character.
        int start = text.toString().indexOf("《服务条款》");
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(description);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.getString(R.string.tos), opened.getDataString());
        // Without consent, the game view is not attached.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.unity_layout)).getChildCount());
    }

    @Test
    public void disagreeFinishesTheActivity() {
        UnityPlayerActivity activity = launch(new Intent()).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.not_used_btn).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("cf", Context.MODE_PRIVATE).getBoolean("agree", false));
    }

    @Test
    public void agreeStoresConsentShowsSplashAdThenGameAndNextLaunchSkipsDialog() {
        UnityPlayerActivity activity = launch(new Intent()).get();
        // Agreeing attaches the player at once. The splash ad then needs looper time to show.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        assertTrue(activity.getSharedPreferences("cf", Context.MODE_PRIVATE).getBoolean("agree", false));
        FrameLayout unity = activity.findViewById(R.id.unity_layout);
        assertEquals(activity.mUnityPlayer, unity.getChildAt(0));
        // After 1500 ms the splash ad is showing, loading reads 100 percent and the splash view is
        // hidden.
        run(1500);
        FrameLayout ad = activity.findViewById(R.id.splash_ad_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());
        assertTrue(agent.events.contains("nx_ad_splash_show"));
        assertEquals("加载中:  100%", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.splash_view).getVisibility());
        // The "home" express interstitial is filled once the splash ad shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Resetting the dialog record makes the latest dialog belong to the second launch.
        ShadowDialog.reset();
        UnityPlayerActivity second = launch(new Intent()).get();
        Dialog latest = ShadowDialog.getLatestDialog();
        // The second launch either shows no dialog or shows one that is not the privacy dialog,
        // and it attaches the game at once.
        assertTrue(String.valueOf(latest), latest == null || latest.findViewById(R.id.agree_btn) == null);
        assertEquals(1, ((FrameLayout) second.findViewById(R.id.unity_layout)).getChildCount());
    }

    @Test
    public void splashClosesWhenTheAdFailsToo() {
        List<String> outcomes = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An ad built this way, in the test environment, reports only a load error after fill and
        // show, with no show or close callbacks.
        BigWinAD ad = new BigWinAD(activity, "", 360);
        ad.setADListener(new ADListener() {
            public void onAdClick() { outcomes.add("click"); }
            public void onAdClose() { outcomes.add("close"); }
            public void onAdShow() { outcomes.add("show"); }
            public void onLoadError(String msg) { outcomes.add("loadError"); }
            public void onLoadSuss() { outcomes.add("loaded"); }
            public void onReward() { outcomes.add("reward"); }
            public void onShowFailed(String msg) { outcomes.add("showFailed"); }
        });
        ad.fill();
        ad.show(new FrameLayout(activity));
        run(100);
        assertEquals(List.of("loadError"), outcomes);

        // Without a network the splash ad fails, and the splash still closes.
        agree();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // No active network is set before launch, so the splash ad cannot show.
        UnityPlayerActivity game = launch(new Intent()).get();
        run(1500);
        assertFalse(agent.events.contains("nx_ad_splash_show"));
        assertEquals(View.GONE, game.findViewById(R.id.splash_ad_layout).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.splash_view).getVisibility());
    }

    @Test
    public void resumeLoadsOneMoreSplashAdClearedWhenItCloses() {
        agree();
        ActivityController<UnityPlayerActivity> controller = launch(new Intent());
        // After 7000 ms the launch's own splash ad has come and gone, so its shows are counted as
        // a baseline.
        run(7000);
        int shows = countEvents("nx_ad_splash_show");
        controller.pause().resume();
        run(1000);
        // A pause and resume adds exactly one splash show within 1000 ms.
        assertEquals(shows + 1, countEvents("nx_ad_splash_show"));
        FrameLayout ad = controller.get().findViewById(R.id.splash_ad_layout);
        assertEquals(1, ad.getChildCount());
        // After another 6000 ms the ad has closed, its view is removed and the field is cleared.
        run(6000);
        assertEquals(0, ad.getChildCount());
        assertNull(controller.get().mSplashAD);
        controller.resume();
        run(1000);
        // A further resume with no pause shows no new splash ad.
        assertEquals(shows + 1, countEvents("nx_ad_splash_show"));
    }

    private int countEvents(String event) {
        int n = 0;
        for (String e : agent.events) {
            if (e.equals(event)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void homeKeyReportsPlayTimeNeverNegative() throws Exception {
        agree();
        UnityPlayerActivity activity = launch(new Intent()).get();
        // The private field time holds the start of play in milliseconds. Setting it 3000 ms in
        // the past gives a known minimum for the report.
        java.lang.reflect.Field time = UnityPlayerActivity.class.getDeclaredField("time");
        time.setAccessible(true);
        time.setLong(activity, System.currentTimeMillis() - 3000);
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        run(10);
        long played = (Long) lastParams("user_play_time").get("gameTime");
        // The reported time is at least the 3000 ms set and under a minute. The engine is also
        // told to run its exit report.
        assertTrue(played >= 3000 && played < 60000);
        assertTrue(UnityPlayer.sMessages.contains("UnityRequest.ExitReport()"));

        // A start time 60000 ms in the future would give -60000. The report must clamp it to 0.
        time.setLong(activity, System.currentTimeMillis() + 60000);
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        run(10);
        assertEquals(0L, lastParams("user_play_time").get("gameTime"));
    }

    @Test
    public void gameHostForwardsEventsAndBackGoesToTheGame() {
        agree();
        UnityPlayerActivity activity = launch(new Intent()).get();
        UnityPlayer player = activity.mUnityPlayer;
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onWindowFocusChanged(true);
        activity.onLowMemory();
        // Level 15 is TRIM_MEMORY_RUNNING_CRITICAL. The frequency check below shows it reaches the
        // player as a second lowMemory call.
        activity.onTrimMemory(15);
        assertTrue(player.calls.containsAll(List.of("resume", "injectEvent", "windowFocusChanged:true", "lowMemory")));
        assertEquals(2, java.util.Collections.frequency(player.calls, "lowMemory"));
        // Back does not finish the activity. It is forwarded to the engine as a message.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(UnityPlayer.sMessages.contains("UnityRequest.UnityBackPressed(onBackPressed)"));
        activity.onUnityPlayerUnloaded();
        // After the player unloads, the test accepts either a task moved to the back or an
        // activity that is its task's root.
        assertTrue(shadowOf(activity).isTaskMovedToBack() || activity.isTaskRoot());
    }

    @Test
    public void rotationReachesTheEngineWithoutRecreatingTheActivity() {
        agree();
        ActivityController<UnityPlayerActivity> controller = launch(new Intent());
        UnityPlayerActivity activity = controller.get();
        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        // The orientation is flipped, whichever it was, so the change is a real rotation.
        rotated.orientation = rotated.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
        // The controller still holds the same instance, so the change was handled without
        // recreating the activity.
        assertSame(activity, controller.get());
        assertTrue(activity.mUnityPlayer.calls.contains("configurationChanged"));
    }

    @Test
    public void guestLoginBeforeAndAfterConsentAttachesTheGameOnce() throws Exception {
        StandInServer.start();
        // This class has no @After method, so the finally block stops the server.
        try {
            Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
            List<UserLoginRet> results = new ArrayList<>();
            UserLoginManager.addLoginListener(results::add);
            UnityPlayerActivity activity = launch(new Intent()).get();
            Dialog privacy = ShadowDialog.getLatestDialog();
            // The first login runs before consent. The second runs after agreeing and must
            // succeed.
            activity.YDSinit();
            GuestLoginTest.waitFor(() -> results.size() > 0);
            privacy.findViewById(R.id.agree_btn).performClick();
            activity.YDSinit();
            GuestLoginTest.waitFor(() -> results.size() > 1);
            run(1500);
            assertEquals(0, results.get(1).flag);
            assertEquals(1, ((FrameLayout) activity.findViewById(R.id.unity_layout)).getChildCount());
            // Two logins still attach the game once and show a single splash ad.
            assertEquals(1, countEvents("nx_ad_splash_show"));
        } finally {
            StandInServer.stop();
        }
    }

    @Test
    public void permissionsAreAskedAndTheResultRecorded() {
        UnityPlayerActivity activity = launch(new Intent()).get();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // Request code 101 with result 0, which is PERMISSION_GRANTED, makes the activity record a
        // first-time value above zero.
        activity.onRequestPermissionsResult(101, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{0});
        assertTrue(activity.getSharedPreferences("share_data", Context.MODE_PRIVATE).getLong("first_time", 0) > 0);
    }

    @Test
    public void notificationClickIsReportedColdAndWarm() {
        agree();
        // The notification action with from=notification marks a cold start from a notification
        // click.
        Intent cold = new Intent("com.ralbevik.balls.NOTIFICATION").putExtra("from", "notification")
                .putExtra("title", "标题").putExtra("content", "内容");
        ActivityController<UnityPlayerActivity> controller = launch(cold);
        assertEquals("inOther", lastParams("NX_notify_click").get("type"));
        assertEquals("标题", lastParams("NX_notify_click").get("title"));
        // Delivering the same intent to the running activity reports the click as inGame instead
        // of inOther.
        controller.newIntent(new Intent(cold));
        assertEquals("inGame", lastParams("NX_notify_click").get("type"));
    }
}
