package com.garvario.util;

import android.os.Environment;

import java.io.File;

/**
 * Storage helpers used at application start.
 */
public class Common {

	public static class SdCard {

		public static boolean isMounted() {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}

		/**
		 * The external storage root, or else the parent of the app's data folder, ending in "/".
		 */
		public static String getStoragePath() {
			if (isMounted()) {
				return Environment.getExternalStorageDirectory().getPath() + "/";
			}
			return new File(GarvarioApp.instance.getApplicationInfo().dataDir).getParent() + "/";
		}
	}
}
