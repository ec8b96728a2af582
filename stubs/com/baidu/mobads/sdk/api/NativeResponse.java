// Stand-in for the ad network SDK's native (feed) ad response: the ad's texts and image URLs, the
// view registration that reports exposure, clicks and download status, and the privacy,
// permission and network-logo pages.
package com.baidu.mobads.sdk.api;

import android.view.View;

public interface NativeResponse {

    interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();
    }

    String getIconUrl();

    String getImageUrl();

    String getDesc();

    String getMarketingPendant();

    String getTitle();

    String getBrandName();

    String getAppVersion();

    String getPublisher();

    String getAppPrivacyLink();

    String getAppPermissionLink();

    String getAdLogoUrl();

    String getBaiduLogoUrl();

    /** -1 before a download starts, else the percent downloaded. */
    int getDownloadStatus();

    void registerViewForInteraction(View view, AdInteractionListener listener);

    void handleClick(View view);

    void privacyClick();

    void permissionClick();

    void unionLogoClick();
}
