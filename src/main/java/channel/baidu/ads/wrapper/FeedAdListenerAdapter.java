/*
 * Adapts Baidu's feed listener to the platform's feed result handler. Each NativeResponse in a
 * load is wrapped in a NativeResponseHolder, and the list is passed to onLoaded. Native failures
 * go through FeedAdEventHandler with the handler's owner, no-ad events go straight to the
 * handler's onError, and the rest are only traced. Every event casts the stored callback to
 * FeedAdEventHandler.FeedLoadResultHandler.
 */
package channel.baidu.ads.wrapper;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.fun.ad.sdk.platform.api.util.AdLogger;

import java.util.ArrayList;
import java.util.List;

public class FeedAdListenerAdapter implements BaiduNativeManager.FeedAdListener {


    /**
     * Held as the empty interface type and cast to the concrete handler at each use.
     */
    public final BaiduNativeLoader.FeedLoadCallback callback;

    @Override
    public void onLpClosed() {
        ((FeedAdEventHandler.FeedLoadResultHandler)callback).getClass();
        AdLogger.trace();
    }

    public FeedAdListenerAdapter(BaiduNativeLoader feedLoader, BaiduNativeLoader.FeedLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNativeFail(int code, String reason) {
        FeedAdEventHandler.FeedLoadResultHandler callback = (FeedAdEventHandler.FeedLoadResultHandler)this.callback;
        callback.getClass();
        AdLogger.debug("onNativeFail code:%s reason:%s", code, reason);
        FeedAdEventHandler.handleNativeFail(callback.owner, code, reason);
    }

    @Override
    public void onNativeLoad(List<NativeResponse> ads) {
        // Null when the SDK list is null or empty, so onLoaded(null) means no result. A list of
        // three responses becomes three holders in the same order.
        ArrayList<NativeResponseHolder> wrappers = null;
        if (ads != null && !ads.isEmpty()) {
            wrappers = new ArrayList<>();
            for (NativeResponse response : ads) {
                wrappers.add(new NativeResponseHolder(response));
            }
            ((FeedAdEventHandler.FeedLoadResultHandler) this.callback).onLoaded(wrappers);
        } else {
            ((FeedAdEventHandler.FeedLoadResultHandler) this.callback).onLoaded(wrappers);
        }
    }

    /**
     * No-ad reports call the handler's own onError, unlike onNativeFail, which goes through the
     * static FeedAdEventHandler path with the owner.
     */
    @Override
    public void onNoAd(int code, String reason) {
        ((FeedAdEventHandler.FeedLoadResultHandler)this.callback).onError(code, reason);
    }

    /**
     * Video download results need no action here beyond a trace log.
     */
    @Override
    public void onVideoDownloadFailed() {
        ((FeedAdEventHandler.FeedLoadResultHandler)callback).getClass();
        AdLogger.trace();
    }

    @Override
    public void onVideoDownloadSuccess() {
        ((FeedAdEventHandler.FeedLoadResultHandler)callback).getClass();
        AdLogger.trace();
    }
}
