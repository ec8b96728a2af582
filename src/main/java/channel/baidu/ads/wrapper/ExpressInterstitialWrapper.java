/*
 * Creates a Baidu express interstitial ad and translates its load listener into calls on
 * ExpressAdEventHandler's static handlers. The callback must be an
 * ExpressAdEventHandler.ExpressAdEventListener, and the two share state through it. Its adRef slot
 * supplies the ad reported on load and exposure, and its loaded, shown and clicked flags record
 * what has already happened. The loaded flag later decides whether a failure counts as a load
 * error or a show error.
 */
package channel.baidu.ads.wrapper;

import android.content.Context;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.fun.ad.sdk.platform.api.util.AdLogger;

public class ExpressInterstitialWrapper {

    public interface ExpressInterstitialCallback {
    }

    /**
     * Public so callers can drive loading and showing; the listener is attached once, in the
     * constructor.
     */
    public ExpressInterstitialAd expressAd;

    public ExpressInterstitialWrapper(Context context,
                                      String adPlacementId, ExpressInterstitialCallback callback) {
        expressAd = new ExpressInterstitialAd(context, adPlacementId);
        expressAd.setLoadListener(new ExpressInterstitialListener() {

            @Override
            public void onNoAd(int code, String message) {
                ExpressAdEventHandler.handleNoAd(((ExpressAdEventHandler.ExpressAdEventListener) callback).owner, code, message);
            }

            @Override
            public void onADLoaded() {
                ExpressAdEventHandler.ExpressAdEventListener listener = (ExpressAdEventHandler.ExpressAdEventListener) callback;
                // The wrapper comes from the listener's first adRef slot, so that slot must be
                // filled before the SDK reports loading, or a null ad is passed on.
                ExpressInterstitialWrapper ad = listener.adRef[0];
                // Set before handleAdLoaded runs, so any later onAdFailed is routed as a show
                // error instead of a load error.
                listener.loaded = true;
                ExpressAdEventHandler.handleAdLoaded(listener.owner, ad);
            }

            @Override
            public void onADExposed() {
                ExpressAdEventHandler.ExpressAdEventListener listener = (ExpressAdEventHandler.ExpressAdEventListener) callback;
                ExpressInterstitialWrapper ad = listener.adRef[0];
                // The shown flag is passed before it is set, so the first exposure reports false
                // and every repeat reports true.
                ExpressAdEventHandler.handleAdShow(listener.owner, ad, listener.shown, new String[0]);
                listener.shown = true;
            }

            @Override
            public void onADExposureFailed() {
                // This SDK event carries no code, so 0 and the fixed text onADExposureFailed are
                // sent as code and message.
                ExpressAdEventHandler.handleExposureError(((ExpressAdEventHandler.ExpressAdEventListener) callback).owner, 0, "onADExposureFailed");
            }

            @Override
            public void onAdClick() {
                ExpressAdEventHandler.ExpressAdEventListener listener = (ExpressAdEventHandler.ExpressAdEventListener) callback;
                // Same order as exposure: the first click passes clicked as false, and later
                // clicks pass true.
                ExpressAdEventHandler.handleAdClick(listener.owner, listener.clicked, new String[0]);
                listener.clicked = true;
            }

            @Override
            public void onAdClose() {
                ExpressAdEventHandler.handleAdClose(((ExpressAdEventHandler.ExpressAdEventListener) callback).owner);
            }

            @Override
            public void onVideoDownloadSuccess() {
                ((ExpressAdEventHandler.ExpressAdEventListener) callback).getClass();
                AdLogger.trace();
            }

            @Override
            public void onVideoDownloadFailed() {
                ((ExpressAdEventHandler.ExpressAdEventListener) callback).getClass();
                AdLogger.trace();
            }

            @Override
            public void onLpClosed() {
                ((ExpressAdEventHandler.ExpressAdEventListener) callback).getClass();
                AdLogger.trace();
            }

            @Override
            public void onAdFailed(int code, String message) {
                ExpressAdEventHandler.ExpressAdEventListener listener = (ExpressAdEventHandler.ExpressAdEventListener) callback;
                ExpressAdEventHandler expressAdEventHandler = listener.owner;
                // Example: a failure before onADLoaded goes to handleLoadError, while the same
                // code and message after it go to handleShowError.
                if (listener.loaded) {
                    ExpressAdEventHandler.handleShowError(expressAdEventHandler, code, message);
                } else {
                    ExpressAdEventHandler.handleLoadError(expressAdEventHandler, code, message);
                }
            }
        });
    }

}
