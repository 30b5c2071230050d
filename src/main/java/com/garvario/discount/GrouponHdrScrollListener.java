/*
 * Tracks scrolling on the activity's list to trigger loading more rows and to show or hide the
 * filter bar. `onScroll` records positions into the activity, and `onScrollStateChanged` compares
 * them once scrolling stops.
 */
package com.garvario.discount;

import android.view.View;
import android.widget.AbsListView;

class GrouponHdrScrollListener implements AbsListView.OnScrollListener {
    final GrouponHdrActivity activity;

    GrouponHdrScrollListener(GrouponHdrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        activity.listView.setFirstVisibleItem(firstVisibleItem);
        // Index of the last visible row; `onScrollStateChanged` compares it with the last row
        // index.
        activity.unused = firstVisibleItem + visibleItemCount - 1;
        activity.unusedCount = firstVisibleItem;
        // Reaching the top brings the filter bar back, but only while more pages remain.
        if (firstVisibleItem == 0&&activity.canLoadMore) {  
        	activity.filterLayout.setVisibility(View.VISIBLE);
	    }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Two rows beyond the adapter's items are counted; with 20 items this is 21, so if first
        // visible is 15 with 7 visible, `unused` is 21 and `loadMore` runs once idle.
        int itemsLastIndex = activity.adapter.getCount() + 1;

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && activity.unused == itemsLastIndex) {
            activity.loadMore();
        }
        if (activity.canLoadMore && activity.filterLayout.getVisibility() == View.VISIBLE
                && activity.unusedCount > 0) {
            //滚动时隐藏筛选框
            activity.filterLayout.setVisibility(View.GONE);
        }
    }
}
