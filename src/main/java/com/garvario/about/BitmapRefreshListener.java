package com.garvario.about;

import android.graphics.Bitmap;

import com.garvario.util.ImageLoader2;

/**
 * Keeps each downloaded bitmap for its URL in the owning adapter, then redraws every row.
 */
class BitmapRefreshListener implements ImageLoader2.BitmapLoadListener {
	final BackgroundListAdapter owner;

	BitmapRefreshListener(BackgroundListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onBitmapLoaded(String flag, Bitmap bitmap) {
		owner.loadedImages.put(flag, bitmap);
		owner.refresh();
	}
}
