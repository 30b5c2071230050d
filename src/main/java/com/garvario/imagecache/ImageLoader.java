/*
 * loadImage returns a memory hit at once. Otherwise it sets a LoadingDrawable that weakly links
 * the view to its LoadTask and submits the task to a shared pool. That drawable is the only link
 * from a view to its task, and taskOf uses it to skip duplicate requests and cancel stale ones. A
 * task waits while paused, tries the disk cache, then downloads. It stores the bitmap in the cache
 * and posts to the main thread, which shows the bitmap only if the view still holds this task.
 */
package com.garvario.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Loads image URLs into ImageViews off the main thread. A bitmap in the memory cache shows at
 * once; otherwise the loading image shows while a worker reads the disk cache or downloads and
 * decodes the image at the requested size, caches it and hands it back to the view, if the view
 * still wants that URL. setPauseWork holds the workers (while a list flings); setExitTasksEarly
 * makes them drop their work (when the screen leaves).
 */
public class ImageLoader {

	/**
	 * One pool of three daemon threads is shared by every ImageLoader, so at most three images
	 * load at once across all loaders.
	 */
	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final int FADE_IN_MS = 200;

	private final Resources resources;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Object pauseLock = new Object();
	private ImageCache imageCache;
	private Bitmap loadingBitmap;
	private int imageWidth;
	private int imageHeight;
	private boolean fadeIn = true;
	/**
	 * Volatile because worker threads read it in wanted() while the main thread sets it.
	 */
	private volatile boolean exitTasksEarly = false;
	/**
	 * Read and written only while holding pauseLock.
	 */
	private boolean pauseWork = false;

	public ImageLoader(Context context, int width, int height) {
		resources = context.getResources();
		setImageSize(width, height);
	}

	public ImageLoader(Context context, int size) {
		this(context, size, size);
	}

