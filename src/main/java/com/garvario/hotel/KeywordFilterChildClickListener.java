/*
 * Treats a tap in the keyword filter as one final choice. It unchecks the visible rows, calls the
 * activity's clearKeywordPrefs, checks the tapped row, and saves its text under "hkeybrand",
 * "hkeyhbrand" or "hkeybzzone" for groups 0, 1 and 2. The activity then reloads its settings,
 * redraws and closes.
 */
package com.garvario.hotel;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles child item clicks in the keyword filter.
 */
class KeywordFilterChildClickListener implements
		android.widget.ExpandableListView.OnChildClickListener {

	final HotelFilterActivityKW activity;

	KeywordFilterChildClickListener(HotelFilterActivityKW hotelFilterActivityKW) {
		this.activity = hotelFilterActivityKW;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		List tmp = new ArrayList();

		for (int i = 0; i < parent.getChildCount(); i++) {
			CheckedTextView clear = (CheckedTextView) parent.getChildAt(i)
					.findViewById(R.id.test1);
			if (clear != null) {
				clear.setChecked(false);
			}
		}

		// Runs before the save, so the new value is stored afterwards; a tap in a group above 2
		// still runs it but saves nothing.
		this.activity.clearKeywordPrefs();

		CheckedTextView cb = (CheckedTextView) v.findViewById(R.id.test1);
		cb.setChecked(true);
		if (groupPosition == 0) {
			tmp.add(cb.getText().toString());
			this.activity.keywordItems.addAll(tmp);
			AppUtils.getInstance().saveList("hkeybrand", tmp);
		} else if (groupPosition == 1) {
			tmp.add(cb.getText().toString());
			this.activity.keywordItems.addAll(tmp);
			AppUtils.getInstance().saveList("hkeyhbrand", tmp);
		} else if (groupPosition == 2) {
			tmp.add(cb.getText().toString());
			this.activity.keywordItems.addAll(tmp);
			AppUtils.getInstance().saveList("hkeybzzone", tmp);
		}

		this.activity.loadKeywordSettings();
		this.activity.keywordAdapter.refresh();
		// Closes the screen right after a single pick.
		this.activity.finish();
		return false;
	}
}
