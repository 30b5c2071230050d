/*
 * Tracks the last visible row of the HistroyLifeActivity list and logs a load-more message when
 * scrolling stops there.
 */
package com.tools.garvario;

import android.util.Log;
import android.widget.AbsListView;

class ScrollLoadListener implements AbsListView.OnScrollListener {

	final HistroyLifeActivity activity;

	ScrollLoadListener(HistroyLifeActivity outer) {
		activity = outer;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		activity.listView.setFirstVisibleItem(firstVisibleItem);
		activity.pageCount = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The -1 and +1 cancel, leaving the adapter count. For example, rows 15 to 20 visible give
		// pageCount 15 + 6 - 1 = 20, so with 20 items an idle scroll logs.
		int actualLast = activity.listAdapter.getCount() - 1 + 1;
		if (scrollState == SCROLL_STATE_IDLE) {

			if (activity.pageCount == actualLast) {
				Log.i("LOADMORE", "loading...");
			}
		}
	}

}
