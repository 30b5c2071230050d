/*
 * Applies the sort dialog's choice. which indexes the activity's parallel sortValues and sortNames
 * arrays, and the numeric sort value picks the sort field and type. The choice is saved to
 * preferences and the button relabelled; the hotel list is then emptied, the page reset to 1 and
 * the list refreshed.
 */
package com.garvario.hotel;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;

import java.util.ArrayList;

/**
 * Handles sort dialog selection.
 */
class SortDialogListener implements DialogInterface.OnClickListener {

	final HotelListActivity activity;

	SortDialogListener(HotelListActivity hotelListActivity) {
		this.activity = hotelListActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.putIntPref("hotelSortDefValue", AppUtils.getInstance().toInt(this.activity.sortValues[which]).intValue());
		// Value 0 restores the defaults through resetSortToDefault; a value outside 0 to 3 keeps
		// the previous field and type, which are still saved below.
		switch (AppUtils.getInstance().toInt(this.activity.sortValues[which])) {
		case 0:
			this.activity.resetSortToDefault();
			break;
		case 1:
			this.activity.sortField = "price";
			this.activity.sortType = "1";
			break;
		case 2:
			this.activity.sortField = "rank";
			this.activity.sortType = "0";
			break;
		case 3:
			this.activity.sortField = "star";
			this.activity.sortType = "0";
			break;
		}
		this.activity.putStringPref("hotelsortfield", this.activity.sortField);
		this.activity.putStringPref("hotelsorttype", this.activity.sortType);
		this.activity.putStringPref("hotelsortstr", this.activity.sortNames[which]);
		this.activity.sortTypeButton.setText(this.activity.getStringPref("hotelsortstr", "排序"));
		// The load-more footer is removed only when pageCount is above 1, before paging restarts
		// from page 1.
		if (this.activity.pageCount > 1) {
			this.activity.listView.removeFooterView(this.activity.loadMoreView);
		}
		this.activity.hotelList = new ArrayList();
		AppUtils.getInstance().putPrefInt("page", 1);
		this.activity.refresh();
		dialog.cancel();
	}
}
