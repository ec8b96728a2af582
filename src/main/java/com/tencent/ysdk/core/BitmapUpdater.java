/*
 * Posted to the view by ImageDownloader; sets the bitmap that the download stored in the avatar
 * cache.
 */
package com.tencent.ysdk.core;

class BitmapUpdater implements Runnable {
	final ImageDownloader downloader;

	BitmapUpdater(ImageDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void run() {
		downloader.imageView.setImageBitmap(downloader.avatarCache.cachedBitmap);
	}
}
