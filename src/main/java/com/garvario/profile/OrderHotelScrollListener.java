/*
 * Scroll handler for the hotel order list: while scrolling it passes the first visible item to the
 * list view and keeps the last visible index in pageIndex; when scrolling stops at a matching
 * index it only logs.
 */
package com.garvario.profile;

import android.util.Log;
import android.widget.AbsListView;

class OrderHotelScrollListener implements AbsListView.OnScrollListener {
    final OrderHotelListActivity activity;

    OrderHotelScrollListener(OrderHotelListActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.activity.orderListView.setFirstVisibleItem(firstVisibleItem);
        this.activity.pageIndex = (firstVisibleItem + visibleItemCount) - 1;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With no adapter there is no count to compare, so scroll state changes are ignored.
        if (this.activity.adapter == null) {
            return;
        }
        // This equals getCount(): with 8 orders, first visible 3 and 6 visible give pageIndex 8,
        // and an idle stop logs.
        int itemsLastIndex = this.activity.adapter.getCount() - 1 + 1;
        if (scrollState == 0 && this.activity.pageIndex == itemsLastIndex) {
            Log.i("LOADMORE", "loading...");
        }
    }
}
