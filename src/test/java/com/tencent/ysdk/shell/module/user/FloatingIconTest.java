/*
 * Checks the floating icon that a guest login through the game's activity brings up, against menu
 * and image replies from StandInServer. Windows are found through Robolectric's window manager,
 * and pictures are compared by their first pixel. Touches go through touch(), which turns window
 * coordinates into a view's own coordinates. Time moves through idle(), which advances the main
 * looper, and through settle(), which also sleeps so network replies can land. @After removes the
 * assistant and stops the server, so each test starts with no icon and default server data.
 */
package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbevik.balls.R;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.bridge.ApiBridge;
import com.tencent.ysdk.bubble.command.BubbleShowCommand;
import com.tencent.ysdk.floatwindow.iconbubble.BubbleIconView;
import com.tencent.ysdk.floatwindow.iconbubble.IconCloseStore;
import com.tencent.ysdk.floatmenu.ConfigManager;
import com.tencent.ysdk.floatmenu.EdgeContainer;
import com.tencent.ysdk.floatmenu.FloatMenuContainer;
import com.tencent.ysdk.floatwindow.IconModuleImpl;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.model.TaskModel;
import com.tencent.ysdk.msgbox.ObjectStorage;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;
import com.tencent.ysdk.shell.module.user.qq.db.QQUserDbHelper;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating icon as the game reaches it: a guest login through the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class FloatingIconTest {
    /**
     * Every login result the listener receives, in order; the newest is the current login.
     */
    final List<UserLoginRet> results = new ArrayList<>();
    /**
     * The game activity whose status bar height touch() uses; showIcon and the activity test set
     * it.
     */
    Activity activity;

    @Before
    public void start() {
        // The server starts here, before the provider is set up.
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        UserLoginManager.addLoginListener(results::add);
    }

    @After
    public void stop() {
        ((IconModuleImpl) ModuleManager.getInstance().getModule("icon")).removeGameAssistant();
        // Lets the removal posted by removeGameAssistant run before the server goes away.
        idle(100);
        StandInServer.stop();
        System.clearProperty(StandInServer.DATA_PROPERTY);
    }

    @Test
    public void loginFetchesTheMenuAndShowsTheIconWithItsPicture() throws Exception {
        View icon = showIcon();
        StandInServer.Request menu = lastMenuRequest();
        assertEquals(UserLoginManager.getInstance().getLoginRet().openId, menu.param("openid"));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The icon is 44 pixels wide, and x -22 leaves half of it off the left edge; y is 92.
        assertEquals(-22, params.x);
        assertEquals(92, params.y);
        assertEquals(0xFF1E88E5, picture(icon.findViewById(R.id.com_tencent_ysdk_icon_icon)));
    }

    @Test
    public void tapOpensTheMenuAndTheFirstItemsPageAndATapOutsideClosesThem() throws Exception {
        tap(showIcon());
        ViewGroup list = window(FloatMenuContainer.class).findViewById(R.id.com_tencent_ysdk_icon_float_view_vertical_Item);
        // The menu lists three items, and only the second shows its red dot.
        assertEquals(3, list.getChildCount());
        String[] titles = {"礼包", "活动", "客服"};
        int[] red = {View.INVISIBLE, View.VISIBLE, View.INVISIBLE};
        for (int i = 0; i < 3; i++) {
            View item = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.com_tencent_ysdk_icon_item_word)).getText());
            assertEquals(red[i], item.findViewById(R.id.com_tencent_ysdk_icon_item_red).getVisibility());
        }
        // Item pictures load after the menu appears, so the test waits for a non-zero pixel before
        // comparing.
        GuestLoginTest.waitFor(() -> picture(list.getChildAt(2).findViewById(R.id.com_tencent_ysdk_icon_item_icon)) != 0);
        assertEquals(0xFF8E24AA, picture(list.getChildAt(2).findViewById(R.id.com_tencent_ysdk_icon_item_icon)));
        BrowserView browser = window(BrowserView.class);
        String page = shadowOf((android.webkit.WebView) browser.getChildAt(0)).getLastLoadedUrl();
        // Opening the menu also opens the first item's page, whose URL carries the item's uniq_id
        // and query parameters.
        assertTrue(page, page.startsWith(StandInServer.URL + "/icon/page?uniq_id=gift&version=YSDK_1&pkgname=com.ralbevik.balls&"));
        assertTrue(page, page.contains("&scene=20180701&YSDKVersion="));

        // window(View.class) matches only a window whose class is exactly View, the area around
        // the menu; clicking it closes both the page and the menu.
        window(View.class).performClick();
        idle(500);
        assertNull(window(BrowserView.class));
        assertNull(window(FloatMenuContainer.class));
        assertEquals(View.VISIBLE, window(BubbleIconView.class).getVisibility());
    }

    @Test
    public void aPressBesideTheMenuListClosesTheMenu() throws Exception {
        tap(showIcon());
        FloatMenuContainer menu = window(FloatMenuContainer.class);
        long now = SystemClock.uptimeMillis();
        // Presses 30 pixels from the left and 10 above the bottom of the menu container, then lets
        // go 50 ms later, which closes the menu.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, menu.getHeight() - 10, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 30, menu.getHeight() - 10, 0));
        idle(1000);
        assertNull(window(FloatMenuContainer.class));
        assertEquals(View.VISIBLE, window(BubbleIconView.class).getVisibility());
    }

    @Test
    public void droppingOnTheRemoveTargetAsksBeforeClosing() throws Exception {
        View icon = showIcon();
        String openId = UserLoginManager.getInstance().getLoginRet().openId;
        View prompt = dropOnRemoveTarget(icon);
        // While the prompt is up, the icon is gone.
        assertEquals(View.GONE, icon.getVisibility());
        prompt.findViewById(R.id.com_tencent_ysdk_icon_close_not_close).performClick();
        idle(1000);
        // Answering "not close" detaches the prompt and brings the icon back to its edge spot at x
        // -22.
        assertNull(prompt.getParent());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(-22, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);

        prompt = dropOnRemoveTarget(icon);
        ((CheckBox) prompt.findViewById(R.id.com_tencent_ysdk_icon_close_no_more_tips)).setChecked(true);
        prompt.findViewById(R.id.com_tencent_ysdk_icon_close_still_close).performClick();
        idle(1000);
        assertNull(prompt.getParent());
        assertEquals(View.GONE, icon.getVisibility());
        // Both drops on the remove target are counted, so the close count is 2, and the ticked box
        // stores the no-more-tips flag as 1.
        assertEquals(2, IconCloseStore.getCloseCount(openId));
        assertEquals(1, IconCloseStore.getNoMoreTipsFlag(openId));
    }

    @Test
    public void droppingElsewhereSnapsToTheNearestEdgeAndTheNextLaunchKeepsIt() throws Exception {
        View icon = showIcon();
        // pressed at its centre (22, 22) and let go at (250, 200): nearest the right edge
        drag(icon, 250, 200);
        touch(icon, MotionEvent.ACTION_UP, 250, 200);
        idle(1000);
        String openId = UserLoginManager.getInstance().getLoginRet().openId;
        // On a 320-pixel-wide screen the icon snaps to the right edge and is stored at x 320 - 44
        // = 276. Its y is the finger's 200 minus half the 44-pixel height, which gives 178.
        assertEquals(320 - 44, IconCloseStore.getIconX(openId));
        assertEquals(200 - 22, IconCloseStore.getIconY(openId));

        ((IconModuleImpl) ModuleManager.getInstance().getModule("icon")).removeGameAssistant();
        icon = showIcon();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        // On the next showing, the icon slides half off the right edge, to x 320 - 22 = 298, and
        // keeps the stored y.
        assertEquals(320 - 22, params.x);
        assertEquals(200 - 22, params.y);
        // The second menu fetch sends the menu_tag taken from the first reply.
        assertEquals("menu-2024-1", lastMenuRequest().param("menu_tag"));
    }

    @Test
    public void aFailedReplyKeepsTheMenuAndAnIconSwitchedOffStaysAway() throws Exception {
        View icon = showIcon();
        // Copies the server data by round-tripping it through a string, then takes out the icon
        // reply so the next login's menu fetch gets no menu.
        JSONObject data = new JSONObject(StandInServer.data().toString());
        JSONObject menu = (JSONObject) data.remove("icon");
        restartWith(data);
        GuestLoginTest.loginThroughTheGame(results);
        settle();
        tap(icon);
        // After that reply, a tap still opens the menu loaded earlier.
        assertNotNull(window(FloatMenuContainer.class));

        ((IconModuleImpl) ModuleManager.getInstance().getModule("icon")).removeGameAssistant();
        // Puts the icon reply back with icon_can_be_showed set to 0. After the next login,
        // ConfigManager turns off and no icon window appears.
        restartWith(data.put("icon", menu.put("icon_can_be_showed", 0)));
        GuestLoginTest.loginThroughTheGame(results);
        GuestLoginTest.waitFor(() -> !ConfigManager.getInstance().isEnabled());
        settle();
        assertNull(window(BubbleIconView.class));
    }

    @Test
    public void theIconWaitsUntilTheGameActivityIsCurrentAgain() throws Exception {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class, new Intent()).setup();
        activity = game.get();
        // A plain activity is set up after the game, so the game is not the current activity when
        // the menu arrives.
        Robolectric.buildActivity(Activity.class).setup(); // in front of the game when the menu comes
        game.get().YDSinit();
        GuestLoginTest.waitFor(() -> lastMenuRequest() != null);
        settle();
        // The menu has been fetched but the icon stays away while another activity is current.
        assertNull(window(BubbleIconView.class));
        // Pausing and resuming the game makes it current again, and the icon then appears.
        game.pause().resume();
        GuestLoginTest.waitFor(() -> window(BubbleIconView.class) != null);
        assertNotNull(window(BubbleIconView.class));
    }

    @Test
    public void aClosedMessageWithAnActionShowsItsTextOnTheIconForTwoSeconds() throws Exception {
        BubbleIconView icon = (BubbleIconView) showIcon();
        TaskModel message = new TaskModel();
        TaskModel.TaskInfo action = new TaskModel.TaskInfo();
        action.setCode(1);
        action.setMessage("领取奖励");
        message.setTaskInfo(action);
        // The message goes through ObjectStorage and is read back, so the command works on the
        // object that storage returns.
        ObjectStorage.putObject("message", message);
        message = (TaskModel) ObjectStorage.getObject("message");
        // as a message box view does when the message closes
        message.setTask(new BubbleShowCommand(message));
        message.getTask().execute();
        idle(1000);
        TextView text = (TextView) icon.getChildAt(1);
        // The command puts the action's text into the icon's second child and widens it.
        assertEquals("领取奖励", text.getText().toString());
        assertTrue(text.getWidth() > 0);
        idle(3000);
        // Three seconds later, four in all since the command ran, the text is empty and the icon
        // is back to 44 pixels wide.
        assertEquals("", text.getText().toString());
        assertEquals(44, icon.getLayoutParams().width);
    }

    @Test
    public void aTapThatReachesTheBubbleLeavesTheIconWhereItIs() throws Exception {
        BubbleIconView icon = (BubbleIconView) showIcon();
        // as the bubble does for a tap that the icon refuses while it slides to the edge
        icon.notifyBubbleClick();
        idle(1500);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        // A bubble click leaves the icon at its resting spot at -22, 92.
        assertEquals(-22, params.x);
        assertEquals(92, params.y);
    }

    @Test
    public void theMenuShowsTheAvatarOfTheAccountLoggedInNow() throws Exception {
        View icon = showIcon();
        // Seconds, not milliseconds, because the stored expiry times are built from this value.
        long now = System.currentTimeMillis() / 1000;
        for (String color : new String[] {"E53935", "43A047"}) {
            String openId = "QQ" + color;
            // Each round clears the QQ table, stores one row whose times lie three and two days
            // ahead, and points its picture at a server image of that colour.
            QQUserDbHelper.getInstance().delete("qq_user_info", null, null);
            OtherLoginsTest.QQRow.store(openId, now + 3 * 24 * 3600, now + 2 * 24 * 3600);
            ContentValues picture = new ContentValues();
            picture.put("pictureUrl", StandInServer.URL + "/icon/image?color=" + color);
            QQUserDbHelper.getInstance().update("qq_user_info", picture, "open_id = ?", new String[] {openId});
            int before = results.size();
            ApiBridge.login(PlatformType.QQ);
            GuestLoginTest.waitFor(() -> results.size() > before);
            tap(icon);
            ImageView head = window(FloatMenuContainer.class).findViewById(R.id.com_tencent_ysdk_icon_xiaoxi_icon);
            // Parsing the hex colour and adding full alpha gives the expected pixel; "E53935"
            // becomes 0xFFE53935.
            int shown = 0xFF000000 | Integer.parseInt(color, 16);
            GuestLoginTest.waitFor(() -> picture(head) == shown);
            assertEquals(shown, picture(head));
            // Closes the menu so the next round's tap opens a fresh one for the new account.
            window(View.class).performClick();
            idle(500);
        }
    }

    /** Logs in through the game and waits for the icon with its picture, slid half off the edge. */
    private View showIcon() throws InterruptedException {
        // The wait needs both the window and a non-zero pixel, because the picture loads after the
        // window is added. The idle then lets the icon finish sliding to the edge.
        activity = GuestLoginTest.loginThroughTheGame(results);
        GuestLoginTest.waitFor(() -> window(BubbleIconView.class) != null
                && picture(window(BubbleIconView.class).findViewById(R.id.com_tencent_ysdk_icon_icon)) != 0);
        idle(1000);
        return window(BubbleIconView.class);
    }

    /**
     * Stops the server before changing the property, and starts it again afterwards so it reads
     * the new file.
     */
    private static void restartWith(JSONObject data) throws Exception {
        File file = File.createTempFile("standin", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StandInServer.stop();
        System.setProperty(StandInServer.DATA_PROPERTY, file.getPath());
        StandInServer.start();
    }

    /** Lets replies in flight reach the screen. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 25 ms real sleep and 50 ms of looper time, about half a second of real
        // time and one second of looper time. This lets replies from server threads reach the main
        // thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle(50);
        }
    }

    /**
     * Drags the icon, held at its centre, until its corner is just inside the remove target's right
     * side (highlighted there, the finger beyond the target), lets go and returns the prompt.
     */
    private View dropOnRemoveTarget(View icon) {
        // Dragging to (100, 200) first makes the remove target's window appear so it can be
        // measured.
        int[] target = new int[2];
        drag(icon, 100, 200);
        View remove = window(EdgeContainer.class).findViewById(R.id.com_tencent_ysdk_icon_movetoremove_icon);
        remove.getLocationInWindow(target);
        // The finger is 22 pixels right of the icon's corner. Putting it at the target's right
        // edge minus 5 plus 22 places the corner 5 pixels inside that edge.
        int x = target[0] + remove.getWidth() - 5 + 22;
        int y = target[1] + remove.getHeight() / 2;
        touch(icon, MotionEvent.ACTION_MOVE, x, y);
        idle(100);
        // The target widens to 190 to show the icon is over it, before the release.
        assertEquals(190, remove.getLayoutParams().width);
        touch(icon, MotionEvent.ACTION_UP, x, y);
        idle(500);
        // The prompt is the newest attached window whose class is exactly LinearLayout.
        return window(LinearLayout.class);
    }

    /** Presses the icon's centre and moves it in steps to (x, y) in window coordinates. */
    private void drag(View icon, int x, int y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The icon is 44 pixels square, so adding 22 to the window position gives its centre.
        int fromX = params.x + 22;
        int fromY = params.y + 22;
        touch(icon, MotionEvent.ACTION_DOWN, fromX, fromY);
        idle(200);
        for (int step = 1; step <= 5; step++) {
            // Five equal steps with integer division. From x 0 to 250 the finger passes 50, 100,
            // 150, 200 and 250.
            touch(icon, MotionEvent.ACTION_MOVE, fromX + (x - fromX) * step / 5, fromY + (y - fromY) * step / 5);
            idle(50);
        }
    }

    private void tap(View icon) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        // Adding 33 rather than 22 taps 11 pixels right of centre. With the icon at x -22 that is
        // screen x 11, on its visible half.
        touch(icon, MotionEvent.ACTION_DOWN, params.x + 33, params.y + 22);
        touch(icon, MotionEvent.ACTION_UP, params.x + 33, params.y + 22);
        idle(1500);
    }

    /** A touch at (x, y) in window coordinates, as the screen (below the status bar) sends it. */
    private void touch(View window, int action, int x, int y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int statusBar = DisplayUtil.getStatusBarHeight(activity);
        long now = SystemClock.uptimeMillis();
        // The event is built in screen coordinates, below the status bar. The offset then moves it
        // into the window's own coordinates. For example, (11, 114) on a window at (-22, 92)
        // reaches the view at (33, 22).
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y + statusBar, 0);
        event.offsetLocation(-params.x, -params.y - statusBar);
        window.dispatchTouchEvent(event);
    }

    /** The newest attached window of that class. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T window(Class<T> type) {
        View found = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class))).getViews()) {
            // getClass() == type matches the exact class only, not subclasses. Each match replaces
            // the last, so the last attached match in the list wins; the result is null if none is
            // attached.
            found = view.getClass() == type && view.getParent() != null ? view : found;
        }
        return (T) found;
    }

    /**
     * Reads pixel (0, 0) of a bitmap drawable and returns 0 for anything else, so 0 means no
     * picture yet. The opaque colours compared here are never 0.
     */
    private static int picture(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    private static StandInServer.Request lastMenuRequest() {
        StandInServer.Request last = null;
        // Iterates REQUESTS while holding its lock. Only get_menu commands to the menu path count,
        // and the newest one wins.
        synchronized (StandInServer.REQUESTS) {
            for (StandInServer.Request request : StandInServer.REQUESTS) {
                boolean menu = request.path.equals("/icon/myapp_game_assist_menu") && "get_menu".equals(request.param("cmd"));
                last = menu ? request : last;
            }
        }
        return last;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that fall due; no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
