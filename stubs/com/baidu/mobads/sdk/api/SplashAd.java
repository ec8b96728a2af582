// Stand-in for the ad network SDK's splash ad: load() serves one plain ad built from the placement
// id (an empty id, or no network, fails), show() adds its view to the container, and the ad closes
// itself after SHOW_MILLIS. Callbacks run on the main thread. A loaded ad keeps what was served in
// mAdProd.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {
    public static final long SHOW_MILLIS = 5000;
    private final Context mContext;
    private final String mPlacementId;
    private final RequestParameters mParameters;
    private final SplashAdListener mListener;
    private TextView mView;
    private boolean mLoaded;
    private boolean mDestroyed;
    private AdStandIn.AdProd mAdProd;

    public SplashAd(Context context, String placementId, RequestParameters parameters, SplashAdListener listener) {
        mContext = context;
        mPlacementId = placementId;
        mParameters = parameters;
        mListener = listener;
    }

    public void load() {
        AdStandIn.MAIN.post(() -> {
            if (mDestroyed) {
                return;
            }
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onAdFailed("no ad for an empty placement id");
                return;
            }
            if (!AdStandIn.online(mContext)) {
                mListener.onAdFailed("no network");
                return;
            }
            mLoaded = true;
            mAdProd = AdStandIn.serve("splash", mPlacementId);
            mListener.onADLoaded();
        });
    }

    public void show(ViewGroup container) {
        if (!mLoaded || mDestroyed || container == null) {
            mListener.onAdFailed("splash ad not ready");
            return;
        }
        mView = AdStandIn.plainAdView(mContext, "splash", mPlacementId);
        mView.setOnClickListener(v -> mListener.onAdClick());
        int width = mParameters != null && mParameters.width > 0 ? mParameters.width : ViewGroup.LayoutParams.MATCH_PARENT;
        container.addView(mView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        mListener.onAdPresent();
        AdStandIn.MAIN.postDelayed(this::dismiss, SHOW_MILLIS);
    }

    private void dismiss() {
        if (mDestroyed || mView == null) {
            return;
        }
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
        mListener.onAdDismissed();
    }

    public void destroy() {
        mDestroyed = true;
        mView = null;
    }
}
