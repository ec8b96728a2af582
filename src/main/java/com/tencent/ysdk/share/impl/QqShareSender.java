/*
 * Base for senders that post an image URL, title and description to a QQ friend or to the zone.
 */
package com.tencent.ysdk.share.impl;

public abstract class QqShareSender {
   public abstract void shareToFriend(String imageUrl, String title, String description);

   public abstract void shareToZone(String imageUrl, String title, String description);
}
