/*
 * Builds the feed ad view for one Baidu native response. It inflates the feed layout and fills the
 * icon, images, text and title, then picks one of two layouts for the info area. When hasAppInfo
 * holds, it shows the app block with version, publisher, privacy and permission links and a styled
 * download button, and hides the brand label; otherwise it hides the app block and shows the brand
 * name. Logo taps, a whole-view click handler and the SDK interaction registration are attached
 * last.
 */
package channel.baidu.ads.wrapper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fun.ad.sdk.channel.ad.MarketingTextView;
import com.fun.ad.sdk.channel.baidu.R;
import com.fun.ad.sdk.channel.model.baidu.CustomProgressButton;
import com.fun.ad.sdk.platform.api.util.AdImageLoader;

public class NativeFeedViewFactory {

    public static View buildFeedView(final Context context,
                                     final NativeResponseHolder wrapper,
                                     final FeedAdInteractionListener interactionListener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so layout params from the layout root are not applied until
        // the caller attaches the view.
        View customView = layoutInflater.inflate(R.layout.fun_baidu_ad_feed, null);

        // icon
        ImageView iconImage = customView.findViewById(R.id.native_icon_image);
        // The icon, main image, marketing pendant and both logos all load through the shared image
        // loader into views of this layout.
        AdImageLoader.getInstance().load(context, wrapper.response.getIconUrl(), iconImage);

        // image
        ImageView mainImg = customView.findViewById(R.id.native_main_image);
        AdImageLoader.getInstance().load(context, wrapper.response.getImageUrl(), mainImg);

        // text
        TextView nativeTextView = customView.findViewById(R.id.native_text);
        nativeTextView.setText(wrapper.response.getDesc());

        ImageView nativeMarketingPendant = customView.findViewById(R.id.native_marketing_pendant);
        AdImageLoader.getInstance().load(context, wrapper.response.getMarketingPendant(), nativeMarketingPendant);

        MarketingTextView originTtitleTextView = customView.findViewById(R.id.native_title);
        // The title label size is set to 13 and overflow is cut with an end ellipsis before the ad
        // data fills the text.
        originTtitleTextView.setLabelFontSizeSp(13);
        originTtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        originTtitleTextView.setAdData(wrapper.response, wrapper.response.getTitle());

        // Stays null unless the app branch runs; it is passed as is to the interaction handler
        // below.
        CustomProgressButton downloadButton = null;
        // Example: a response with every app field but an empty permission link takes the else
        // branch and shows only the brand name.
        if (hasAppInfo(wrapper)) {
            // 是App应用
            // 设置app信息区相关标签
            TextView brandName = customView.findViewById(R.id.app_name);
            brandName.setText(wrapper.response.getBrandName());

            // The download container is set visible here and gone in the other branch, so its
            // state never depends on the layout default.
            customView.findViewById(R.id.app_download_container).setVisibility(View.VISIBLE);
            TextView version = customView.findViewById(R.id.native_version);
            version.setText("版本 " + wrapper.response.getAppVersion());

            TextView publisher = customView.findViewById(R.id.native_publisher);
            publisher.setText(wrapper.response.getPublisher());

            // 隐私与权限链接
            View privacy = customView.findViewById(R.id.native_privacy);
            privacy.setOnClickListener(new PrivacyClickListener(wrapper));

            View permission = customView.findViewById(R.id.native_permission);
            permission.setOnClickListener(new PermissionClickListener(wrapper));

            downloadButton = customView.findViewById(R.id.native_download_button);
            setUpDownload(customView, wrapper, downloadButton);

            // 隐藏品牌名的标签
            View brandNameView = customView.findViewById(R.id.native_brand_name);
            // Only one brand-name place is ever shown: app_name inside the app block, or
            // native_brand_name outside it.
            brandNameView.setVisibility(View.GONE);
        } else {
            // 非App应用
            TextView brandName = customView.findViewById(R.id.native_brand_name);
            brandName.setText(wrapper.response.getBrandName());

            customView.findViewById(R.id.app_download_container).setVisibility(View.GONE);
            brandName.setVisibility(View.VISIBLE);
        }

        //adlogo url
        ImageView adLogoView = customView.findViewById(R.id.native_adlogo);
        AdImageLoader.getInstance().load(context, wrapper.response.getAdLogoUrl(), adLogoView);
        // The ad logo and the Baidu logo share the same union-logo click action on the response.
        customView.findViewById(R.id.native_adlogo).setOnClickListener(new UnionLogoClickListener(wrapper));

        //baidu logo
        ImageView baiduLogo = customView.findViewById(R.id.native_baidulogo);
        AdImageLoader.getInstance().load(context, wrapper.response.getBaiduLogoUrl(), baiduLogo);
        customView.findViewById(R.id.native_baidulogo).setOnClickListener(new UnionLogoClickListener(wrapper));

        // The whole view gets its click listener first, and registerViewForInteraction runs last,
        // so the SDK receives the fully built view.
        customView.setOnClickListener(new NativeAdClickHandler(wrapper, customView));
        // Carries the caller's listener, the download button (null for non-app ads) and the
        // response into the SDK registration below.
        NativeAdInteractionHandler interactionHandler = new NativeAdInteractionHandler(interactionListener, downloadButton, wrapper);
        wrapper.response.registerViewForInteraction(customView, interactionHandler);
        return customView;
    }

    /**
     * True only when app version, publisher, privacy link and permission link are all non-empty; a
     * single empty one selects the plain brand layout.
     */
    public static boolean hasAppInfo(NativeResponseHolder wrapper) {
        return !TextUtils.isEmpty(wrapper.response.getAppVersion())
                && !TextUtils.isEmpty(wrapper.response.getPublisher())
                && !TextUtils.isEmpty(wrapper.response.getAppPrivacyLink())
                && !TextUtils.isEmpty(wrapper.response.getAppPermissionLink());
    }

    private static void setUpDownload(View customView, final NativeResponseHolder wrapper, CustomProgressButton customProgressButton) {
        Context context = customView.getContext();
        // The button keeps the holder and refreshes its state from it before any styling is
        // applied.
        customProgressButton.response = wrapper;

        customProgressButton.updateStatus(wrapper);

        customProgressButton.setTextColor(Color.parseColor("#FFFFFF"));
        // Converts 12 sp to pixels with the scaled density, adding 0.5 before truncation to round.
        // At a scaledDensity of 3.0 this gives 36.0 + 0.5, truncated to 36.
        int textSize = (int) ((context.getResources().getDisplayMetrics().scaledDensity * 12.0f) + 0.5f);
        customProgressButton.setTextSize(textSize);

        // Text is bold italic monospace in white, with a blue foreground and a light blue
        // background.
        customProgressButton.setTypeFace(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC));

        customProgressButton.setForegroundColor(Color.parseColor("#3388FF"));
        customProgressButton.setBackgroundColor(Color.parseColor("#D7E6FF"));
    }

}
