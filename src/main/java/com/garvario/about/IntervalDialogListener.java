/*
 * Handles a pick in the interval dialog. It stores waitValues[which] as an int under the key
 * "1800000", shows waitNames[which] in waitValue, then closes the dialog.
 */
package com.garvario.about;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;

class IntervalDialogListener implements DialogInterface.OnClickListener {
	final ConfActivity activity;

	IntervalDialogListener(ConfActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.putIntPref("1800000", AppUtils.getInstance().toInt((Object) activity.waitValues[which]).intValue());
		activity.waitValue.setText(activity.waitNames[which].toString());
		dialog.cancel();
	}
}
