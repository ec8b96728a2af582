// Stand-in for the ad network SDK's reward video: load() serves one plain ad built from the
// placement id (an empty id fails with its code), show() plays it in a dialog over the activity;
// a tap is a click, playing it to the end earns the reward, closing the dialog closes the ad.
// Callbacks run on the main thread. A loaded ad keeps what was served in mAdProd.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class RewardVideoAd {

    public interface RewardVideoAdListener {
        void onAdLoaded();

        void onAdFailed(int code, String message);

        void onAdShow();

        void onAdClick();

        void onReward();

        void onAdClose(float playScale);
    }

    private final Context mContext;
    private final String mPlacementId;
    private final RewardVideoAdListener mListener;
    private boolean mLoaded;
    private AdStandIn.AdProd mAdProd;

    public RewardVideoAd(Context context, String placementId, RewardVideoAdListener listener, boolean autoPlay) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        AdStandIn.MAIN.post(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onAdFailed(AdStandIn.NO_AD, "no ad for an empty placement id");
                return;
            }
            mLoaded = true;
            mAdProd = AdStandIn.serve("reward-video", mPlacementId);
            mListener.onAdLoaded();
        });
    }

    public void show() {
        if (!mLoaded || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            mListener.onAdFailed(AdStandIn.NO_AD, "reward video cannot show");
            return;
        }
        mLoaded = false;
        AdStandIn.playVideo((Activity) mContext, "reward-video", mPlacementId,
                mListener::onAdClick, mListener::onReward, mListener::onAdClose);
        mListener.onAdShow();
    }
}
