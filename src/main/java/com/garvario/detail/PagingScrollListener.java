/*
 * Does the same position tracking for MovieListFragment's list, saving the scroll position at the
 * top, at the end and when scrolling stops; resting at the end only writes a log line.
 */
package com.garvario.detail;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/** Scroll listener for the movie list; persists scroll position. */
class PagingScrollListener implements OnScrollListener {
	final MovieListFragment owner;
	PagingScrollListener(MovieListFragment f){ this.owner = f; }
	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		owner.movieListView.setFirstVisibleItem(firstVisibleItem);
		owner.scrollPos=firstVisibleItem;
		owner.selectedPos=firstVisibleItem+visibleItemCount-1;
		if(owner.scrollPos == 0 || owner.selectedPos == owner.movieAdapter.getCount())
			owner.saveScrollPos();
	}
	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		// itemsLastIndex + 1 is just the adapter count, so with 20 rows the log fires when the
		// last visible position is 20.
		int itemsLastIndex = owner.movieAdapter.getCount()-1;
		int lastIndex = itemsLastIndex+1;
		if(scrollState==OnScrollListener.SCROLL_STATE_IDLE)
			owner.saveScrollPos();
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && owner.selectedPos == lastIndex) {
			Log.i("LOADMORE", "loading...");
		}
	}
}
