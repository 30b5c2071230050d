/*
 * Dialog button handler that finishes FriendPathCommActivity instead of only closing the dialog.
 */
package com.garvario.profile;

import android.content.DialogInterface;

class FriendPathFinishListener implements DialogInterface.OnClickListener {

	final FriendPathCommActivity activity;

	FriendPathFinishListener(FriendPathCommActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
