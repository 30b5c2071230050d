/*
 * Handles a pick in the animation-type dialog. which indexes the parallel animValues and animNames
 * arrays: the value is stored as an int under "animType" and the name is shown in animValue.
 */
package com.garvario.about;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;

class AnimTypeDialogListener implements DialogInterface.OnClickListener {
	final ConfActivity activity;

	AnimTypeDialogListener(ConfActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.putIntPref("animType", AppUtils.getInstance().toInt((Object) activity.animValues[which]).intValue());
		activity.animValue.setText(activity.animNames[which].toString());
		dialog.cancel();

	}
}
