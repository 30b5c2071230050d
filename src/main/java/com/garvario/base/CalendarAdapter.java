/*
 * Each day map's Date reaches the cell's TextView through a ViewBinder that shows only its day of
 * month. getView then resets each new or recycled cell's height and background.
 */
package com.garvario.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Day cells of CalendarActivity's grid: each shows its date's day of month, in square cells of
 * cellHeight, with the preselected day highlighted.
 */
class CalendarAdapter extends SimpleAdapter {

	private final int selectedPosition;
	private final int cellHeight;

	CalendarAdapter(Context context, List<? extends Map<String, ?>> days, int selectedPosition,
			int resource, String[] from, int[] to, int cellHeight) {
		super(context, days, resource, from, to);
		this.selectedPosition = selectedPosition;
		this.cellHeight = cellHeight;
		// Returning true tells SimpleAdapter this binder has set the view, so its default text
		// binding is skipped. The casts expect every bound value to be a Date and every target to
		// be a TextView.
		setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String text) {
				((TextView) view).setText(String.valueOf(((Date) data).getDate()));
				return true;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = super.getView(position, convertView, parent);
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
		// The background is set for every position, not only the selected one, because convertView
		// may be a recycled highlighted cell. With selectedPosition 10, only cell 10 turns orange.
		cell.setBackgroundColor(position == selectedPosition ? Color.rgb(0xff, 0x99, 0x33) : Color.TRANSPARENT);
		return cell;
	}
}
