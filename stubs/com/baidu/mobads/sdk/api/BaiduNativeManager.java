// Stand-in for the ad network SDK's native feed manager: load() serves two plain ads built from the
// placement id, an app ad and a web ad (an empty id gets onNoAd). A registered view is exposed
// once it is attached to a window; a click on an app ad downloads the app (there is nothing to
// fetch here, so it completes at once), a click on a web ad opens its page; the privacy,
// permission and logo clicks open their pages. Callbacks run on the main thread.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Unlike the real ad SDK, which fetches feed ads from its servers and reports a failure when it
 * cannot reach them, load here makes no request and no connectivity check, so any non-empty
 * placement id gets the same two locally built ads, and onNativeFail and the video and
 * landing-page callbacks are never called.
 */
public class BaiduNativeManager {

    public interface FeedAdListener {
        void onLpClosed();

        void onNativeFail(int code, String reason);

        void onNativeLoad(List<NativeResponse> ads);

        void onNoAd(int code, String reason);

        void onVideoDownloadFailed();

        void onVideoDownloadSuccess();
    }

    private final Context mContext;
    private final String mPlacementId;

    public BaiduNativeManager(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void load(FeedAdListener listener) {
        AdStandIn.MAIN.post(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                listener.onNoAd(AdStandIn.NO_AD, "no ad for an empty placement id");
                return;
            }
            List<NativeResponse> ads = new ArrayList<>();
            ads.add(new Response(mContext, AdStandIn.servedAd("feed", mPlacementId, true)));
            ads.add(new Response(mContext, AdStandIn.servedAd("feed", mPlacementId, false)));
            listener.onNativeLoad(ads);
        });
    }

    private static final class Response implements NativeResponse {
        private final Context mContext;
        private final JSONObject mAd;
        private AdInteractionListener mListener;
        private int mDownloadStatus = -1;

        Response(Context context, JSONObject ad) {
            mContext = context;
            mAd = ad;
        }

        @Override
        public String getIconUrl() {
            return mAd.optString("icon");
        }

        @Override
        public String getImageUrl() {
            return mAd.optString("w_picurl");
        }

        @Override
        public String getDesc() {
            return mAd.optString("desc");
        }

        @Override
        public String getMarketingPendant() {
            return mAd.optString("pendant");
        }

        @Override
        public String getTitle() {
            return mAd.optString("tit");
        }

        @Override
        public String getBrandName() {
            return mAd.optString("brand_name");
        }

        @Override
        public String getAppVersion() {
            return mAd.optString("app_version");
        }

        @Override
        public String getPublisher() {
            return mAd.optString("publisher");
        }

        @Override
        public String getAppPrivacyLink() {
            return mAd.optString("privacy_link");
        }

        @Override
        public String getAppPermissionLink() {
            return mAd.optString("permission_link");
        }

        @Override
        public String getAdLogoUrl() {
            return mAd.optString("adlogo");
        }

        @Override
        public String getBaiduLogoUrl() {
            return mAd.optString("baidulogo");
        }

        @Override
        public int getDownloadStatus() {
            return mDownloadStatus;
        }

        @Override
        public void registerViewForInteraction(View view, AdInteractionListener listener) {
            mListener = listener;
            if (view == null) {
                listener.onADExposureFailed(AdStandIn.NO_AD);
            } else if (view.isAttachedToWindow()) {
                listener.onADExposed();
            } else {
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        listener.onADExposed();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
        }

        @Override
        public void handleClick(View view) {
            if (mListener != null) {
                mListener.onAdClick();
            }
            if (TextUtils.isEmpty(mAd.optString("pk"))) {
                open(mAd.optString("curl"));
            } else if (mDownloadStatus < 0) {
                mDownloadStatus = 100;
                if (mListener != null) {
                    mListener.onADStatusChanged();
                }
            }
        }

        @Override
        public void privacyClick() {
            open(getAppPrivacyLink());
        }

        @Override
        public void permissionClick() {
            open(getAppPermissionLink());
        }

        @Override
        public void unionLogoClick() {
            open(StandInServer.URL + "/ad/union");
        }

        private void open(String url) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
