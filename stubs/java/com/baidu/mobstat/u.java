/*
 * Stand-in for com.baidu.mobstat.u, the obfuscated name under which util/BaseActivity calls Baidu
 * Mobile Stats: a(Context) is StatService.onResume, b(Context) is StatService.onPause.
 */
package com.baidu.mobstat;

import android.content.Context;

public class u {

	public static void a(Context context) {
		StatService.onResume(context);
	}

	public static void b(Context context) {
		StatService.onPause(context);
	}
}
