/*
 * Base for senders that share a local image file together with a title, description and link.
 */
package com.tencent.ysdk.share.impl;

import java.io.File;

public abstract class ImageShareSender {
   public abstract void shareImage(File image, String title, String description, String url);
}
