package com.garvario.about;

import android.graphics.Bitmap;

import com.garvario.util.ImageLoader2;

/**
 * Redraws every row of the owning adapter whenever any requested bitmap finishes loading.
 */
class BitmapRefreshListener implements ImageLoader2.BitmapLoadListener {
	final BackgroundListAdapter owner;

	BitmapRefreshListener(BackgroundListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onBitmapLoaded(String flag, Bitmap bitmap) {
		owner.refresh();
	}
}
