/*
 * Stand-in for com.common.dialog.ActivityHelper, the obfuscated update dialog of the update SDK
 * (com.c.a.d): handleDialogResult(ctx) is showUpdateDialog. With no update found there is nothing
 * to show.
 */
package com.common.dialog;

import android.content.Context;

public class ActivityHelper {

	public static void handleDialogResult(Context context) {
	}
}
