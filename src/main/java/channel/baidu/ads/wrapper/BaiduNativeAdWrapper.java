/*
 * Wraps a NativeResponseHolder as a platform native ad. The placement id and config go to the base
 * class, and the holder is turned into channel native ads on request.
 */
package channel.baidu.ads.wrapper;

import com.fun.ad.sdk.ChannelNativeAds;
import com.fun.ad.sdk.platform.api.BaseNativeAd;
import com.fun.ad.sdk.platform.api.config.AdConfig;

public class BaiduNativeAdWrapper extends BaseNativeAd {

    public final NativeResponseHolder wrapper;

    public BaiduNativeAdWrapper(NativeResponseHolder wrapper, String adPlacementId, AdConfig.Placement config, FeedAdEventHandler eventHandler) {
        super(adPlacementId, config);

        this.wrapper = wrapper;
    }

    @Override
    public ChannelNativeAds getChannelNativeAds() {
        return ChannelNativeAds.fromBaidu(wrapper);
    }

}
