package channel.baidu.ads.wrapper;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.fun.ad.sdk.channel.model.baidu.CustomProgressButton;

/**
 * Passes the response's exposure and click events to the feed's listener and refreshes the
 * download button (null for non-app ads) when the download status changes.
 */
public class NativeAdInteractionHandler implements NativeResponse.AdInteractionListener {

    public final FeedAdInteractionListener listener;
    public final CustomProgressButton downloadButton;
    public final NativeResponseHolder wrapper;

    public NativeAdInteractionHandler(FeedAdInteractionListener listener, CustomProgressButton downloadButton, NativeResponseHolder wrapper) {
        this.listener = listener;
        this.downloadButton = downloadButton;
        this.wrapper = wrapper;
    }

    @Override
    public void onADExposed() {
        listener.onADExposed();
    }

    @Override
    public void onADExposureFailed(int reason) {
        listener.onADExposureFailed(reason);
    }

    @Override
    public void onADStatusChanged() {
        if (downloadButton != null) {
            downloadButton.updateStatus(wrapper);
        }
    }

    @Override
    public void onAdClick() {
        listener.onAdClick();
    }
}
