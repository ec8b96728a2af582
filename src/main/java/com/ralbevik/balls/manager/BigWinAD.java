/*
 * Lets the splash ad load and be shown in either order. fill() builds a SplashAdLoader and starts
 * the load, and show() records the container. Both onADLoaded and show() call showIfReady, which
 * shows the ad only once it is loaded and has a container. mEnded makes the first present or
 * failure the only terminal event reported. destroy() drops the listener and container, so later
 * callbacks reach nobody.
 */
package com.ralbevik.balls.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAdListener;
import com.ralbevik.balls.listener.ADListener;
import com.ralbevik.balls.utils.LOG;
import com.ralbevik.balls.utils.UIUtils;

import channel.baidu.ads.wrapper.SplashAdLoader;

/**
 * The splash ad: fill() loads it, show() puts it into a container once it is loaded (show may be
 * called before the load ends). Every fill ends in exactly one of onAdShow, onLoadError and
 * onShowFailed.
 */
public class BigWinAD {
    private static final String TAG = "BigWinAD";
    private final Activity mActivity;
    private final String mAdId;
    private final int mWidthDp;
    private ADListener mListener;
    private SplashAdLoader mLoader;
    private ViewGroup mContainer;
    private boolean mLoaded;
    private boolean mShowing;
    private boolean mEnded;

    public BigWinAD(Activity activity, String adId, int widthDp) {
        mActivity = activity;
        mAdId = adId;
        mWidthDp = widthDp;
    }

    public void setADListener(ADListener listener) {
        mListener = listener;
    }

    public void fill() {
        // The width is converted to pixels and the height is 0; for example, 360 dp at density 3.0
        // gives 1080 px.
        RequestParameters parameters = new RequestParameters(UIUtils.dipToPx(mActivity, mWidthDp), 0);
        mLoader = new SplashAdLoader(mActivity, mAdId, parameters, new SplashAdListener() {
            @Override
            public void onADLoaded() {
                mLoaded = true;
                if (mListener != null) {
                    mListener.onLoadSuss();
                }
                showIfReady();
            }

            @Override
            public void onAdFailed(String reason) {
                LOG.E(TAG, "splash failed: " + reason);
                // mEnded stops a second terminal event from being reported. With no listener, the
                // event is dropped without setting mEnded.
                if (mEnded || mListener == null) {
                    return;
                }
                mEnded = true;
                // A failure after onADLoaded is reported as a show failure; a failure before it is
                // reported as a load error.
                if (mLoaded) {
                    mListener.onShowFailed(reason);
                } else {
                    mListener.onLoadError(reason);
                }
            }

            @Override
            public void onAdPresent() {
                if (mEnded || mListener == null) {
                    return;
                }
                mEnded = true;
                mListener.onAdShow();
            }

            @Override
            public void onAdClick() {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }

            @Override
            public void onAdDismissed() {
                if (mListener != null) {
                    mListener.onAdClose();
                }
            }
        });
        mLoader.splashAd.load();
    }

    public void show(ViewGroup container) {
        mContainer = container;
        showIfReady();
    }

    private void showIfReady() {
        // mShowing makes the show happen once, even if show() is called again.
        if (mLoaded && !mShowing && mContainer != null && mLoader != null) {
            mShowing = true;
            mLoader.splashAd.show(mContainer);
        }
    }

    public void destroy() {
        if (mLoader != null) {
            mLoader.splashAd.destroy();
        }
        mListener = null;
        mContainer = null;
    }
}
