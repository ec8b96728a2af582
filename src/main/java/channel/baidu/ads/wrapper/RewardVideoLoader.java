/*
 * Holds one Baidu reward video ad for a placement, created with the caller's listener and the
 * autoPlay flag passed straight to the SDK.
 */
package channel.baidu.ads.wrapper;

import android.content.Context;

import com.baidu.mobads.sdk.api.RewardVideoAd;

public class RewardVideoLoader {

    public static interface RewardVideoListener extends RewardVideoAd.RewardVideoAdListener {

    }

    public RewardVideoAd rewardAd;

    public RewardVideoLoader(Context activity, String adPlacementId, RewardVideoListener listener, boolean autoPlay) {
        // RewardVideoAdParser reads this field back, so extraction works only on a loader built
        // through this constructor.
        rewardAd = new RewardVideoAd(activity, adPlacementId, listener, autoPlay);
    }

}
