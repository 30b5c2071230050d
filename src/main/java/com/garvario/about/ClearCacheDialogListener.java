/*
 * Confirm handler for clearing the cache: it deletes all files through the app's shared data
 * store, then shows a success message.
 */
package com.garvario.about;

import android.content.DialogInterface;

import com.garvario.util.GarvarioApp;

class ClearCacheDialogListener implements DialogInterface.OnClickListener {
	final ConfActivity activity;

	ClearCacheDialogListener(ConfActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		GarvarioApp.dataStore.deleteAllFiles();
		activity.showMessage("清除缓存成功");
	}
}
