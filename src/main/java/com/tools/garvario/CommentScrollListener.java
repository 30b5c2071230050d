/*
 * Tracks the visible range of the comment list and asks the activity for the next page when
 * scrolling stops at the trailing position.
 */
package com.tools.garvario;

import android.widget.AbsListView;

class CommentScrollListener implements AbsListView.OnScrollListener {
	final CommentActivity activity;
	CommentScrollListener(CommentActivity activity) {
		this.activity=activity;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.positionTracker.setFirstVisibleItem(firstVisibleItem);
		activity.firstVisible=firstVisibleItem;
		// Stores the index of the last visible row. For example, first 10 with 5 visible gives 14.
		activity.lastVisible=firstVisibleItem+visibleItemCount-1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter count plus one is compared against that last index.
		int totalItemCount=activity.adapter.getCount()+1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                // A page is requested only when the list is idle and lastVisible equals the
                // adapter count plus one.
                if (activity.lastVisible == totalItemCount)
                {
                	activity.loadNextPage();
                }
        }	
	}

}
