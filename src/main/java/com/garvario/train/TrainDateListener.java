/*
 * Date picker callback for TrainActivity. It stores the chosen year, month and day in the activity
 * and then calls initEmpty.
 */
package com.garvario.train;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class TrainDateListener implements DatePickerDialog.OnDateSetListener {

	final TrainActivity activity;

	TrainDateListener(TrainActivity trainActivity) {
		activity = trainActivity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		activity.year = year;
		activity.month = monthOfYear;
		activity.day = dayOfMonth;
		activity.initEmpty();
	}
}
