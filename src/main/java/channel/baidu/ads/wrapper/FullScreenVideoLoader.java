/*
 * Holds one Baidu full-screen video ad for a placement. The caller's listener, itself a
 * FullScreenVideoAdListener, and the download-monitor flag go straight to the SDK constructor.
 */
package channel.baidu.ads.wrapper;

import android.content.Context;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;

public class FullScreenVideoLoader {

    public static interface FullScreenVideoListener extends FullScreenVideoAd.FullScreenVideoAdListener {

    }

    public FullScreenVideoAd fullScreenAd;

    public FullScreenVideoLoader(Context activity, String adPlacementId, FullScreenVideoListener listener, boolean isDownloadMonitor) {
        // The passed context is used as is, not replaced by the application context as in the feed
        // and content loaders.
        fullScreenAd = new FullScreenVideoAd(activity, adPlacementId, listener, isDownloadMonitor);
    }
}
