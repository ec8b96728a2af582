package com.tencent.ysdk.share.impl;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.common.log.Logger;

/**
 * QQ channels: the title, the description and the image's URL go as text to the QQ app (friend)
 * or to the QZone app. Without that app on the device the share is only logged.
 */
public class QqIntentShareSender extends QqShareSender {

    @Override
    public void shareToFriend(String imageUrl, String title, String description) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mobileqq");
        send(intent, imageUrl, title, description);
    }

    @Override
    public void shareToZone(String imageUrl, String title, String description) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.qzone");
        send(intent, imageUrl, title, description);
    }

    private static void send(Intent intent, String imageUrl, String title, String description) {
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description + " " + imageUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            SdkContext.getInstance().getValidContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("YSDK_SHARE", "no app for the QQ share: " + intent);
        }
    }
}
