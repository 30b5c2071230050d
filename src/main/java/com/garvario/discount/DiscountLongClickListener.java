/*
 * Long-click handler for a discount row that opens the host adapter's category dialog for the row
 * item's id, but only when the preference string AppUtils returns matches a fixed identifier
 * string.
 */
package com.garvario.discount;

import android.view.View;

import com.garvario.util.AppUtils;

import java.util.HashMap;

class DiscountLongClickListener implements View.OnLongClickListener {
    final GrouponHdrAdapter host;

	private final HashMap item;

	DiscountLongClickListener(GrouponHdrAdapter host, HashMap item) {
        this.host = host;
		this.item = item;
	}

	@Override
	public boolean onLongClick(View v) {
		String name = "";
		String haspower = "1";
		name = AppUtils.getInstance().getPrefString("", "");
		String cTelId = "1000000000";
		if (haspower.equals("1")
				&& cTelId.equals(name))
			host.showCategoryDialog(host.toText(item.get("id")));
		// Returning true consumes the long press whether or not the dialog opened, so no click
		// follows it.
		return true;
	}
}
