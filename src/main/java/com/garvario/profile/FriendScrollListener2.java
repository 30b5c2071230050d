/*
 * Tracks the scroll position of the ShowMyFriendActivity friend list. When scrolling stops at the
 * end it only writes a log line and loads nothing.
 */
package com.garvario.profile;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

class FriendScrollListener2 implements OnScrollListener {

	final ShowMyFriendActivity activity;

	FriendScrollListener2(ShowMyFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.friendListView.setFirstVisibleItem(firstVisibleItem);
		// The index of the last visible row: with first 4 and 12 visible, it is 15.
		activity.scrollPosition = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The minus one and plus one cancel, so this equals the adapter count; with 15 friends the
		// log fires when row 15 is the last one visible.
		int last = activity.friendAdapter.getCount() - 1 + 1;

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (activity.scrollPosition == last) {
				Log.i("LOADMORE", "loading...");
			}
		}

	}

}
