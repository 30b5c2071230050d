/*
 * Applies the chosen entry of authOptions to the label and saves it under AUTHTEXT so the choice
 * persists, then closes the dialog.
 */
package com.garvario.profile;

import android.content.DialogInterface;

class ShareTypeSelectListener implements DialogInterface.OnClickListener {

	final SNSCommentActivity activity;

	ShareTypeSelectListener(SNSCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		// The item index comes from the dialog and is used as a direct index into authOptions.
		activity.authText.setText(activity.authOptions[item].toString());
		activity.putStringPref("AUTHTEXT", activity.authOptions[item].toString());
		dialog.cancel();
	}

}
