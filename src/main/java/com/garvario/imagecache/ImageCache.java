package com.garvario.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.garvario.util.GarvarioApp;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Two-level bitmap cache keyed by hashed identifiers. Each layer is optional: diskCache or
 * memoryCache stays null when its Config flag is off, and every method checks for that null.
 */
public class ImageCache {

	private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

	private DiskCache diskCache;
	private LruCache memoryCache;
	
	public static class Config{
		
		/**
		 * Memory cache size, in bytes
		 */
		public int memoryCacheSize = 1024 * 1024 * 5;
		
		/**
		 * Disk cache size, in bytes
		 */
		public int diskCacheSize = 1024 * 1024 * 10;
		
		/**
		 * Compression method used for the disk cache
		 */
		public Bitmap.CompressFormat compressFormat = ImageCache.compressFormat;
		
		/**
		 * Compression quality for the disk cache (0-100)
		 */
		public int compressQuality = 90;
		
		/**
		 * Whether or not to enable the memory cache
		 */
		public boolean memoryCacheEnabled = true;
		
		/**
		 * Whether or not to enable the disk cache
		 */
		public boolean diskCacheEnabled =  true;
		
		/**
		 * Whether or not the clear the disk cache on startup
		 */
		public boolean clearDiskOnStart = false;
		
		/**
		 * A unique name for this disk cache
		 */
		public String uniqueName;

		public Config(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}
	public ImageCache(Context context,Config config){
		init(context, config);
	}
	public static ImageCache create(Config config){
		ImageCache cache =null;
	    if(cache==null){
	    	cache = new ImageCache(GarvarioApp.instance.getApplicationContext(),config);
	    }
	    return cache;
	}
	
	/**
	 * Order matters here: the disk cache is opened, given its compress settings and, if asked,
	 * cleared before the memory cache is created. The directory is resolved even when the disk
	 * cache is disabled.
	 */
	private void init(Context context,Config config){
		File diskCacheDir = DiskCache.getDiskCacheDir(context, config.uniqueName);
		
		if (config.diskCacheEnabled){
			diskCache = DiskCache.openCache(context, diskCacheDir, config.diskCacheSize);
			diskCache.setCompressParams(config.compressFormat, config.compressQuality);
			if (config.clearDiskOnStart) diskCache.clearCache();
		}
		
		if (config.memoryCacheEnabled) memoryCache = new MemoryCache(this,config.memoryCacheSize);
	}
	
	/**
	 * @param data     Unique identifier for the image
	 * @param bitmap   Finished bitmap image
	 */
	public void put(String data, Bitmap bitmap) {
		// A null identifier or bitmap is ignored, so nothing is stored in either layer.
		if (data == null || bitmap == null) {
			return;
		}
		// Both layers store under the hashed key, so get and getFromDisk must be given the same
		// raw identifier.
		data = hashKey(data);
		// Existing entries are never replaced, so a second put under the same key keeps the first
		// bitmap.
		if (memoryCache != null && memoryCache.get(data) == null) {
			memoryCache.put(data, bitmap); 
		}
		
		if (diskCache != null && !diskCache.containsKey(data)) {
			diskCache.put(data, bitmap); 
		}
	}


	
	/**
	 * @param data    Unique identifier for which item to get
	 * @return        The bitmap saved in the memory cache
	 */
	public Bitmap get(String data) {
		// Only the memory layer is consulted. A miss here does not fall back to disk; use
		// getFromDisk for that.
		if (memoryCache != null) {
			data = hashKey(data);
	        final Object ref = memoryCache.get(data);
	        if (ref != null) {
	        	return (Bitmap)ref;
	        }
	    }
		return null;
	}
	
	
	/**
	 * @param data   Unique identifier for which item to get
	 * @return       The bitmap saved in cache,null if does not exists
	 */
	public Bitmap getFromDisk(String data) {
		Bitmap decodedBitmap = null;
		if (diskCache != null) {
			data = ImageCache.hashKey(data);
			decodedBitmap = diskCache.get(data);
		}
		return decodedBitmap;
	}


	/**
	 * MD5 of the key's default-charset bytes as 32 lowercase hex characters. If MD5 is
	 * unavailable, the decimal String.hashCode is used instead, which can collide. A null key
	 * throws NullPointerException.
	 */
	public static String hashKey(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHex(mDigest.digest()); 
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// The mask reads the signed byte as 0-255, so byte -1 gives "ff". Single digits are
			// padded, so byte 10 gives "0a" and every byte adds exactly two characters.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

}
