/*
 * Dialog button handler for SNSCommentActivity that only dismisses the dialog; the stored activity
 * reference goes unused.
 */
package com.garvario.profile;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final SNSCommentActivity activity;

	DismissDialogListener(SNSCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
