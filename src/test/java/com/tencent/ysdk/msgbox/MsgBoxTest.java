package com.tencent.ysdk.msgbox;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.core.broadcast.LocalBroadcaster;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.ui.res.ResUtil;
import com.tencent.ysdk.model.TaskModel;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.pay.receiver.PayCallback;
import com.tencent.ysdk.pay.receiver.PayCallbackHolder;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;
import com.tencent.ysdk.shell.module.user.GuestLoginTest;
import com.tencent.ysdk.shell.module.user.UserLoginManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgBoxTest {
    /**
     * Every login result the SDK reports; the list is passed to the login helper.
     */
    private final List<UserLoginRet> results = new ArrayList<>();
    private UnityPlayerActivity activity;

    @Before
    public void start() {
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        UserLoginManager.addLoginListener(results::add);
    }

    @After
    public void stop() {
        // The browser keeps one open view per type for the process: close the ones this test opened.
        for (View view : activity == null ? new ArrayList<View>() : new ArrayList<>(windows())) {
            if (view instanceof BrowserView) {
                ((BrowserView) view).closeBrowser();
            }
        }
        StandInServer.stop();
        // Drops the data file set by useData so that it does not carry into later tests.
        System.clearProperty(StandInServer.DATA_PROPERTY);
    }

    @Test
    public void popUpShowsItsTitleAndTextAndConfirmOpensItsUrl() throws Exception {
        loginAndFetch();
        GuestLoginTest.waitFor(() -> window(ForcePopView.class) != null);
        ForcePopView pop = window(ForcePopView.class);
        assertEquals("欢迎回来", text(pop, "com_tencent_ysdk_icon_forcepop_title"));
        assertEquals("今日登录礼包已发放，点击领取。", text(pop, "com_tencent_ysdk_icon_forcepop_content"));
        // Confirm is the button found by its resource name; tapping it must open the message's URL
        // and remove the pop-up.
        pop.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_forcepop_button")).performClick();
        GuestLoginTest.waitFor(() -> pages().contains("https://ralbevik.example/events/gift.html"));
        assertTrue(pages().contains("https://ralbevik.example/events/gift.html"));
        assertNull(window(ForcePopView.class));
    }

    @Test
    public void tipsBarShowsAndClosesByItself() throws Exception {
        loginAndFetch();
        GuestLoginTest.waitFor(() -> window(TipsView.class) != null);
        assertEquals("活动提醒", text(window(TipsView.class), "ysdk_msg_box_tips_title"));
        // Five seconds of main-looper time pass with no tap, and the tips bar must have removed
        // itself by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(window(TipsView.class));
    }

    @Test
    public void toastShowsItsText() throws Exception {
        loginAndFetch();
        GuestLoginTest.waitFor(() -> ShadowToast.showedToast("欢迎来到游戏"));
        assertTrue(ShadowToast.showedToast("欢迎来到游戏"));
    }

    @Test
    public void h5MessageOpensItsPageInTheBrowser() throws Exception {
        loginAndFetch();
        String page = "https://ralbevik.example/news.html?pushId=login_h5&bussinessId=news";
        GuestLoginTest.waitFor(() -> pages().contains(page));
        assertTrue(pages().contains(page));
    }

    @Test
    public void usedUpMessageIsNotShownOnTheNextStartAndExpiredOneNeverShows() throws Exception {
        // Three login messages: once_pop is a pop-up (type 1) allowed once, old is a toast (type
        // 3) with the smaller end_time, and more is a toast allowed five times.
        useData("{'msgbox': {'login': ["
                + "{'message_id': 'once_pop', 'message_type': 1, 'title': 'once', 'text': 'once', 'show_frequency': 1, 'end_time': 4102444800,"
                + " 'action_after_close': {'type': 1, 'text': 'bubble'}},"
                + "{'message_id': 'old', 'message_type': 3, 'text': 'old', 'show_frequency': 1, 'end_time': 1000000000},"
                + "{'message_id': 'more', 'message_type': 3, 'text': 'more', 'show_frequency': 5, 'end_time': 4102444800}]}}");
        loginAndFetch();
        GuestLoginTest.waitFor(() -> ShadowToast.showedToast("more") && window(ForcePopView.class) != null);
        assertEquals("once", text(window(ForcePopView.class), "com_tencent_ysdk_icon_forcepop_title"));
        assertFalse(ShadowToast.showedToast("old"));

        // The next start of the app builds the message box again; this one records what it gets.
        List<TaskModel> delivered = new ArrayList<>();
        // A new MsgBoxManager stands for the next start, and its listener collects each TaskModel
        // it delivers.
        new MsgBoxManager(delivered::add);
        GuestLoginTest.loginThroughTheGame(results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GuestLoginTest.waitFor(() -> !delivered.isEmpty());
        // The new fetch reports the used-up pop-up in msg_list, and of the three messages only
        // more is delivered again.
        assertEquals("once_pop", lastPush().param("msg_list"));
        List<String> ids = new ArrayList<>();
        for (TaskModel message : delivered) {
            ids.add(message.getDescription());
        }
        assertEquals(List.of("more"), ids);
    }

    @Test
    public void afterPayBroadcastFetchesAgainWithSceneAfterpay() throws Exception {
        loginAndFetch();
        GuestLoginTest.waitFor(() -> ShadowToast.showedToast("欢迎来到游戏"));
        LocalBroadcaster.getInstance(activity).sendBroadcast(
                new Intent("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY").putExtra("pay_errorcode", "0"));
        GuestLoginTest.waitFor(() -> ShadowToast.showedToast("充值成功，感谢支持"));
        assertTrue(ShadowToast.showedToast("充值成功，感谢支持"));
        assertEquals("afterpay", lastPush().param("scene"));
        assertEquals("0", lastPush().param("pay_errcode"));
    }

    @Test
    public void payOffReachesThePayCallbackAndItsMessageShows() throws Exception {
        PayCallback payModule = PayCallbackHolder.getInstance().getCallback();
        // At start the holder's callback is the pay module; it is swapped for a recorder and
        // restored in finally, so later tests see the module again.
        assertSame(ModuleManager.getInstance().getModule("pay"), payModule);
        List<Boolean> payResults = new ArrayList<>();
        PayCallbackHolder.getInstance().setCallback((isSuccess, task) -> payResults.add(isSuccess));
        try {
            useData("{'msgbox': {'login': [], 'pay_data': {'pay_enable': '0', 'message_id': 'pay_off',"
                    + " 'message_type': 3, 'text': '充值暂未开放'}}}");
            loginAndFetch();
            GuestLoginTest.waitFor(() -> ShadowToast.showedToast("充值暂未开放"));
            assertTrue(ShadowToast.showedToast("充值暂未开放"));
            // With pay_enable '0' in pay_data, the SDK must show the message text and call the pay
            // callback exactly once, with false.
            assertEquals(List.of(false), payResults);
        } finally {
            PayCallbackHolder.getInstance().setCallback(payModule);
        }
    }

    /**
     * Logs in through the game and lets the 3 s to the message fetch pass. The SDK's message box
     * fetches once per user in a process, so once it has, the module is built again first, as the
     * next start of the app builds it.
     */
    private void loginAndFetch() throws InterruptedException {
        // Push requests counted before this login; the wait below ends once one more has arrived.
        int before = pushes().size();
        // A push already on record means this process has fetched once, so the module is built
        // anew before the login.
        if (before > 0) {
            new MsgBoxModule().init();
        }
        activity = GuestLoginTest.loginThroughTheGame(results);
        // Advances the main looper's clock past the 3 s delay before the fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GuestLoginTest.waitFor(() -> pushes().size() > before);
    }

    private static void useData(String json) throws Exception {
        File file = File.createTempFile("msgbox", ".json");
        file.deleteOnExit();
        // Single quotes in the test's JSON become double quotes, so no text in it may contain an
        // apostrophe.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // The server is stopped and started again around setting DATA_PROPERTY to the file's path.
        StandInServer.stop();
        System.setProperty(StandInServer.DATA_PROPERTY, file.getPath());
        StandInServer.start();
    }

    private static List<StandInServer.Request> pushes() {
        List<StandInServer.Request> pushes = new ArrayList<>();
        // REQUESTS is locked while it is walked, and only /msg/msg_push requests are kept, in
        // arrival order.
        synchronized (StandInServer.REQUESTS) {
            for (StandInServer.Request request : StandInServer.REQUESTS) {
                if (request.path.equals("/msg/msg_push")) {
                    pushes.add(request);
                }
            }
        }
        return pushes;
    }

    private static StandInServer.Request lastPush() {
        List<StandInServer.Request> pushes = pushes();
        // Throws IndexOutOfBoundsException when no push has been made.
        return pushes.get(pushes.size() - 1);
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private <T extends View> T window(Class<T> type) {
        for (View view : windows()) {
            // isInstance also matches subclasses; the first match in window order is returned, or
            // null if there is none.
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The URLs loaded by the in-app browsers on screen. */
    private List<String> pages() {
        List<String> pages = new ArrayList<>();
        for (View view : windows()) {
            // The loop ends at once for a view that is not a BrowserView, so only browser windows
            // add the last loaded URLs of their WebView children.
            for (int i = 0; view instanceof BrowserView && i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i) instanceof WebView) {
                    pages.add(shadowOf((WebView) ((ViewGroup) view).getChildAt(i)).getLastLoadedUrl());
                }
            }
        }
        return pages;
    }

    private static String text(View parent, String id) {
        // The id is looked up by resource name, and a missing view makes this throw
        // NullPointerException.
        return ((TextView) parent.findViewById(ResUtil.getViewId(id))).getText().toString();
    }
}
