package com.garvario.base;

import android.widget.AbsListView;

/** Keeps CalendarActivity's month header on the month of the grid's top row. */
class CalendarScrollListener implements AbsListView.OnScrollListener {
	private final CalendarActivity activity;

	CalendarScrollListener(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The top row's last cell decides: a month whose 1st lies in the row counts as shown.
		int month = 0;
		for (int i = 1; i < 6 && i < activity.weekStartPositions.size(); i++) {
			if ((Integer) activity.weekStartPositions.get(i) <= firstVisibleItem + 6) {
				month = i;
			}
		}
		if (month != activity.shownMonth) {
			activity.updateMonth(month);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
