/*
 * Runs one express interstitial from load to release. load() builds an ExpressInterstitialWrapper
 * around a fresh ExpressAdEventListener, stores the wrapper in the listener's adRef and then
 * starts the load. The static handle* methods receive the wrapper's events: loaded shows the ad at
 * once, and the first show sets the state to shown. A close, or any of the four error kinds, ends
 * in destroy(), which releases the wrapper and clears the ad field. State is a plain string polled
 * through getState.
 */
package channel.baidu.ads.wrapper;

import android.content.Context;

import com.fun.ad.sdk.platform.api.util.AdLogger;

/**
 * Loads one express interstitial for a placement and carries its results: the ad shows as soon
 * as it is loaded, and is destroyed when it closes or fails.
 */
public class ExpressAdEventHandler {

    /**
     * The callback ExpressInterstitialWrapper casts to. adRef[0] is filled before the load starts.
     */
    public static class ExpressAdEventListener implements ExpressInterstitialWrapper.ExpressInterstitialCallback {
        public final ExpressAdEventHandler owner;
        /**
         * A one-element array lets the wrapper be stored after the listener has been built and
         * passed into the wrapper's constructor.
         */
        public final ExpressInterstitialWrapper[] adRef = new ExpressInterstitialWrapper[1];
        public boolean loaded;
        public boolean shown;
        public boolean clicked;

        public ExpressAdEventListener(ExpressAdEventHandler owner) {
            this.owner = owner;
        }
    }

    private final Context context;
    private final String placementId;
    private ExpressInterstitialWrapper ad;
    private String state = "idle";

    public ExpressAdEventHandler(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void load() {
        ExpressAdEventListener listener = new ExpressAdEventListener(this);
        ad = new ExpressInterstitialWrapper(context, placementId, listener);
        // adRef is filled before load() starts, so a callback during the load already finds the
        // wrapper.
        listener.adRef[0] = ad;
        // State is set before the load call, so a callback that runs during it can still move the
        // state on to loaded or failed.
        state = "loading";
        ad.expressAd.load();
    }

    /**
     * idle, loading, loaded, shown, closed or failed.
     */
    public String getState() {
        return state;
    }

    public void destroy() {
        // ad is cleared after the first call, so a second destroy() does nothing.
        if (ad != null) {
            ad.expressAd.destroy();
            ad = null;
        }
    }

    private void fail(String what, int code, String message) {
        AdLogger.error("express " + placementId + " " + what + ": " + code + " " + message);
        state = "failed";
        // Every failure also releases the ad, so after any error getState is failed and ad is
        // null.
        destroy();
    }

    public static void handleNoAd(ExpressAdEventHandler owner, int code, String message) {
        owner.fail("no ad", code, message);
    }

    public static void handleLoadError(ExpressAdEventHandler owner, int code, String message) {
        owner.fail("load error", code, message);
    }

    public static void handleShowError(ExpressAdEventHandler owner, int code, String message) {
        owner.fail("show error", code, message);
    }

    public static void handleExposureError(ExpressAdEventHandler owner, int code, String message) {
        owner.fail("exposure error", code, message);
    }

    public static void handleAdLoaded(ExpressAdEventHandler owner, ExpressInterstitialWrapper ad) {
        AdLogger.debug("express %s loaded", owner.placementId);
        owner.state = "loaded";
        // The ad is shown straight from the loaded callback; callers have no separate show step.
        ad.expressAd.show();
    }

    public static void handleAdShow(ExpressAdEventHandler owner, ExpressInterstitialWrapper ad, boolean wasShown, String[] extra) {
        // The state changes only when wasShown is false; repeated show reports leave it alone.
        if (!wasShown) {
            AdLogger.debug("express %s shown", owner.placementId);
            owner.state = "shown";
        }
    }

    public static void handleAdClick(ExpressAdEventHandler owner, boolean wasClicked, String[] extra) {
        // Logs first=true when wasClicked is false.
        AdLogger.debug("express %s clicked, first=%b", owner.placementId, !wasClicked);
    }

    public static void handleAdClose(ExpressAdEventHandler owner) {
        AdLogger.debug("express %s closed", owner.placementId);
        owner.state = "closed";
        // The ad is released after the close; state stays closed.
        owner.destroy();
    }
}
