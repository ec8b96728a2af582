/*
 * Base for senders that share a local image file to a WX friend or to the timeline.
 */
package com.tencent.ysdk.share.impl;

import java.io.File;

public abstract class WxShareSender {
   public abstract void shareToFriend(File image, String title, String description);

   public abstract void shareToTimeline(File image, String title, String description);
}
