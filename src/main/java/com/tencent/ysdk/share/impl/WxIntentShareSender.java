package com.tencent.ysdk.share.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.common.log.Logger;

import java.io.File;

/**
 * WX channels (friend and timeline alike: the WX app offers both): the image file goes to the WX
 * app, readable through the app's file provider (the manifest's "<package>.fileprovider", over the
 * cache directory). Without the WX app on the device the share is only logged.
 */
public class WxIntentShareSender extends WxShareSender {

    @Override
    public void shareToFriend(File image, String title, String description) {
        send(image, title, description);
    }

    @Override
    public void shareToTimeline(File image, String title, String description) {
        send(image, title, description);
    }

    private static void send(File image, String title, String description) {
        Context context = SdkContext.getInstance().getValidContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mm");
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("YSDK_SHARE", "no WX app for the share: " + intent);
        }
    }
}
