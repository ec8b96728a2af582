/*
 * Drives guest logins against StandInServer, each time with a guest reply written to a temporary
 * JSON file whose path goes in a system property. Every test calls loginWith, which sets that
 * property before starting the server; @After stops the server and clears the property. The tests
 * then check what each judgeLoginData instruction does: the login flag, the game's dialog, the
 * execution report, the real-name page and its visitor or repeated login, and that nothing happens
 * when the module's switch is off.
 */
package com.tencent.ysdk.shell.module.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.app.module.antiaddiction.AntiAddictionManager;
import com.tencent.ysdk.bridge.ApiBridge;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Anti-addiction rules in the guest login reply, as the game meets them through YDSinit. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * A format string: %d fills modal (0 or 1) and %s adds more fields before the closing brace.
     * For example, format(WORK_TIP, 0, ",\"ruleFamily\":\"xg_work_tip\"") ends in
     * "modal":0,"ruleName":"work_tip","ruleFamily":"xg_work_tip"}.
     */
    private static final String WORK_TIP = "{\"type\":1,\"title\":\"Rest reminder\",\"msg\":\"Play less on work days\","
            + "\"modal\":%d,\"ruleName\":\"work_tip\"%s}";
    /**
     * The outer object is left open, so callers must add either "}" or a
     * ",\"visitorLoginData\":{...}}" member to finish it.
     */
    private static final String REAL_NAME = "{\"judgeLoginData\":{\"ret\":0,\"traceId\":\"T2\",\"instructions\":[{\"type\":1,"
            + "\"url\":\"http://127.0.0.1:18790/realname\",\"ruleName\":\"smrz\",\"ruleFamily\":\"xg_smrz\"}]}";
    /**
     * Collects every login result the listener receives. The newest entry is the one the tests
     * check.
     */
    private final List<UserLoginRet> results = new ArrayList<>();

    @Before
    public void start() {
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        UserLoginManager.addLoginListener(results::add);
    }

    @After
    public void stop() {
        StandInServer.stop();
        System.clearProperty(StandInServer.DATA_PROPERTY);
    }

    /**
     * Wraps the reply as {"guest": ...}. The file is deleted when the JVM exits, and the property
     * is set before the server starts.
     */
    private UnityPlayerActivity loginWith(String guest) throws Exception {
        File data = File.createTempFile("standin", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), ("{\"guest\":" + guest + "}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(StandInServer.DATA_PROPERTY, data.getPath());
        StandInServer.start();
        return GuestLoginTest.loginThroughTheGame(results);
    }

    /**
     * Puts a single instruction under judgeLoginData with ret 0 and traceId T1. That T1 is the
     * instrTraceId the first test expects in the report.
     */
    private static String judge(String instruction) {
        return "{\"judgeLoginData\":{\"ret\":0,\"traceId\":\"T1\",\"instructions\":[" + instruction + "]}}";
    }

    /**
     * Counts over a copy of REQUESTS taken once, so requests recorded during the count are not
     * seen.
     */
    private static int requests(String path) {
        int count = 0;
        for (StandInServer.Request request : new ArrayList<>(StandInServer.REQUESTS)) {
            count += request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    /** The game's anti-addiction dialog, once it shows (the game keeps one open at a time). */
    private static AlertDialog gameDialog() throws InterruptedException {
        // Waits until the game's flag is set before reading the latest dialog, so a dialog from
        // before the rule fired is never returned.
        GuestLoginTest.waitFor(() -> UnityPlayerActivity.mAntiAddictExecuteState);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(AlertDialog dialog) {
        // Idling after the click runs whatever the click posted to the main thread before the
        // test's next check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each match replaces the last one, so the newest request for the path is returned, or null
     * when there is none.
     */
    private static StandInServer.Request last(String path) {
        StandInServer.Request last = null;
        for (StandInServer.Request request : new ArrayList<>(StandInServer.REQUESTS)) {
            last = request.path.equals(path) ? request : last;
        }
        return last;
    }

    /**
     * Only a BrowserView that is still attached, with a non-null parent, counts. Returns null when
     * no page is open.
     */
    private static BrowserView browser() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof BrowserView && view.getParent() != null) {
                return (BrowserView) view;
            }
        }
        return null;
    }

    /**
     * Clicks every TextView child of the page, which is how these tests close it.
     */
    private static void close(BrowserView browser) {
        for (int i = 0; i < browser.getChildCount(); i++) {
            if (browser.getChildAt(i) instanceof TextView) {
                browser.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void loginLimitLetsTheGameInShowsTheDialogAndReportsTheExecution() throws Exception {
        UnityPlayerActivity activity = loginWith(judge(String.format(WORK_TIP, 0, ",\"ruleFamily\":\"xg_work_tip\"")));
        // With modal 0 the login itself succeeds with flag 0, and the game's layout keeps one
        // child.
        assertEquals(0, results.get(results.size() - 1).flag);
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.unity_layout)).getChildCount());
        // The dialog is waited for only after the game reports its start, because that is when the
        // rule is carried out.
        assertTrue(ApiBridge.setAntiAddictGameStart());
        AlertDialog dialog = gameDialog();
        assertEquals("Rest reminder", shadowOf(dialog).getTitle().toString());
        assertEquals("Play less on work days", shadowOf(dialog).getMessage().toString());
        // The report is sent off the test thread, so the test polls until it arrives before
        // reading its parameters.
        GuestLoginTest.waitFor(() -> requests("/hope/reportExecute") > 0);
        StandInServer.Request report = last("/hope/reportExecute");
        assertEquals("work_tip", report.param("ruleName"));
        assertEquals("T1", report.param("instrTraceId"));
        assertTrue(Long.parseLong(report.param("execTime")) > 0);
        assertEquals(results.get(results.size() - 1).openId, report.param("openid"));

        // Confirming the non-modal dialog clears the game's flag and leaves the process alive.
        confirm(dialog);
        assertFalse(UnityPlayerActivity.mAntiAddictExecuteState);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void modalInstructionEndsTheGameOnConfirm() throws Exception {
        // modal 1 makes the same tip end the game, shown by the process being killed once the
        // dialog is confirmed.
        loginWith(judge(String.format(WORK_TIP, 1, ",\"ruleFamily\":\"xg_work_noplay\"")));
        AlertDialog dialog = gameDialog();
        assertEquals("Rest reminder", shadowOf(dialog).getTitle().toString());
        confirm(dialog);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Clearing the killed-process record stops this kill from showing up in later wasKilled
        // checks.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void realNameFailsTheLoginOpensThePageAndClosingItLogsInAsVisitor() throws Exception {
        loginWith(REAL_NAME + ",\"visitorLoginData\":{\"visitorSwitch\":1,\"visitorLoginState\":0}}");
        // The real-name rule fails the login with flag 3103 and a toast, then opens the
        // instruction's URL in a page.
        assertEquals(3103, results.get(results.size() - 1).flag);
        assertEquals("您的账号没有进行实名认证，请完成实名认证后重试", ShadowToast.getTextOfLatestToast());
        GuestLoginTest.waitFor(() -> browser() != null);
        BrowserView page = browser();
        assertEquals("http://127.0.0.1:18790/realname", shadowOf((android.webkit.WebView) page.getChildAt(0)).getLastLoadedUrl());
        ViewGroup.LayoutParams size = page.getLayoutParams();
        // The page is 95% of the real screen width, truncated to an int; a 1080-pixel screen gives
        // 1026.
        assertEquals((int) (DisplayUtil.getRealScreenWidth(page.getContext()) * 95f / 100), size.width);

        // The result count is taken before closing, so the wait below sees only the login that the
        // close causes.
        int logins = results.size();
        close(page);
        GuestLoginTest.waitFor(() -> results.size() > logins);
        UserLoginRet visitor = results.get(results.size() - 1);
        assertEquals(0, visitor.flag);
        assertEquals("visitor login", visitor.msg);
        assertTrue(AntiAddictionManager.getInstance().isLimitEnabled());
        // The visitor login's guest_verify_login request carries visitor_switch=1.
        assertEquals("1", last("/auth/guest_verify_login").param("visitor_switch"));
    }

    @Test
    public void realNameWithoutVisitorModeLogsInAsGuestAgainWhenThePageCloses() throws Exception {
        // Without visitorLoginData, closing the page makes a fresh guest login. That adds two more
        // guest_verify_login requests and one more 3103 result, and the page opens again.
        loginWith(REAL_NAME + "}");
        GuestLoginTest.waitFor(() -> browser() != null);
        int verifies = requests("/auth/guest_verify_login");
        int logins = results.size();
        close(browser());
        GuestLoginTest.waitFor(() -> results.size() > logins && browser() != null);
        assertEquals(verifies + 2, requests("/auth/guest_verify_login"));
        assertEquals(3103, results.get(results.size() - 1).flag);
        assertEquals(logins + 1, results.size());
        // Closes the page that the repeated login reopened.
        close(browser());
    }

    @Test
    public void switchOffLetsTheLoginThroughUntouched() throws Exception {
        // Sets the module's private switchOn field to false by reflection. The finally block sets
        // it back so the other tests see the module on.
        Field switchOn = ModuleManager.getInstance().getModule("antiAddiction").getClass().getDeclaredField("switchOn");
        switchOn.setAccessible(true);
        switchOn.set(ModuleManager.getInstance().getModule("antiAddiction"), false);
        try {
            // Requests from earlier logins may already be in REQUESTS, so a baseline is taken
            // before this login.
            int reports = requests("/hope/reportExecute");
            // A modal instruction that would end the game if the module were on.
            loginWith(judge(String.format(WORK_TIP, 1, ",\"ruleFamily\":\"xg_work_tip\"")));
            assertEquals(0, results.get(results.size() - 1).flag);
            assertFalse(UnityPlayerActivity.mAntiAddictExecuteState);
            assertEquals(reports, requests("/hope/reportExecute"));
            assertNull(browser());
        } finally {
            switchOn.set(ModuleManager.getInstance().getModule("antiAddiction"), true);
        }
    }
}
