/*
 * Dialog button handler that finishes the whole SNSCommentActivity instead of only closing the
 * dialog.
 */
package com.garvario.profile;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {

	final SNSCommentActivity activity;

	FinishDialogListener(SNSCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
