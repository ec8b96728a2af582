// Stand-in for the ad network SDK's express interstitial: load() serves one plain ad built from the
// placement id (an empty id gets onNoAd), show() opens it in a dialog over the activity; a tap on
// the ad is a click, closing the dialog closes the ad. Callbacks run on the main thread.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

public class ExpressInterstitialAd {
    private final Context mContext;
    private final String mPlacementId;
    private ExpressInterstitialListener mListener;
    private Dialog mDialog;
    private boolean mLoaded;
    private boolean mDestroyed;

    public ExpressInterstitialAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setLoadListener(ExpressInterstitialListener listener) {
        mListener = listener;
    }

    public void load() {
        AdStandIn.MAIN.post(() -> {
            if (mDestroyed || mListener == null) {
                return;
            }
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onNoAd(AdStandIn.NO_AD, "no ad for an empty placement id");
                return;
            }
            mLoaded = true;
            mListener.onADLoaded();
        });
    }

    public void show() {
        if (!mLoaded || mDestroyed || !(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            mListener.onAdFailed(AdStandIn.NO_AD, "express ad cannot show");
            return;
        }
        TextView view = AdStandIn.plainAdView(mContext, "express", mPlacementId);
        view.setOnClickListener(v -> mListener.onAdClick());
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        mDialog.setOnDismissListener(d -> {
            if (!mDestroyed) {
                mListener.onAdClose();
            }
        });
        mDialog.show();
        mListener.onADExposed();
    }

    public void destroy() {
        mDestroyed = true;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
