package com.ralbevik.balls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, launches the app as the device would (Application, the SDK's
 * provider, the launcher activity through create/start/resume with the main looper run), prints
 * the screen's visible texts at each step and writes PNGs of the screen under target/.
 * -Dlaunch.agree=false stops at the privacy dialog; -Dlaunch.login=true leaves the dialog and
 * calls YDSinit as the game does (guest login, then the SDK's icon and messages).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StandInServer.start();
        // Plain-http hosts (the skin share host) reach the stand-in as a proxy.
        System.setProperty("http.proxyHost", StandInServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent);
        UnityPlayerActivity activity = controller.setup().get();
        run(Duration.ofMillis(500));
        screen(activity, "1-start");
        if (Boolean.getBoolean("launch.login")) {
            // what the game does once it runs: the guest login through the SDK
            System.out.println("[launch] the game calls YDSinit (guest login)");
            activity.YDSinit();
        } else if (!Boolean.parseBoolean(System.getProperty("launch.agree", "true"))) {
            return;
        } else {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[launch] tapping 同意");
                dialog.findViewById(R.id.agree_btn).performClick();
            }
        }
        run(Duration.ofMillis(1500));
        screen(activity, "2-splash-ad");
        run(Duration.ofSeconds(6));
        screen(activity, "3-game");
    }

    /** Runs the main looper for that long, in steps that give background work (HTTP) real time. */
    private static void run(Duration duration) throws InterruptedException {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Prints the texts of every window on screen (activity, dialogs, SDK windows) and draws them. */
    private static void screen(Activity activity, String name) throws Exception {
        System.out.println("[launch] ===== screen " + name + " =====");
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> shown = new ArrayList<>(windows.getViews());
        // the activity's window lies under every other
        shown.remove(decor);
        shown.add(0, decor);
        for (View window : shown) {
            if (window.getVisibility() != View.VISIBLE || window.getWidth() == 0) {
                continue;
            }
            printTexts(window, window == decor ? "[activity] " : "[window] ");
            Rect frame = new Rect();
            ViewGroup.LayoutParams params = window.getLayoutParams();
            if (window != decor && params instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wp = (WindowManager.LayoutParams) params;
                Gravity.apply(wp.gravity == 0 ? Gravity.CENTER : wp.gravity, window.getWidth(), window.getHeight(),
                        new Rect(0, 0, width, height), wp.x, wp.y, frame);
            }
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/launch-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] wrote " + file.getAbsolutePath());
    }

    private static void printTexts(View view, String prefix) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[launch] " + prefix + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), prefix);
            }
        }
    }
}
