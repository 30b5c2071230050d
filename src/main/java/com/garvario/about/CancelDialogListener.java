/*
 * Dialog button handler that only cancels the dialog it was clicked in.
 */
package com.garvario.about;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final ConfActivity activity;

	CancelDialogListener(ConfActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
