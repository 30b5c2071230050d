/*
 * Dialog item handler that writes the chosen entry of the array given at construction into the
 * activity's arrival time view, then cancels the dialog.
 */
package com.garvario.profile;

import android.content.DialogInterface;

class ItemClickListener implements DialogInterface.OnClickListener {
    final OrderHotelInfoSubmitActivity activity;
    private final String[] items;

    ItemClickListener(OrderHotelInfoSubmitActivity activity, String[] strArr) {
        this.activity = activity;
        this.items = strArr;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // which is an index into that array.
        this.activity.arriveTimeView.setText(this.items[which]);
        dialog.cancel();
    }
}
