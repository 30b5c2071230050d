/*
 * Tracks scrolling of PerformanceFragment's list: it records the first and last visible positions,
 * saves the scroll position at the top, at the end and whenever scrolling stops, hides the filter
 * bar once a touch scroll starts, and asks for more rows when the list rests at one past the
 * adapter count.
 */
package com.garvario.detail;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/** Scroll listener used when displaying the performance details list. */
class DetailScrollListener implements OnScrollListener {
	final PerformanceFragment owner;
	DetailScrollListener(PerformanceFragment f){ this.owner = f; }
	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		owner.listView.setFirstVisibleItem(firstVisibleItem);
		owner.scrollPosition = firstVisibleItem;
		// Last visible position; 6 rows visible from position 10 give 15.
		owner.pageOffset = firstVisibleItem + visibleItemCount - 1;
		if(owner.scrollPosition == 0 || owner.pageOffset == owner.adapter.getCount()) owner.saveScrollPosition();
	}
	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(owner.filterLayout.getVisibility() == View.VISIBLE && scrollState == 1) {
			owner.filterLayout.setVisibility(View.GONE);
			owner.titleView.setVisibility(View.VISIBLE);
		}
		int lastIndex = owner.adapter.getCount() + 1;
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE) owner.saveScrollPosition();
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && owner.pageOffset == lastIndex)
			owner.loadMore();
	}
}
