package com.garvario.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvario.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * ImageCache's disk layer: one compressed file per key in a cache directory. When the files pass
 * the size given to openCache, the least recently used ones are deleted.
 */
public class DiskCache {

	private final File directory;
	private final long maxBytes;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private int compressQuality = 70;

	private DiskCache(File directory, long maxBytes) {
		this.directory = directory;
		this.maxBytes = maxBytes;
	}

	/**
	 * A folder of the app's root path ("basepath"), so "images" is ImageFileStore's "cimgpath", where
	 * share and the app's other callers look for a downloaded picture by the URL's lower-case MD5
	 * (ImageCache's file names). Before the root path is set, the context's cache folder.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(AppUtils.getInstance().getPrefString("basepath", context.getCacheDir().getPath()), uniqueName);
	}

	/** Never null; if the directory cannot be made, puts fail quietly and gets miss. */
	public static DiskCache openCache(Context context, File directory, int maxBytes) {
		directory.mkdirs();
		return new DiskCache(directory, maxBytes);
	}

	public void setCompressParams(Bitmap.CompressFormat format, int quality) {
		compressFormat = format;
		compressQuality = quality;
	}

	public synchronized void clearCache() {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public synchronized boolean containsKey(String key) {
		return new File(directory, key).exists();
	}

	public synchronized void put(String key, Bitmap bitmap) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(directory, key));
			bitmap.compress(compressFormat, compressQuality, out);
		} catch (IOException e) {
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		trimToSize();
	}

	public synchronized Bitmap get(String key) {
		File file = new File(directory, key);
		if (!file.exists()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	private void trimToSize() {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; total > maxBytes && i < files.length; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
