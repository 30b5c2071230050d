package com.garvario.base;

import android.view.View;

/** Scrolls CalendarActivity's grid to the month after the one shown. */
class NextMonthListener implements View.OnClickListener {
	private final CalendarActivity activity;

	NextMonthListener(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.shownMonth < 5) {
			int month = activity.shownMonth + 1;
			activity.calendarGrid.setSelection((Integer) activity.weekStartPositions.get(month));
			activity.updateMonth(month);
		}
	}
}
