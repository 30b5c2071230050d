/*
 * Dialog button handler through which confirming on OrderHotelInfoActivity calls startCancel to
 * begin the cancellation.
 */
package com.garvario.profile;

import android.content.DialogInterface;

class OkDialogListener implements DialogInterface.OnClickListener {

	final OrderHotelInfoActivity activity;

	OkDialogListener(OrderHotelInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.startCancel();
	}

}
