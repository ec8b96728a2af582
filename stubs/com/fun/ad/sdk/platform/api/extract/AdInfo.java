// Stand-in for the ad aggregator's ad info: what an extractor read from a loaded ad.
package com.fun.ad.sdk.platform.api.extract;

public class AdInfo {
    public final String publisher;
    public final String title;
    public final String description;
    public final String iconUrl;
    public final String appName;
    public final String packageName;
    public final String apkName;
    public final String imageUrl;
    public final String coverUrl;
    public final String videoUrl;
    public final String clickUrl;
    public final String deepLinkUrl;
    public final Object extra;

    public AdInfo(String publisher, String title, String description, String iconUrl, String appName,
                  String packageName, String apkName, String imageUrl, String coverUrl, String videoUrl,
                  String clickUrl, String deepLinkUrl, Object extra) {
        this.publisher = publisher;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.appName = appName;
        this.packageName = packageName;
        this.apkName = apkName;
        this.imageUrl = imageUrl;
        this.coverUrl = coverUrl;
        this.videoUrl = videoUrl;
        this.clickUrl = clickUrl;
        this.deepLinkUrl = deepLinkUrl;
        this.extra = extra;
    }
}
