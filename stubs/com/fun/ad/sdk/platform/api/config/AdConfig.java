// Stand-in for the ad aggregator's ad configuration: a placement is known by its id.
package com.fun.ad.sdk.platform.api.config;

public class AdConfig {

    public static class Placement {
        public final String id;

        public Placement(String id) {
            this.id = id;
        }
    }
}
