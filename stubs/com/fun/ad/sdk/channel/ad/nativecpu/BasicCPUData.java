// Stand-in for the ad aggregator's content-feed item: wraps the ad network's item.
package com.fun.ad.sdk.channel.ad.nativecpu;

import com.baidu.mobads.sdk.api.IBasicCPUData;

public class BasicCPUData {
    public final IBasicCPUData data;

    public BasicCPUData(IBasicCPUData data) {
        this.data = data;
    }
}
