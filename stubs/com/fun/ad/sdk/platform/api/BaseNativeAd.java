// Stand-in for the ad aggregator's native ad: a placement's ad that hands over its channel's ad.
package com.fun.ad.sdk.platform.api;

import com.fun.ad.sdk.ChannelNativeAds;
import com.fun.ad.sdk.platform.api.config.AdConfig;

public abstract class BaseNativeAd {
    public final String adPlacementId;
    public final AdConfig.Placement config;

    public BaseNativeAd(String adPlacementId, AdConfig.Placement config) {
        this.adPlacementId = adPlacementId;
        this.config = config;
    }

    public abstract ChannelNativeAds getChannelNativeAds();
}
