/*
 * Dialog button handler for OrderHotelInfoActivity that cancels the dialog, which also fires any
 * cancel listener, and leaves the activity alone.
 */
package com.garvario.profile;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final OrderHotelInfoActivity activity;

	CancelDialogListener(OrderHotelInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}

}
