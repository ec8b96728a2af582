package com.tencent.ysdk.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralbevik.balls.R;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.floatwindow.iconbubble.BubbleIconView;
import com.tencent.ysdk.floatmenu.FloatMenuContainer;
import com.tencent.ysdk.floatwindow.FloatWindowManager;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;
import com.tencent.ysdk.share.impl.ShareController;
import com.tencent.ysdk.shell.module.user.GuestLoginTest;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import c.e.a.a.a_2;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Screenshot share after a guest login through the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    final List<UserLoginRet> results = new ArrayList<>();
    /**
     * Set by each login; the first test reads the screen size and the cache directory from it.
     */
    Activity activity;

    @Before
    public void start() {
        StandInServer.REQUESTS.clear(); // each test sees its own requests and reports
        a_2.events.clear();
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        UserLoginManager.addLoginListener(results::add);
    }

    @After
    public void stop() {
        StandInServer.stop();
        System.clearProperty(StandInServer.DATA_PROPERTY);
    }

    @Test
    public void menuScreenshotThenWxFriendUploadsDownloadsAndSendsTheFileToWx() throws Exception {
        activity = GuestLoginTest.loginThroughTheGame(results);
        GuestLoginTest.waitFor(() -> window(BubbleIconView.class) != null);
        FloatWindowManager.getInstance().showFloatWindow(); // what a tap on the icon ends in
        // The float menu's screen-capture button starts the screenshot.
        window(FloatMenuContainer.class).findViewById(R.id.com_tencent_ysdk_icon_float_view_screen_capture).performClick();
        Dialog panel = panel();
        View screen = activity.getWindow().getDecorView();
        Bitmap preview = ((BitmapDrawable) ((ImageView) panel.findViewById(R.id.com_tencent_ysdk_share_screen_cap)).getDrawable()).getBitmap();
        // The preview keeps the full size of the activity's decor view, which GraphicsMode NATIVE
        // draws into real bitmaps.
        assertEquals(screen.getWidth(), preview.getWidth());
        assertEquals(screen.getHeight(), preview.getHeight());

        Intent sent = choose(panel, R.id.com_tencent_ysdk_share_wx);
        assertEquals("com.tencent.mm", sent.getPackage());
        StandInServer.Request upload = last("/share/share_info");
        // The upload names the channel and marks the image as a capture, and its body is the PNG
        // that was sent.
        assertEquals("WXFriend", upload.param("share_type"));
        assertEquals("1", upload.param("from_capture"));
        assertEquals("image/png", upload.headers.get("content-type"));
        // The intent streams a content URI whose last path segment names a file in the cache
        // directory; that file's bytes must equal the uploaded body.
        Uri file = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", file.getScheme());
        assertArrayEquals(upload.body, Files.readAllBytes(new File(activity.getCacheDir(), file.getLastPathSegment()).toPath()));
    }

    @Test
    public void qqFriendGetsTheUploadedImagesUrl() throws Exception {
        Intent sent = choose(screenshotPanel(), R.id.com_tencent_ysdk_share_qq);
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("QQFriend", last("/share/share_info").param("share_type"));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // This channel sends a link to the uploaded image as text, and the image is never fetched
        // back.
        assertTrue(text, text.contains(StandInServer.URL + "/share/image?id="));
        assertNull(last("/share/image"));
    }

    @Test
    public void bbsOpensTheCommunityPageInTheBrowser() throws Exception {
        screenshotPanel().findViewById(R.id.com_tencent_ysdk_share_bbs).performClick();
        GuestLoginTest.waitFor(() -> communityPageOpen());
        assertTrue(communityPageOpen());
        assertEquals("BBS", last("/share/share_info").param("share_type"));
        // Here the image is fetched back from the server.
        assertNotNull(last("/share/image"));
    }

    @Test
    public void aRefusedUploadIsReportedAndNothingIsSent() throws Exception {
        File data = File.createTempFile("standin", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), new JSONObject(StandInServer.data().toString()).put("share", new JSONObject().put("max_bytes", 100))
                .toString().getBytes(StandardCharsets.UTF_8));
        StandInServer.stop();
        System.setProperty(StandInServer.DATA_PROPERTY, data.getPath());
        StandInServer.start();

        screenshotPanel().findViewById(R.id.com_tencent_ysdk_share_wx).performClick();
        Map<String, String>[] report = new Map[1];
        // Waits for the share report whose values include requestWX; the assignment inside the
        // lambda keeps it.
        GuestLoginTest.waitFor(() -> (report[0] = event("requestWX")) != null);
        assertEquals("false", report[0].get("success"));
        assertEquals("image larger than 100 bytes", report[0].get("errMsg"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(last("/share/image"));
    }

    @Test
    public void aFailedImageDownloadIsNotKeptAsCached() throws Exception {
        // downloadImage is private, so it is called through reflection, and its exceptions arrive
        // wrapped in InvocationTargetException.
        Method download = ShareController.class.getDeclaredMethod("downloadImage", String.class);
        download.setAccessible(true);
        StandInServer.stop();
        // With the server stopped, each call must fail to connect; a second failure shows that the
        // first left nothing cached to return.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                fail("cached " + download.invoke(new ShareController(), StandInServer.URL + "/share/image?id=1"));
            } catch (InvocationTargetException e) {
                assertTrue(e.getCause().toString(), e.getCause() instanceof ConnectException);
            }
        }
    }

    /** Logs in through the game, takes a screenshot as the SDK's share call does and returns the panel. */
    private Dialog screenshotPanel() throws InterruptedException {
        activity = GuestLoginTest.loginThroughTheGame(results);
        // Takes the screenshot as the SDK's share call does, without going through the float menu.
        ShareApi.getInstance().shareScreenshot();
        return panel();
    }

    /** The share panel once it shows (the game's own ads show in dialogs too). */
    private static Dialog panel() throws InterruptedException {
        Dialog[] panel = new Dialog[1];
        GuestLoginTest.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A dialog counts only while it is showing and holds the share_qq view, and a
                // later match replaces an earlier one.
                panel[0] = dialog.isShowing() && dialog.findViewById(R.id.com_tencent_ysdk_share_qq) != null ? dialog : panel[0];
            }
            return panel[0] != null;
        });
        // Every start recorded so far is consumed, so choose and the refused-upload test see only
        // starts made after the panel appeared.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the launch's permission request
        }
        return panel[0];
    }

    /** Taps a channel and waits for the share intent it starts. */
    private static Intent choose(Dialog panel, int channel) throws InterruptedException {
        panel.findViewById(channel).performClick();
        // The panel must dismiss itself on the tap.
        assertTrue(!panel.isShowing());
        Intent[] sent = new Intent[1];
        // Polls the application's started activities, and the first intent after the tap is taken
        // as the share.
        GuestLoginTest.waitFor(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        return sent[0];
    }

    private static Map<String, String> event(String stage) {
        for (Map<String, String> event : new ArrayList<>(a_2.events)) {
            // containsValue matches the stage in any field of an event named YSDK_Icon_SHARE_API,
            // and the first match in report order is returned.
            if ("YSDK_Icon_SHARE_API".equals(event.get("event")) && event.containsValue(stage)) {
                return event;
            }
        }
        return null;
    }

    private static StandInServer.Request last(String path) {
        StandInServer.Request last = null;
        synchronized (StandInServer.REQUESTS) {
            for (StandInServer.Request request : StandInServer.REQUESTS) {
                // Keeps the newest request with exactly that path, or null if there is none; the
                // list is locked while it is walked.
                last = request.path.equals(path) ? request : last;
            }
        }
        return last;
    }

    /** Whether an open in-app browser shows the community's page (the message box may open another). */
    private static boolean communityPageOpen() {
        boolean open = false;
        for (View view : windowManager().getViews()) {
            open |= view instanceof BrowserView && view.getParent() != null
                    && String.valueOf(shadowOf((WebView) ((BrowserView) view).getChildAt(0)).getLastLoadedUrl()).contains("/community/");
        }
        return open;
    }

    private static ShadowWindowManagerImpl windowManager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
    }

    /** The newest attached window of that class. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T window(Class<T> type) {
        View found = null;
        for (View view : windowManager().getViews()) {
            // Exact class match rather than a subclass check, and only views still attached; a
            // later view replaces an earlier one, so the newest wins.
            found = view.getClass() == type && view.getParent() != null ? view : found;
        }
        return (T) found;
    }
}
