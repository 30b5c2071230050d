/*
 * Dialog button handler for ProfileActivity that cancels the dialog, firing any cancel listener,
 * and does nothing else.
 */
package com.garvario.profile;

import android.content.DialogInterface;

class ProfileCancelListener implements DialogInterface.OnClickListener {

	final ProfileActivity activity;

	ProfileCancelListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
