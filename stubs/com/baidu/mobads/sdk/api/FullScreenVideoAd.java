// Stand-in for the ad network SDK's full-screen video: load() serves one plain ad built from the
// placement id (an empty id fails with its code), show() plays it in a dialog over the activity;
// a tap is a click, the end of play is reported, closing the dialog closes the ad. Callbacks run
// on the main thread.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class FullScreenVideoAd {

    public interface FullScreenVideoAdListener {
        void onAdLoaded();

        void onAdFailed(int code, String message);

        void onAdShow();

        void onAdClick();

        void onPlayComplete();

        void onAdClose(float playScale);
    }

    private final Context mContext;
    private final String mPlacementId;
    private final FullScreenVideoAdListener mListener;
    private boolean mLoaded;

    public FullScreenVideoAd(Context context, String placementId, FullScreenVideoAdListener listener, boolean downloadMonitor) {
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
            mListener.onAdLoaded();
        });
    }

    public void show() {
        if (!mLoaded || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            mListener.onAdFailed(AdStandIn.NO_AD, "full-screen video cannot show");
            return;
        }
        mLoaded = false;
        AdStandIn.playVideo((Activity) mContext, "fullscreen-video", mPlacementId,
                mListener::onAdClick, mListener::onPlayComplete, mListener::onAdClose);
        mListener.onAdShow();
    }
}
