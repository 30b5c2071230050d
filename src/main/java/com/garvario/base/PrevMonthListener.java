package com.garvario.base;

import android.view.View;

/** Scrolls CalendarActivity's grid to the month before the one shown. */
class PrevMonthListener implements View.OnClickListener {
	private final CalendarActivity activity;

	PrevMonthListener(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.shownMonth > 0) {
			int month = activity.shownMonth - 1;
			activity.calendarGrid.setSelection((Integer) activity.weekStartPositions.get(month));
			activity.updateMonth(month);
		}
	}
}
