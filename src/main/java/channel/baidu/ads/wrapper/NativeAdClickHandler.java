package channel.baidu.ads.wrapper;

import android.view.View;

/**
 * A click on the feed view is handed to its response, which reports it to the registered
 * NativeAdInteractionHandler.
 */
public class NativeAdClickHandler implements View.OnClickListener {

    public final NativeResponseHolder wrapper;
    public final View adView;

    public NativeAdClickHandler(NativeResponseHolder wrapper, View adView) {
        this.wrapper = wrapper;
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        wrapper.response.handleClick(adView);
    }
}
