/*
 * Makes the hotel filter's child rows behave as a single choice. A click unchecks each visible
 * row, checks the clicked one and, for groups 0 and 1, adds its text to the activity's
 * selectedKeywords and saves it under "hkeyprice" or "hkeystar". The activity then reloads its
 * selections and the filter adapter redraws.
 */
package com.garvario.hotel;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

class FilterChildClickListener implements
		android.widget.ExpandableListView.OnChildClickListener {

	final HotelFilterActivity activity;

	FilterChildClickListener(HotelFilterActivity hotelFilterActivity) {
		this.activity = hotelFilterActivity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		List tmp = new ArrayList();

		// getChildCount covers only the row views currently laid out, so off-screen rows are not
		// touched by this loop.
		for (int i = 0; i < parent.getChildCount(); i++) {
			CheckedTextView clear = (CheckedTextView) parent.getChildAt(i)
					.findViewById(R.id.test1);
			if (clear != null) {
				clear.setChecked(false);
			}
		}

		CheckedTextView cb = (CheckedTextView) v.findViewById(R.id.test1);
		cb.setChecked(true);
		if (groupPosition == 0) {
			tmp.add(cb.getText().toString());
			this.activity.selectedKeywords.addAll(tmp);
			AppUtils.getInstance().saveList("hkeyprice", tmp);
		} else if (groupPosition == 1) {
			tmp.add(cb.getText().toString());
			this.activity.selectedKeywords.addAll(tmp);
			AppUtils.getInstance().saveList("hkeystar", tmp);
		}
		this.activity.loadKeywordSelections();
		this.activity.filterAdapter.refresh();
		// Returning false leaves the click unconsumed.
		return false;
	}
}
