/*
 * Dialog choice handler that sends an update request for one deal id, with the chosen subtype. The
 * response goes to the host adapter's listener.
 */
package com.garvario.discount;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

class DiscountUpdateDialogListener implements DialogInterface.OnClickListener {
    final GrouponHdrAdapter host;

	private final String grouponId;

	DiscountUpdateDialogListener(GrouponHdrAdapter host, String grouponId) {
        this.host = host;
		this.grouponId = grouponId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes host.dialogItems, so the dialog's entries must come from that same array.
		// The uid is the preference string AppUtils returns.
		TaskManager.getInstance().fetchString("http://deals.example/mobupdthdr.html?id="+grouponId+"&subtype="+host.dialogItems[which]+"&uid="+AppUtils.getInstance().getPrefString("", ""), host.listener);
		dialog.dismiss();
	}
}
