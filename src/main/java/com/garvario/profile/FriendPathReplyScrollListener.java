/*
 * Tracks the scroll position of the FriendPathReplyActivity list and asks for the next page once
 * scrolling stops at its end.
 */
package com.garvario.profile;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class FriendPathReplyScrollListener implements OnScrollListener {

	final FriendPathReplyActivity activity;

	FriendPathReplyScrollListener(FriendPathReplyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.pathListView.setFirstVisibleItem(firstVisibleItem);
		// This stores the first visible index, despite the field's name.
		activity.totalItemCount = firstVisibleItem;
		// The index of the last visible row: with first 5 and 10 visible, it is 14.
		activity.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter count plus one. For example, with 30 replies, loadMore runs only when row 31
		// is the last visible row on idle.
		int last = activity.adapter.getCount() + 1;

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (activity.lastVisibleItem == last) {
				activity.loadMore();
			}
		}

	}

}
