// Stand-in for the ad network SDK's content ("CPU") feed: load() serves one plain content item
// built from the placement id (an empty id gets onAdError). Callbacks run on the main thread.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeCPUManager {

    public interface CPUAdListener {
        void onAdLoaded(List<IBasicCPUData> ads);

        void onAdError(String message, int code);

        void onLpCustomEventCallBack(HashMap<String, Object> customEventData);

        void onDisLikeAdClick(int reason, String description);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onExitLp();
    }

    private final String mPlacementId;
    private final CPUAdListener mListener;

    /**
     * The context is ignored in this stub, while the real SDK uses it to make its requests and
     * show the content pages.
     */
    public NativeCPUManager(Context context, String placementId, CPUAdListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        AdStandIn.MAIN.post(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onAdError("no ad for an empty placement id", AdStandIn.NO_AD);
                return;
            }
            List<IBasicCPUData> items = new ArrayList<>();
            items.add(new Item(AdStandIn.servedAd("content", mPlacementId, false)));
            mListener.onAdLoaded(items);
        });
    }

    private static final class Item implements IBasicCPUData {
        private final JSONObject mAd;

        Item(JSONObject ad) {
            mAd = ad;
        }

        @Override
        public String getTitle() {
            return mAd.optString("tit");
        }
    }
}
