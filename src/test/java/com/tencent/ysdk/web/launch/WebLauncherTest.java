/*
 * Tests WebLauncher on a plain Robolectric activity. The first test opens an http URL in the
 * in-app browser at sizes taken from the URL or from a map, then checks the close callback and
 * removal. The second test opens the store scheme with and without an app that can handle it.
 * Sizes are percentages of the real screen, converted by assertSize to the pixel width and height
 * of the browser's window layout params.
 */
package com.tencent.ysdk.web.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.immersiveicon.ImmersiveIconTest;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebLauncherTest {
    Activity activity;

    @Before
    public void start() {
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void httpUrlOpensTheBrowserAtTheSizeAskedAndClosingCallsBack() {
        boolean[] closed = {false};
        // The size comes from the URL's query: 80 percent of the screen width and 50 percent of
        // its height.
        String url = "https://127.0.0.1:18790/page?portrait_width=80&portrait_height=50";
        WebLauncher.openUrlInBrowser(activity, url, null, 8, null, () -> closed[0] = true);
        // The browser is found on the activity, with its WebView as child 0 and a close TextView
        // as child 1.
        BrowserView browser = ImmersiveIconTest.browser(activity);
        assertEquals(url, shadowOf((WebView) browser.getChildAt(0)).getLastLoadedUrl());
        assertSize(browser, 80, 50);

        // no size in the URL: the map's size for the orientation
        HashMap<String, String> map = new HashMap<>();
        map.put("webview_portrait_width", "60");
        map.put("webview_portrait_height", "40");
        // Opening a second page without a size in the URL resizes the same BrowserView found
        // earlier rather than adding a new one.
        WebLauncher.openUrlWithSize(activity, "http://127.0.0.1:18790/other", null, 8, map);
        assertSize(browser, 60, 40);

        ((TextView) browser.getChildAt(1)).performClick();
        assertTrue(closed[0]);
        assertNull(ImmersiveIconTest.browser(activity));
    }

    /**
     * Recomputes the expected pixels as (int)(realScreenSize * percent / 100) in float. For
     * example, a 1080-pixel-wide screen at 80 percent gives 864.
     */
    private void assertSize(BrowserView browser, int widthPercent, int heightPercent) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) browser.getLayoutParams();
        assertEquals((int) (DisplayUtil.getRealScreenWidth(activity) * (float) widthPercent / 100), params.width);
        assertEquals((int) (DisplayUtil.getRealScreenHeight(activity) * (float) heightPercent / 100), params.height);
    }

    @Test
    public void storeSchemeGoesToTheStoreAppOrElseToTheStorePageWithAToast() {
        String url = "tmast://appdetails?pname=com.ralbevik.balls";
        // Nothing resolves the store scheme yet, so the launcher falls back to an http page and
        // shows a toast.
        WebLauncher.openUrl(activity, url, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http", page.getData().getScheme());
        // The toast asks the user to download the store app and retry.
        assertEquals("请下载应用宝后重试", ShadowToast.getTextOfLatestToast());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Detail";
        // Registering a resolver for VIEW on this exact URI makes the package manager find an app
        // for the store scheme.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), store);
        WebLauncher.openUrl(activity, url, 1);
        // With a resolver present, the started intent carries the store URI itself instead of the
        // http fallback.
        assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());
    }
}
