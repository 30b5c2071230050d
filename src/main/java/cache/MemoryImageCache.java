package cache;

import android.content.Context;

/**
 * The image file cache util.ImageLoader uses.
 */
public class MemoryImageCache extends BitmapMemoryCache {

	public MemoryImageCache(Context context) {
	}
}