	/** The decode size used when loadImage is given no size of its own. */
	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	public void setImageSize(int size) {
		setImageSize(size, size);
	}

	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(resources, resId);
	}

	/**
	 * Reads only the bounds first, picks a power-of-two sample from them, then decodes the reduced
	 * bitmap.
	 */
	public void setLoadingImage(int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		loadingBitmap = BitmapFactory.decodeResource(resources, resId, options);
	}

	public void setImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Unpausing wakes waiting workers. They then see the exit flag through wanted(), skip the
		// disk and the download, and return.
		setPauseWork(false);
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseLock) {
			this.pauseWork = pauseWork;
			if (!pauseWork) {
				pauseLock.notifyAll();
			}
		}
	}

	/**
	 * @param width  decode width; 0 or less uses the loader's size
	 * @param height decode height; 0 or less uses the loader's size
	 * @param showLoading whether the loading image shows while the image is fetched
	 */
	public void loadImage(String url, ImageView imageView, int width, int height, boolean showLoading) {
		// A null or empty URL leaves the view's current drawable as it is.
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap bitmap = imageCache == null ? null : imageCache.get(url);
		if (bitmap != null) {
			// Cancelling stops the older request's work. Its result would not be shown anyway,
			// because the view's drawable no longer points at that task.
			cancelWork(imageView);
			imageView.setImageDrawable(new BitmapDrawable(resources, bitmap));
			return;
		}
		LoadTask running = taskOf(imageView);
		if (running != null) {
			// The same URL is already loading for this view, so it is not fetched again when a
			// list rebinds the same row.
			if (url.equals(running.url)) {
				return;
			}
			running.cancel();
		}
		LoadTask task = new LoadTask(url, imageView, width > 0 ? width : imageWidth,
				height > 0 ? height : imageHeight);
		// With showLoading false, the drawable has no bitmap and shows nothing, but it still
		// carries the task link that taskOf needs.
		imageView.setImageDrawable(new LoadingDrawable(resources, showLoading ? loadingBitmap : null, task));
		// future is set only after submitting. A cancel that comes earlier still sets the
		// cancelled flag, which the task checks.
		task.future = WORKERS.submit(task);
	}

	static void cancelWork(ImageView imageView) {
		LoadTask task = taskOf(imageView);
		if (task != null) {
			task.cancel();
		}
	}

	private static LoadTask taskOf(ImageView imageView) {
		if (imageView == null) {
			return null;
		}
		Drawable drawable = imageView.getDrawable();
		// Returns null once the task has been collected or the view shows a finished image.
		return drawable instanceof LoadingDrawable ? ((LoadingDrawable) drawable).taskRef.get() : null;
	}

	private void show(ImageView imageView, Bitmap bitmap) {
		Drawable image = new BitmapDrawable(resources, bitmap);
		if (fadeIn) {
			// Fades from transparent to the image over FADE_IN_MS (200 ms).
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), image });
			imageView.setImageDrawable(transition);
			transition.startTransition(FADE_IN_MS);
		} else {
			imageView.setImageDrawable(image);
		}
	}

	/**
	 * Doubles the sample while halving again would still cover the requested size. For a 1600x1200
	 * image asked at 400x300: 2 gives 800x600, 4 gives 400x300, and 8 would give 200x150, too
	 * small, so the result is 4. A size of 0 keeps 1, the full size.
	 */
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		return sample;
	}

	private static Bitmap download(String url, int width, int height) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			// Callers hand local pictures (a picked file) by their path.
			if (url.startsWith("/")) {
				in = new FileInputStream(url);
			} else {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				in = connection.getInputStream();
			}
			// The whole body is buffered so it can be decoded twice, once for bounds and once for
			// pixels, which a network stream cannot allow.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = sampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** The loading image, remembering the task that will replace it. */
	private static class LoadingDrawable extends BitmapDrawable {
		/**
		 * Weak, so the drawable alone does not keep a finished task alive.
		 */
		final WeakReference<LoadTask> taskRef;

		LoadingDrawable(Resources resources, Bitmap bitmap, LoadTask task) {
			super(resources, bitmap);
			taskRef = new WeakReference<LoadTask>(task);
		}
	}

	private class LoadTask implements Runnable {
		final String url;
		/**
		 * Weak, so a queued task does not hold a view that has been discarded. wanted() then turns
		 * false.
		 */
		private final WeakReference<ImageView> viewRef;
		private final int width;
		private final int height;
		private volatile boolean cancelled;
		Future<?> future;

		LoadTask(String url, ImageView imageView, int width, int height) {
			this.url = url;
			this.viewRef = new WeakReference<ImageView>(imageView);
			this.width = width;
			this.height = height;
		}

		/**
		 * future.cancel(false) keeps a queued task from starting but does not interrupt a running
		 * one. notifyAll wakes a paused worker so it rechecks wanted() and leaves its wait.
		 */
		void cancel() {
			cancelled = true;
			if (future != null) {
				future.cancel(false);
			}
			synchronized (pauseLock) {
				pauseLock.notifyAll();
			}
		}

		private boolean wanted() {
			return !cancelled && !exitTasksEarly && viewRef.get() != null;
		}

		@Override
		public void run() {
			synchronized (pauseLock) {
				// The loop rechecks after every wake, because setPauseWork(false), cancel and
				// setExitTasksEarly all use notifyAll.
				while (pauseWork && wanted()) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			Bitmap bitmap = null;
			// wanted() is checked before each slow step, so a cancelled or abandoned task skips
			// the disk read and the download.
			if (imageCache != null && wanted()) {
				bitmap = imageCache.getFromDisk(url);
			}
			if (bitmap == null && wanted()) {
				bitmap = download(url, width, height);
			}
			if (bitmap == null) {
				return;
			}
			// The bitmap is cached even if the task was cancelled after downloading, so a later
			// request for the same URL hits the cache.
			if (imageCache != null) {
				imageCache.put(url, bitmap);
			}
			final Bitmap result = bitmap;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					ImageView imageView = viewRef.get();
					// The identity check drops a stale result when the view was given another URL
					// or a cached bitmap in the meantime.
					if (wanted() && taskOf(imageView) == LoadTask.this) {
						show(imageView, result);
					}
				}
			});
		}
	}
}
