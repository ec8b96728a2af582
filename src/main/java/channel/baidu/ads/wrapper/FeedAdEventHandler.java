/*
 * Drives one native-feed load for a placement. load() creates a BaiduNativeLoader, marks the
 * handler loading and gives the manager a FeedAdListenerAdapter wrapping a FeedLoadResultHandler
 * bound to this instance. On success, that handler wraps each holder, appends it to ads and sets
 * loaded. A null list, onError or handleNativeFail all go through fail, which logs, sets failed
 * and keeps the code. Callers poll getState, getAds and getErrorCode for the outcome.
 */
package channel.baidu.ads.wrapper;

import android.content.Context;

import com.fun.ad.sdk.platform.api.config.AdConfig;
import com.fun.ad.sdk.platform.api.util.AdLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the native feed ads of a placement and carries their results: each response is wrapped as
 * a BaiduNativeAdWrapper; NativeFeedViewFactory builds the view of one.
 */
public class FeedAdEventHandler {

    /**
     * The callback FeedAdListenerAdapter casts to.
     */
    public static class FeedLoadResultHandler implements BaiduNativeLoader.FeedLoadCallback {
        public final FeedAdEventHandler owner;

        public FeedLoadResultHandler(FeedAdEventHandler owner) {
            this.owner = owner;
        }

        /**
         * holders is null when the load served no ad.
         */
        public void onLoaded(ArrayList<NativeResponseHolder> holders) {
            if (holders == null) {
                // A null list gets code 0 and the same "no ad" label that onError uses.
                owner.fail("no ad", 0, "empty feed");
                return;
            }
            // Wrappers are appended and never cleared, so repeated loads accumulate them.
            for (NativeResponseHolder holder : holders) {
                owner.ads.add(new BaiduNativeAdWrapper(holder, owner.config.id, owner.config, owner));
            }
            AdLogger.debug("feed %s loaded %d", owner.config.id, holders.size());
            owner.state = "loaded";
        }

        public void onError(int code, String message) {
            owner.fail("no ad", code, message);
        }
    }

    private final Context context;
    private final AdConfig.Placement config;
    private final List<BaiduNativeAdWrapper> ads = new ArrayList<>();
    private String state = "idle";
    private int errorCode;

    public FeedAdEventHandler(Context context, AdConfig.Placement config) {
        this.context = context;
        this.config = config;
    }

    public void load() {
        BaiduNativeLoader loader = new BaiduNativeLoader(context, config.id);
        // State is set before the manager's load, so a result delivered during that call is not
        // overwritten with loading.
        state = "loading";
        loader.nativeManager.load(new FeedAdListenerAdapter(loader, new FeedLoadResultHandler(this)));
    }

    /**
     * idle, loading, loaded or failed.
     */
    public String getState() {
        return state;
    }

    public List<BaiduNativeAdWrapper> getAds() {
        return ads;
    }

    public int getErrorCode() {
        return errorCode;
    }

    private void fail(String what, int code, String message) {
        AdLogger.error("feed " + config.id + " " + what + ": " + code + " " + message);
        state = "failed";
        // errorCode keeps the last failure's code even after a later success.
        errorCode = code;
    }

    public static void handleNativeFail(FeedAdEventHandler owner, int code, String message) {
        owner.fail("native fail", code, message);
    }
}
