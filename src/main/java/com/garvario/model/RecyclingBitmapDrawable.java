/*
 * BitmapDrawable that counts how many displays are showing it and recycles its bitmap once that
 * count falls to zero or below, but only after it has been shown at least once.
 */
package com.garvario.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
	private boolean inUse;

	private int retainCount = 0;

	private int displayCount = 0;

	public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
		super(resources, bitmap);
	}

	public void setInUse(boolean drawing) {
		synchronized (this) {
			if (drawing) {
				displayCount++;

				inUse = true;
			} else {
				displayCount--;
			}
		}
		recycleIfUnused();
	}

	private synchronized void recycleIfUnused() {
		// Example: setInUse(true) then setInUse(false) moves displayCount to 1, then to 0, and
		// recycles; setInUse(false) alone gives -1, but inUse stays false, so nothing is recycled.
		if (retainCount <= 0 && displayCount <= 0 && inUse && isBitmapAlive()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean isBitmapAlive() {
		Bitmap bitmap = getBitmap();
		return null != bitmap && !bitmap.isRecycled();
	}

}
