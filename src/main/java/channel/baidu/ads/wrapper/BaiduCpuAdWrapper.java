/*
 * Wraps one Baidu content-feed item as a platform native ad. The placement id and config go to the
 * base class, and the item is kept for later conversion.
 */
package channel.baidu.ads.wrapper;

import com.fun.ad.sdk.ChannelNativeAds;
import com.fun.ad.sdk.channel.ad.nativecpu.BasicCPUData;
import com.fun.ad.sdk.platform.api.BaseNativeAd;
import com.fun.ad.sdk.platform.api.config.AdConfig;

public class BaiduCpuAdWrapper extends BaseNativeAd {

    public final BasicCPUData cpuData;   // 源接口下发广告对象的抽象

    public BaiduCpuAdWrapper(BasicCPUData cpuData,
                             String adPlacementId,
                             AdConfig.Placement config,
                             CpuAdEventHandler eventHandler) {
        super(adPlacementId, config);
        this.cpuData = cpuData;
    }

    @Override
    public ChannelNativeAds getChannelNativeAds() {
        // Converts the stored item on each call. This class keeps no result of that conversion.
        return ChannelNativeAds.fromBaiduCpu(cpuData);
    }
}
