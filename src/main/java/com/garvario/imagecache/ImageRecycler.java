package com.garvario.imagecache;

import android.widget.ImageView;

/**
 * Used when an image view is let go: stops the load still running for it.
 */
public class ImageRecycler {

	public static void recycle(ImageView imageView) {
		ImageLoader.cancelWork(imageView);
	}
}
