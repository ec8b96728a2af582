/*
 * Runs on the thread that AvatarCache.showAvatar starts. It downloads the cache's current URL,
 * decodes the stream, stores the bitmap in the cache, and posts a BitmapUpdater to the view's
 * thread.
 */
package com.tencent.ysdk.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

class ImageDownloader implements Runnable {
	final AvatarCache avatarCache;
	final ImageView imageView;

	ImageDownloader(AvatarCache avatarCache, ImageView imageView) {
		this.avatarCache = avatarCache;
		this.imageView = imageView;
	}
	
	@Override
	public void run() {
		try {
			String imgUrl = this.avatarCache.cachedUrl;
			Bitmap bitmap;
			try (InputStream in = (new URL(imgUrl)).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			}
			// A stream that does not decode leaves the cache and the view untouched.
			if (bitmap != null) {
				this.avatarCache.cachedBitmap = bitmap;
				imageView.post(new BitmapUpdater(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
