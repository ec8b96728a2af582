// Stand-in for the ad aggregator's channel native ad: what one channel's native ad hands to the
// aggregator (for this channel, the feed response holder or the content-feed item).
package com.fun.ad.sdk;

import com.fun.ad.sdk.channel.ad.nativecpu.BasicCPUData;

import channel.baidu.ads.wrapper.NativeResponseHolder;

public class ChannelNativeAds {
    public final NativeResponseHolder baiduNative;
    public final BasicCPUData baiduCpu;

    private ChannelNativeAds(NativeResponseHolder baiduNative, BasicCPUData baiduCpu) {
        this.baiduNative = baiduNative;
        this.baiduCpu = baiduCpu;
    }

    public static ChannelNativeAds fromBaidu(NativeResponseHolder holder) {
        return new ChannelNativeAds(holder, null);
    }

    public static ChannelNativeAds fromBaiduCpu(BasicCPUData data) {
        return new ChannelNativeAds(null, data);
    }
}
