/*
 * Stand-in for com.squareup.timessquare.CalendarPickerView (Square's android-times-square). The
 * registry serves it only as an AAR whose resources this aapt build does not take in, so this is
 * a small view built in code: one row per month from the first date up to (not including) the
 * last, each a title and a grid of days by week; days in range can be tapped, and the one chosen
 * (in SINGLE mode, the only one the project uses) is marked.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarPickerView extends ListView {
	private static final int SELECTED_COLOR = Color.rgb(0x37, 0x9B, 0xFF);

	private final MonthAdapter adapter = new MonthAdapter();
	private final Calendar firstMonth = Calendar.getInstance();
	private Date minDate;
	private Date maxDate;
	private Date selectedDate;
	private int monthCount;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
	}

	/**
	 * Unlike times-square, which throws IllegalArgumentException for a null date or a min date not
	 * before the max date, this stub checks neither; a max date in an earlier month gives a month
	 * count of zero or less.
	 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		this.minDate = minDate;
		this.maxDate = maxDate;
		this.selectedDate = null;
		firstMonth.setTime(minDate);
		firstMonth.set(Calendar.DAY_OF_MONTH, 1);
		firstMonth.set(Calendar.HOUR_OF_DAY, 0);
		firstMonth.set(Calendar.MINUTE, 0);
		firstMonth.set(Calendar.SECOND, 0);
		firstMonth.set(Calendar.MILLISECOND, 0);
		Calendar last = Calendar.getInstance();
		last.setTime(maxDate);
		monthCount = (last.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
				+ last.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH) + 1;
		adapter.notifyDataSetChanged();
		return new FluentInitializer();
	}

	public enum SelectionMode {
		SINGLE
	}

	public class FluentInitializer {

		public FluentInitializer inMode(SelectionMode mode) {
			return this;
		}

		public FluentInitializer withSelectedDate(Date date) {
			// A date outside [min, max) is ignored silently here, where times-square throws
			// IllegalArgumentException.
			if (!date.before(minDate) && date.before(maxDate)) {
				selectedDate = date;
				Calendar day = Calendar.getInstance();
				day.setTime(date);
				setSelection((day.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
						+ day.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH));
				adapter.notifyDataSetChanged();
			}
			return this;
		}
	}

	private static boolean sameDay(Calendar day, Date date) {
		if (date == null) {
			return false;
		}
		Calendar other = Calendar.getInstance();
		other.setTime(date);
		return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
	}

	private boolean inRange(Calendar day) {
		Calendar end = (Calendar) day.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		return end.getTime().after(minDate) && day.getTime().before(maxDate);
	}

	private class MonthAdapter extends BaseAdapter {

		public int getCount() {
			return monthCount;
		}

		public Object getItem(int position) {
			Calendar month = (Calendar) firstMonth.clone();
			month.add(Calendar.MONTH, position);
			return month;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			Calendar month = (Calendar) getItem(position);
			LinearLayout view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			TextView title = new TextView(context);
			title.setText(new SimpleDateFormat("yyyy年M月").format(month.getTime()));
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.BLACK);
			view.addView(title);
			Calendar day = (Calendar) month.clone();
			int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
			day.add(Calendar.DAY_OF_MONTH, -lead);
			while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) || day.before(month)) {
				LinearLayout week = new LinearLayout(context);
				for (int i = 0; i < 7; i++) {
					TextView cell = new TextView(context);
					cell.setGravity(Gravity.CENTER);
					cell.setPadding(0, 12, 0, 12);
					if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
						cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
						boolean selectable = inRange(day);
						cell.setTextColor(selectable ? Color.DKGRAY : Color.LTGRAY);
						if (sameDay(day, selectedDate)) {
							cell.setBackgroundColor(SELECTED_COLOR);
							cell.setTextColor(Color.WHITE);
						}
						if (selectable) {
							final Date date = day.getTime();
							cell.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									selectedDate = date;
									notifyDataSetChanged();
								}
							});
						}
					}
					week.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
					day.add(Calendar.DAY_OF_MONTH, 1);
				}
				view.addView(week);
			}
			return view;
		}
	}
}
