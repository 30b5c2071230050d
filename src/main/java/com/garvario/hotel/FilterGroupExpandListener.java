/*
 * Runs on HotelFilterActivityKW's keywordList. Groups are counted by the size of the activity's
 * hotelItems list, so the loop relies on that list having one entry per group; every index below
 * that size except the expanded one is collapsed.
 */
package com.garvario.hotel;

import android.widget.ExpandableListView;

/**
 * Collapses other groups when a group is expanded.
 */
class FilterGroupExpandListener implements
		android.widget.ExpandableListView.OnGroupExpandListener {

	final HotelFilterActivityKW activity;

	FilterGroupExpandListener(HotelFilterActivityKW hotelFilterActivityKW) {
		this.activity = hotelFilterActivityKW;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		for (int i = 0; i < this.activity.hotelItems.size(); i++) {
			if (groupPosition != i) {
				this.activity.keywordList.collapseGroup(i);
			}
		}
	}
}
