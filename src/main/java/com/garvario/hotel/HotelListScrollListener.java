package com.garvario.hotel;

import android.widget.AbsListView;

class HotelListScrollListener implements android.widget.AbsListView.OnScrollListener {

	final HotelListActivity activity;
	
	HotelListScrollListener(HotelListActivity theActivity) {
		activity = theActivity;
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int j, int k) {
		activity.listView.setFirstVisibleItem(i);
		// Index of the last visible row: first visible position plus visible count, minus one.
		activity.loadCount = (i + j) - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
		int j = 1 + activity.hotelAdapter.getCount();
		// Loads more only when scrolling stops (state 0, idle) and the last visible row sits one
		// past the adapter's count.
		if (i == 0 && activity.loadCount == j)
			activity.loadMore();
	}

}
