/*
 * Stand-in for com.c.a.d, the obfuscated online-config, analytics and update SDK (UMeng
 * MobclickAgent style; not served by any registry). There is no network: a(Context, String) gives
 * the online parameter held in the shared preferences "online_config" ("" when none); the
 * analytics, config refresh and update calls do nothing, so the update listener is never called.
 * Names as called: a(ctx, key) getConfigParams, c(ctx) updateOnlineConfig, a(boolean)
 * setUpdateOnlyWifi, a(ctx, interval) update, e updateAutoPopup, a(listener) setUpdateListener,
 * b(ctx) onResume, a(ctx) onPause, g(ctx) onError.
 */
package com.c.a;

import android.content.Context;

import com.common.dialog.BitmapTransformer;

public class d {
	static final String CONFIG_PREFS = "online_config";

	public static boolean e = true;

	private static BitmapTransformer updateListener;

	public static String a(Context context, String key) {
		return context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void c(Context context) {
	}

	public static void a(boolean updateOnlyWifi) {
	}

	public static void a(Context context, long interval) {
	}

	public static void a(BitmapTransformer listener) {
		updateListener = listener;
	}

	public static void b(Context context) {
	}

	public static void a(Context context) {
	}

	public static void g(Context context) {
	}
}
