package com.garvario.imagecache;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StatFs;

import java.io.File;

/**
 * Class containing some static utility methods. Provides implementations for some methods not yet
 * present on older versions of the platform.
 */
public class DeviceUtils {

	private DeviceUtils() {}

	/**
	 * Disables HTTP keep-alive on platform versions prior to Froyo.
	 */
	public static void disableKeepAlive() {
		// Keep-alive is turned off only below API 8; newer versions are left untouched.
		if (DeviceUtils.isLegacySdk() )
		{
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Provides the same behavior as {@link android.graphics.Bitmap#getByteCount()} for versions
	 * prior to API level 12 (HoneyComb_MR1).
	 */
	@TargetApi(12)
	public static int getBitmapSize(Bitmap bitmap) {
		// getByteCount exists from API 12. Earlier versions use rowBytes x height instead, which
		// gives the same figure: a 100x50 ARGB_8888 bitmap has 400 row bytes x 50 = 20000.
		if ( Build.VERSION.SDK_INT >= 12 ) {
			return bitmap.getByteCount();
		}
		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Provides the same behavior as {@link java.io.File#getUsableSpace()} for versions
	 * prior to API level 9 (GingerBread).
	 */
	@TargetApi(9)
	@SuppressWarnings("deprecation")
	public static long getUsableSpace(File path) {
		if (supportsUsableSpace()) {
			return path.getUsableSpace();
		}
		final StatFs stats = new StatFs(path.getPath());
		// Both factors are widened to long before multiplying, so large volumes do not overflow
		// int. For example, 4096 x 1,000,000 = 4,096,000,000, which is above Integer.MAX_VALUE.
		return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	}

	/**
	 * Returns the memory class of the app.
	 * @param context The current context
	 * @return Memory class in integer MB
	 */
	@SuppressLint("NewApi")
	public static int getMemoryClassMb(Context context) {
		int memoryMb;
		// getMemoryClass gives the per-app heap limit in megabytes.
		memoryMb = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		return memoryMb;
	}

	/**
	 * Determine whether or not is legacySdk.
	 * @return True if version Eclair (2.1) or lower.
	 */
	public static boolean isLegacySdk() {
		return Build.VERSION.SDK_INT < 8;
	}

	/**
	 * Creates an AlertDialog.Builder with the Holo Light theme where possible.
	 * @param context
	 * @return AlertDialog.Builder the builder
	 */
	public static AlertDialog.Builder createDialogBuilder(Context context) {
		// The constructor that takes a theme only exists from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		}
		return new AlertDialog.Builder(context);
	}

	/**
	 * {@link java.io.File#getUsableSpace()} is not available on versions prior to API level 9 (GingerBread).
	 *
	 * @see #getUsableSpace(File)
	 * @return Whether or not {@link java.io.File#getUsableSpace()} is supported.
	 */
	public static boolean supportsUsableSpace() {
		return Build.VERSION.SDK_INT >= 9;
	}

}
