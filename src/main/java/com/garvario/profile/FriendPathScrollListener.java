package com.garvario.profile;

import android.widget.AbsListView;

class FriendPathScrollListener implements AbsListView.OnScrollListener {
    final FriendPathActivity activity;

    FriendPathScrollListener(FriendPathActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.pathListView.setFirstVisibleItem(firstVisibleItem);
        activity.scrollPosition = firstVisibleItem;
        // Index of the last visible row. For example, first 10 with 8 visible gives 17.
        activity.savedIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int totalCount = activity.pathAdapter.getCount() + 1;
        // More is loaded only when scrolling comes to rest (state 0) and savedIndex equals the
        // item count plus one. For example, 20 items need savedIndex 21.
        if (scrollState == 0 && activity.savedIndex == totalCount) {
            activity.loadMore();
        }
    }
}
