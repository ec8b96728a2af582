/*
 * Drives the channel's ad formats through load and show in the order the aggregator calls them:
 * reward video, full-screen video, splash, feed and content feed. The main looper is run to
 * deliver queued callbacks. Tests assert the exact callback sequence recorded in events, the
 * handler states and error codes, the contents of feed views, and the pages that clicks open. Each
 * test gets a fresh activity and an empty event list.
 */
package channel.baidu.ads.wrapper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fun.ad.sdk.channel.baidu.R;
import com.fun.ad.sdk.platform.api.config.AdConfig;
import com.fun.ad.sdk.platform.api.extract.AdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel's formats run the way the aggregator calls them, against the ad network stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdChannelTest {
    /**
     * Tests compare this whole list, so any extra, missing or reordered callback fails them.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    /** The aggregator's side of the video formats and of the feed view. */
    private class Recorder implements RewardVideoLoader.RewardVideoListener,
            FullScreenVideoLoader.FullScreenVideoListener, FeedAdInteractionListener {
        /**
         * Each callback appends one token; onAdFailed adds its code and onAdClose adds its play
         * scale, so a full play gives "close 1.0".
         */
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailed(int code, String message) { events.add("failed " + code); }
        public void onAdShow() { events.add("show"); }
        public void onAdClick() { events.add("click"); }
        public void onReward() { events.add("reward"); }
        public void onPlayComplete() { events.add("complete"); }
        public void onAdClose(float playScale) { events.add("close " + playScale); }
        public void onADExposed() { events.add("exposed"); }
        public void onADExposureFailed(int reason) { events.add("exposure failed"); }
    }

    @Before
    public void setUp() {
        // A fully created activity is needed as the host for the dialogs and views below.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void run(long millis) {
        // Advances the paused main looper's clock and runs every task due by then, so run(0) runs
        // only tasks already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rewardVideoLoadsShowsRewardsAndCloses() {
        RewardVideoLoader loader = new RewardVideoLoader(activity, "reward-1", new Recorder(), true);
        loader.rewardAd.load();
        // Without this step the loaded callback would still be queued when show runs.
        run(0);
        loader.rewardAd.show();
        // Fifteen seconds of looper time lets the scheduled playback callbacks, including the
        // reward, run before the close.
        run(15000);
        // Dismissing the dialog opened by show queues the close callback, and the next run(0)
        // delivers it.
        ShadowDialog.getLatestDialog().dismiss();
        run(0);
        assertEquals(Arrays.asList("loaded", "show", "reward", "close 1.0"), events);
    }

    @Test
    public void fullScreenVideoLoadsShowsAndCloses() {
        FullScreenVideoLoader loader = new FullScreenVideoLoader(activity, "full-1", new Recorder(), false);
        loader.fullScreenAd.load();
        run(0);
        loader.fullScreenAd.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        run(15000);
        dialog.dismiss();
        run(0);
        assertEquals(Arrays.asList("loaded", "show", "click", "complete", "close 1.0"), events);
    }

    @Test
    public void emptyPlacementFailsWithItsCode() {
        // All three formats load with an empty placement id. Only the reward loader reports
        // through Recorder, so events holds a single failure. The two handlers expose their
        // failure through getState and getErrorCode, each expected to carry 40300.
        new RewardVideoLoader(activity, "", new Recorder(), true).rewardAd.load();
        FeedAdEventHandler feed = new FeedAdEventHandler(activity, new AdConfig.Placement(""));
        feed.load();
        CpuAdEventHandler content = new CpuAdEventHandler(activity, new AdConfig.Placement(""));
        content.load();
        run(0);
        assertEquals(Arrays.asList("failed 40300"), events);
        assertEquals("failed", feed.getState());
        assertEquals(40300, feed.getErrorCode());
        assertEquals("failed", content.getState());
        assertEquals(40300, content.getErrorCode());
    }

    /**
     * Loads placement "feed-1" and returns its ads; the tests expect index 0 to be an app ad and
     * index 1 a web ad.
     */
    private List<BaiduNativeAdWrapper> loadFeed() {
        FeedAdEventHandler feed = new FeedAdEventHandler(activity, new AdConfig.Placement("feed-1"));
        feed.load();
        run(0);
        assertEquals("loaded", feed.getState());
        return feed.getAds();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes the next recorded activity start, so successive calls return successive
     * pages.
     */
    private String nextPage() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void feedViewOfAnAppAdShowsTheDownloadRow() {
        // The first ad is an app ad, so its view shows the download row and hides the brand name.
        NativeResponseHolder ad = loadFeed().get(0).wrapper;
        View view = NativeFeedViewFactory.buildFeedView(activity, ad, new Recorder());
        activity.setContentView(view);

        assertEquals("广告 feed ad feed-1", text(view, R.id.native_title));
        assertEquals("A plain feed ad for placement feed-1", text(view, R.id.native_text));
        assertEquals("Brand feed-1", text(view, R.id.app_name));
        assertEquals("版本 1.0", text(view, R.id.native_version));
        assertEquals(View.VISIBLE, view.findViewById(R.id.app_download_container).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.native_brand_name).getVisibility());
        assertEquals("下载", text(view, R.id.native_download_button));

        // The privacy and permission controls each open a page whose URI equals the matching link
        // from the ad response.
        view.findViewById(R.id.native_privacy).performClick();
        assertEquals(ad.response.getAppPrivacyLink(), nextPage());
        view.findViewById(R.id.native_permission).performClick();
        assertEquals(ad.response.getAppPermissionLink(), nextPage());
        // The expected events show an exposure after the view is set as content, then the click;
        // the button text is expected to change afterwards.
        view.performClick();
        assertEquals(Arrays.asList("exposed", "click"), events);
        assertEquals("安装", text(view, R.id.native_download_button));
    }

    @Test
    public void feedViewOfAWebAdShowsTheBrandAndOpensItsPage() {
        NativeResponseHolder ad = loadFeed().get(1).wrapper;
        // Unlike the app-ad test, this view is never set as content, and the expected events hold
        // only the click.
        View view = NativeFeedViewFactory.buildFeedView(activity, ad, new Recorder());

        assertEquals(View.GONE, view.findViewById(R.id.app_download_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.native_brand_name).getVisibility());
        assertEquals("Brand feed-1", text(view, R.id.native_brand_name));
        // The logo and the whole view each start a page, and only the endings of their URIs are
        // checked.
        view.findViewById(R.id.native_baidulogo).performClick();
        assertTrue(nextPage().endsWith("/ad/union"));
        view.performClick();
        assertTrue(nextPage().endsWith("/ad/feed/feed-1/click"));
        assertEquals(Arrays.asList("click"), events);
    }

    @Test
    public void contentFeedGivesItsList() {
        CpuAdEventHandler content = new CpuAdEventHandler(activity, new AdConfig.Placement("cpu-1"));
        content.load();
        run(0);
        assertEquals("loaded", content.getState());
        // A content-feed placement with a non-empty id is expected to yield exactly one ad.
        assertEquals(1, content.getAds().size());
    }

    @Test
    public void parsersReadTheLoadedAdsInfo() {
        // The listener does nothing; the parser reads only the loader's state.
        SplashAdLoader splash = new SplashAdLoader(activity, "splash-1", null, new com.baidu.mobads.sdk.api.SplashAdListener() {
            public void onADLoaded() { }
            public void onAdFailed(String reason) { }
            public void onAdPresent() { }
            public void onAdClick() { }
            public void onAdDismissed() { }
        });
        SplashAdParser splashParser = new SplashAdParser(new AdConfig.Placement("splash-1"));
        // Before load, the parser has nothing to read and returns null.
        assertNull(splashParser.extractAdInfo(splash));
        splash.splashAd.load();
        RewardVideoLoader reward = new RewardVideoLoader(activity, "reward-1", new Recorder(), true);
        reward.rewardAd.load();
        run(0);

        AdInfo info = splashParser.extractAdInfo(splash);
        assertEquals("splash ad splash-1", info.title);
        assertTrue(info.clickUrl.endsWith("/ad/splash/splash-1/click"));
        assertNull(info.videoUrl);
        info = new RewardVideoAdParser(new AdConfig.Placement("reward-1")).extractAdInfo(reward);
        assertEquals("reward-video ad reward-1", info.title);
        assertEquals("Publisher reward-1", info.publisher);
        assertTrue(info.packageName.startsWith("standin.app."));
        assertTrue(info.videoUrl.endsWith("/ad/reward-video/reward-1/video.mp4"));
        // A splash parser given a loader of another format returns null.
        assertNull(splashParser.extractAdInfo(reward));
    }
}
