package com.garvario.profile;

import android.content.DialogInterface;

/**
 * Confirm button that hands the order cancellation to the activity.
 */
class OrderTicketConfirmListener implements DialogInterface.OnClickListener {
    final OrderTicketInfoActivity activity;

    OrderTicketConfirmListener(OrderTicketInfoActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        activity.cancelOrder();
    }
}
