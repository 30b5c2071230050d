/*
 * Tracks the scroll position of the FriendPathCommActivity comment list and asks for the next page
 * once scrolling stops at the end of the list.
 */
package com.garvario.profile;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class FriendPathCommScrollListener implements OnScrollListener {

	final FriendPathCommActivity activity;

	FriendPathCommScrollListener(FriendPathCommActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.commentList.setFirstVisibleItem(firstVisibleItem);
		activity.listSelection = firstVisibleItem;
		// This holds the index of the last visible row: with first 10 and 8 visible, it is 17.
		activity.pendingCount = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter count plus one. For example, with 20 comments, more load only when the list
		// settles with row 21 as its last visible row.
		int last = activity.commentAdapter.getCount() + 1;

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (activity.pendingCount == last) {
				activity.loadMore();
			}
		}

	}

}
