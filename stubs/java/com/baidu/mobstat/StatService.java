/*
 * Stand-in for com.baidu.mobstat.StatService (Baidu Mobile Stats, not served by any registry).
 * There is no analytics service and no network: page starts and ends are not recorded.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
