/*
 * Scroll handler for the platform friend list: while scrolling it records the last visible
 * position, and when scrolling stops there it may ask the activity to load more.
 */
package com.garvario.profile;

import android.widget.AbsListView;

class FriendScrollListener implements AbsListView.OnScrollListener {
    final ShowFriendFromPlatformActivity activity;

    FriendScrollListener(ShowFriendFromPlatformActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.activity.listView.setFirstVisibleItem(firstVisibleItem);
        // Index of the last visible row: first 5 with 7 visible gives 11.
        this.activity.pendingCount = (firstVisibleItem + visibleItemCount) - 1;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = this.activity.adapter.getCount() + 1;
        // State 0 is idle. With 10 adapter items the target is 11, so the example above calls
        // loadMore.
        if (scrollState == 0 && this.activity.pendingCount == itemsLastIndex) {
            this.activity.loadMore();
        }
    }
}
