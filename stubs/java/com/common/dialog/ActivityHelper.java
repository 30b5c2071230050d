/*
 * Stand-in for com.common.dialog.ActivityHelper, the obfuscated update dialog of the update SDK
 * (com.c.a.d). With no update found, showUpdateDialog has nothing to show.
 */
package com.common.dialog;

import android.content.Context;

public class ActivityHelper {

	public static void showUpdateDialog(Context context) {
	}
}
