package com.garvario.imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * ImageCache's memory layer: least recently used bitmaps go first once their bytes pass the size.
 */
class MemoryCache extends LruCache<String, Bitmap> {

	MemoryCache(ImageCache owner, int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return DeviceUtils.getBitmapSize(bitmap);
	}
}
