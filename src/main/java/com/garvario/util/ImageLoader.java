/*
 * Loads images for ImageViews off the UI thread and shapes them by scaling or cropping and
 * rounding. display shows a hit from GarvarioApp.imageCache at once. Otherwise it shows the
 * default bitmap transformed to the requested size and queues a task on a five-thread pool with a
 * BitmapLoadHandler tied to the view. fetchBitmap runs on the calling thread: it decodes the file
 * memoryCache maps the URI to, downloading into it first when needed. decodeSampled picks a
 * power-of-two sample size.
 */
package com.garvario.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cache.BitmapMemoryCache;
import cache.MemoryImageCache;

import com.garvario.base.ViewWidthSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Utility to asynchronously load images in the background. */
public class ImageLoader {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile ImageLoader instance;

	Message message;

	private  BitmapMemoryCache memoryCache;

	private ExecutorService executor;

	/**
	 * Maps each view to the last URL requested for it; weak keys let a discarded view's entry
	 * disappear.
	 */
	Map viewUrls = Collections.synchronizedMap(new WeakHashMap());

	private ViewGroup.LayoutParams layoutParams;

	private Bitmap cachedBitmap;

	String url;
	
	Bitmap emptyBitmap;
	
	Bitmap errorBitmap;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(GarvarioApp.instance
							.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public ImageLoader(Context context) {
		memoryCache = new MemoryImageCache(context);
		// At most five loads run at once; further tasks wait in the pool's queue.
		executor = Executors.newFixedThreadPool(5);
	}

    public void display(String url, ImageView imageView, Bitmap defaultBitmap, int width, int height, float radius, boolean onlyMemCache){
    	viewUrls.put(imageView, url);
    	cachedBitmap = GarvarioApp.imageCache.get(url);
		// With onlyMemCache true and no cached bitmap, the view is left unchanged and nothing is
		// loaded.
		if (cachedBitmap != null) {
			imageView.setImageBitmap(cachedBitmap);
		} else if(!onlyMemCache) {
			cachedBitmap = transform(defaultBitmap, width, height, radius);
			imageView.setImageBitmap(cachedBitmap);
			submitLoad(url, imageView, null, defaultBitmap, null, width, height, radius);
		}
    }
    
    final void resizeView(ViewWidthSpec viewWidthSpec, Bitmap bitmap, ImageView imageView){
		if(viewWidthSpec != null){
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			layoutParams = imageView.getLayoutParams();
			// Keeps the aspect ratio at the spec's width, multiplying before dividing in integers:
			// a 400x300 bitmap with width 200 gives 300*200/400 = 150.
			layoutParams.height = h * viewWidthSpec.getWidth()/w;
			imageView.setLayoutParams(layoutParams);
		}
    }

	public void display(String url, ImageView imageView, Bitmap defaultBitmap,
			int width, int height, float radius) {
		display(url, imageView, defaultBitmap, width, height, radius, false);
	}
	

	public Bitmap transform(Bitmap bitmap, int width, int height, float radius) {
		// Scaling needs both sizes positive; rounding is applied afterwards, so the radius acts on
		// the final size.
		if ((width > 0) & (height > 0)) {
			bitmap = BitmapUtils.getInstance().scale(bitmap, width, height);
		}

		if (radius > 0) {
			bitmap = BitmapUtils.getInstance().round(bitmap, radius);
		}
		return bitmap;
	}

	final Bitmap transformCrop(Bitmap bitmap, int width, int height, float radius) {
		if ((width > 0) & (height > 0)) {
			bitmap = BitmapUtils.getInstance().crop(bitmap, width, height);
		}

		if (radius > 0) {
			bitmap = BitmapUtils.getInstance().round(bitmap, radius);
		}
		return bitmap;
	}

	/**
	 * An error ends the copy and reaches the caller, which drops the partial output. Neither stream
	 * is closed here.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;

		byte[] bytes = new byte[buffer_size];
		for (;;) {
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1) {
				break;
			}
			os.write(bytes, 0, count);
		}
	}
	
	public Bitmap fetchBitmap(String uri, int width){
		Bitmap bitmap = null;
		// A cached file that exists but does not decode falls through to a fresh download that
		// overwrites it.
		File file = memoryCache.fileFor(uri);
		if (file != null && file.exists())
			bitmap = decodeSampled(file, width);
		
		if(bitmap == null){
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri)
						.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				copyStream(is, fos);
				bitmap = decodeSampled(file, width);
			} catch (Exception ex) {
				// Any failure returns null, including a null cache file making FileOutputStream
				// throw, or a timeout after 30 s. A partly written file is not kept.
				if (file != null)
					file.delete();
				return null;
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		
        return bitmap;
	}
	
	private Bitmap decodeSampled(File file, int width) {
		Bitmap bitmap = null;
		try {
			int scale = 1;
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the size; the file is opened again for the real decode
			// because the first stream has been consumed.
			o.inJustDecodeBounds = true;
			o.inPurgeable = true;
			o.inInputShareable = true;
			FileInputStream in = new FileInputStream(file);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				closeQuietly(in);
			}

			// Widths from 1 to 99 halve both sides while both halves stay at least 100: 800x600
			// becomes 400x300, then 200x150, and stops because 75 is below 100, so scale is 4.
			if (width > 0 && width < 100) {
				int w = o.outWidth;
				int h = o.outHeight;
				while (true) {
					if (w / 2 < 100 || h / 2 < 100)
						break;
					w /= 2;
					h /= 2;
					scale *= 2;
				}
			} else {
				// Otherwise the longest side is brought near 500 by a rounded power of two: 2000
				// gives 2000/500 = 4, log2 2, scale 4.
				if (o.outWidth > 500 || o.outHeight > 500) {
					scale = (int) Math.pow(2, (int) Math.round(Math
							.log(500 / (double) Math.max(o.outHeight,
									o.outWidth))
							/ Math.log(0.5)));
				}
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inJustDecodeBounds = false;
			o2.inSampleSize = scale;
			o2.inPurgeable = true;
			o2.inInputShareable = true;
			FileInputStream in2 = new FileInputStream(file);
			try {
				bitmap = BitmapFactory.decodeStream(in2, null,
						o2);
			} finally {
				closeQuietly(in2);
			}
		} catch (FileNotFoundException e) {
		}
		return bitmap;
	}

	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	private void submitLoad(String url, ImageView imageView,
			ProgressBar progressBar, Bitmap defaultBitmap,
			ViewWidthSpec viewWidthSpec, int width, int height, float radius) {
		BitmapLoadHandler imageLoadHandler = new BitmapLoadHandler(this, imageView, url, progressBar, viewWidthSpec, width, height, radius);
		// Each call builds its own handler, so every queued task reports to the view and sizes
		// given here.
		executor.submit(new ImageLoadTask(this, url, width, imageLoadHandler));
	}
}
