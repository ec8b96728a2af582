package com.tencent.ysdk.core;

/**
 * Runs on the view's thread and reads the bitmap from the cache.
 */
class BitmapUpdater implements Runnable {
	final ImageDownloader p;

	BitmapUpdater(ImageDownloader imagedownloader) {
		p = imagedownloader;
	}

	@Override
	public void run() {
		p.imageView.setImageBitmap(p.avatarCache.cachedBitmap);
	}
}
