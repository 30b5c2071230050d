/*
 * Tracks the scroll position of the OrderListActivity list and logs when scrolling stops at its
 * end; no further page is loaded.
 */
package com.garvario.profile;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class OrderListScrollListener implements OnScrollListener {

	final OrderListActivity activity;

	OrderListScrollListener(OrderListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.orderListView.setFirstVisibleItem(firstVisibleItem);
		activity.pageIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Scroll events can arrive before an adapter exists, and this return avoids a null
		// dereference in that case.
		if (activity.adapter == null) {
			return;
		}
		// This equals the adapter count; with 8 orders, the log fires when row 8 is the last one
		// visible on idle.
		int last = activity.adapter.getCount() - 1 + 1;

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (activity.pageIndex == last) {
				Log.i("LOADMORE", "loading...");
			}
		}

	}

}
