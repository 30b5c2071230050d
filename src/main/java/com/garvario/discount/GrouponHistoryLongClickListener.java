/*
 * Long-click handler for a deal row that offers the delete dialog only when the adapter is in
 * history mode.
 */
package com.garvario.discount;

import android.view.View;

import java.util.HashMap;

class GrouponHistoryLongClickListener implements View.OnLongClickListener {
    final GrouponListAdapter adapter;

	private final HashMap item;

    GrouponHistoryLongClickListener(GrouponListAdapter adapter, HashMap item) {
        this.adapter = adapter;
		this.item = item;
	}

	@Override
	public boolean onLongClick(View v) {
        if (adapter.historyMode) {
            adapter.showDeleteDialog(item);
        }
		// Returning true consumes the press in every mode, so no click follows a long press.
		return true;
	}
}
