// Stand-in for the ad aggregator's ad info extractor: reads a loaded ad's info for a placement.
package com.fun.ad.sdk.platform.api.extract;

import com.fun.ad.sdk.platform.api.config.AdConfig;

public abstract class AdInfoExtractor {
    public final AdConfig.Placement config;

    public AdInfoExtractor(AdConfig.Placement config) {
        this.config = config;
    }

    public abstract AdInfo extractAdInfo(Object ad);
}
