package com.garvario.profile;

import android.content.DialogInterface;

/**
 * Cancel button that only closes the dialog. The activity reference is not used.
 */
class OrderTicketCancelListener implements DialogInterface.OnClickListener {
    final OrderTicketInfoActivity activity;

    OrderTicketCancelListener(OrderTicketInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
