/*
 * Static shortcuts that read the title and URL from the gift module held by LaunchGiftManager,
 * returning an empty string when no module was found.
 */
package com.tencent.ysdk.core.modules.launchgift;

public class LaunchGiftHelper {

    public static String getTitle() {
        if (LaunchGiftManager.getInstance().gift == null) {
            return "";
        }
        return LaunchGiftManager.getInstance().gift.getTitle();
    }

    public static String getUrl() {
        if (LaunchGiftManager.getInstance().gift == null) {
            return "";
        }
        return LaunchGiftManager.getInstance().gift.getUrl();
    }
}
