package com.tencent.ysdk.share.impl;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.web.launch.WebLauncher;

import java.io.File;

/**
 * BBS channel: opens the community's post page in the in-app browser, as a page opened from an
 * SDK dialog's button (type 4).
 */
public class BrowserImageShareSender extends ImageShareSender {

    @Override
    public void shareImage(File image, String title, String description, String url) {
        WebLauncher.openUrl(SdkContext.getInstance().getValidContext(), url, 4);
    }
}
