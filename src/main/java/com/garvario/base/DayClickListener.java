package com.garvario.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** Returns the tapped day to the caller as "num", its distance in days from today. */
class DayClickListener implements AdapterView.OnItemClickListener {
	private final CalendarActivity activity;

	DayClickListener(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent result = new Intent();
		result.putExtra("num", position - activity.dayOffset);
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}
}
