/*
 * Loads the next page when scrolling stops and the last visible position equals the adapter count
 * plus one.
 */
package com.garvario.destticket;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {

    final DestTicketActivity activity;

    ScrollListener(DestTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        activity.listView.setFirstVisibleItem(firstVisibleItem);
        // Example: first visible 5 with 10 visible gives 14.
        activity.pageStart = firstVisibleItem + visibleItemCount - 1; //当前页面最后可见Item数
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With 20 rows, loadMore runs only when pageStart is exactly 21.
        int itemCount = activity.adapter.getCount() + 1;
        if (scrollState == SCROLL_STATE_IDLE) {
            if (activity.pageStart == itemCount) {
                activity.loadMore();
            }
        }
    }
}
