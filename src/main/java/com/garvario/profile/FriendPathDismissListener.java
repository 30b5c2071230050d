/*
 * Dialog button handler for FriendPathCommActivity that only dismisses the dialog and leaves the
 * activity running.
 */
package com.garvario.profile;

import android.content.DialogInterface;

class FriendPathDismissListener implements DialogInterface.OnClickListener {

	final FriendPathCommActivity activity;

	FriendPathDismissListener(FriendPathCommActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
