/*
 * Opens a single-selection date picker that spans from one year before now to one year after, with
 * today preselected. The ActionBar is titled "日历", and its home action is a BackAction.
 */
package com.garvario.base;

import android.os.Bundle;

import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;
import com.squareup.timessquare.CalendarPickerView;
import com.tools.garvario.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarActivity2 extends BaseActivity {
	 private CalendarPickerView calendarView;
	 private ActionBar actionBar = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.calendar_picker);
			actionBar = (ActionBar) findViewById(R.id.actionbar);
			actionBar.setTitle("日历");
			actionBar.setHomeAction(new BackAction());
			Calendar nextYear = Calendar.getInstance();
			nextYear.add(Calendar.YEAR, 1);

			Calendar lastYear = Calendar.getInstance();
			lastYear.add(Calendar.YEAR, -1);

			calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
			Date today = new Date();
			calendarView.init(lastYear.getTime(), nextYear.getTime())
			    .inMode(CalendarPickerView.SelectionMode.SINGLE)
			    .withSelectedDate(today);
	}
}
