/*
 * Date picker callback for TrainTimesheetActivity. It copies the chosen date into the activity,
 * saves it, clears the old results and starts a fresh load.
 */
package com.garvario.train;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class TimesheetDateListener implements DatePickerDialog.OnDateSetListener {

	final TrainTimesheetActivity activity;

	TimesheetDateListener(TrainTimesheetActivity trainActivity) {
		activity = trainActivity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, so saveSelectedDate adds 1 when formatting the date.
		activity.year = year;
		activity.month = monthOfYear;
		activity.selectedDay = dayOfMonth;
		activity.saveSelectedDate();
		activity.resetResults();
		activity.initEmpty();
	}
}
