/*
 * Drives one content-feed load for a placement. load() marks the handler loading and starts a
 * CpuAdLoader whose callback is a CpuAdLoadHandler bound to this instance. On success, that
 * callback appends each item to the ads list and sets the state to loaded. A null list, or a call
 * to handleAdError, goes through fail, which logs, sets failed and keeps the code. Callers learn
 * the outcome by polling getState, getAds and getErrorCode.
 */
package channel.baidu.ads.wrapper;

import android.content.Context;

import com.fun.ad.sdk.channel.ad.nativecpu.BasicCPUData;
import com.fun.ad.sdk.platform.api.config.AdConfig;
import com.fun.ad.sdk.platform.api.util.AdLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the content-feed items of a placement and carries their results: each item is wrapped as
 * a BaiduCpuAdWrapper.
 */
public class CpuAdEventHandler {

    /**
     * The callback CpuAdLoader casts to.
     */
    public static class CpuAdLoadHandler implements CpuAdLoader.CpuAdCallback {
        /**
         * The callback writes this handler's private ads, config and state directly.
         */
        public final CpuAdEventHandler owner;

        public CpuAdLoadHandler(CpuAdEventHandler owner) {
            this.owner = owner;
        }

        /**
         * items is null when the load served nothing.
         */
        public void onLoaded(ArrayList<BasicCPUData> items) {
            if (items == null) {
                // A null list is recorded as a failure with code 0.
                owner.fail(0, "empty content feed");
                return;
            }
            // Items are appended and the list is never cleared, so a second load on the same
            // handler adds to the earlier items.
            for (BasicCPUData item : items) {
                owner.ads.add(new BaiduCpuAdWrapper(item, owner.config.id, owner.config, owner));
            }
            AdLogger.debug("content feed %s loaded %d", owner.config.id, items.size());
            owner.state = "loaded";
        }
    }

    private final Context context;
    private final AdConfig.Placement config;
    private final List<BaiduCpuAdWrapper> ads = new ArrayList<>();
    private String state = "idle";
    private int errorCode;

    public CpuAdEventHandler(Context context, AdConfig.Placement config) {
        this.context = context;
        this.config = config;
    }

    public void load() {
        // State is set before the load starts, so a callback that arrives during load() still
        // overwrites loading with its result.
        state = "loading";
        new CpuAdLoader(context, config.id, new CpuAdLoadHandler(this)).cpuManager.load();
    }

    /**
     * idle, loading, loaded or failed.
     */
    public String getState() {
        return state;
    }

    public List<BaiduCpuAdWrapper> getAds() {
        return ads;
    }

    public int getErrorCode() {
        return errorCode;
    }

    private void fail(int code, String message) {
        AdLogger.error("content feed " + config.id + " failed: " + code + " " + message);
        state = "failed";
        // errorCode is not reset when a later load succeeds.
        errorCode = code;
    }

    public static void handleAdError(CpuAdEventHandler owner, int code, String message) {
        owner.fail(code, message);
    }
}
