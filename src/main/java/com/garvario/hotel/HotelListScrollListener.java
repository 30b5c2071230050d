/*
 * Records the last visible row while the list scrolls, and calls the activity's loadMore once
 * scrolling goes idle on the target row.
 */
package com.garvario.hotel;

import android.widget.AbsListView;

class HotelListScrollListener implements android.widget.AbsListView.OnScrollListener {

	final HotelListActivity activity;
	
	HotelListScrollListener(HotelListActivity theActivity) {
		activity = theActivity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		activity.listView.setFirstVisibleItem(firstVisibleItem);
		activity.loadCount = (firstVisibleItem + visibleItemCount) - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: first visible 8 with 5 visible gives loadCount 12, which equals 11 adapter
		// items plus one, so an idle stop (state 0) calls loadMore.
		int itemsLastIndex = 1 + activity.hotelAdapter.getCount();
		if (scrollState == 0 && activity.loadCount == itemsLastIndex)
			activity.loadMore();
	}

}
