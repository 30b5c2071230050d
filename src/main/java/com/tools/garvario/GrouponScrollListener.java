/*
 * Tracks the history list's scroll position in the activity and logs a load-more message when
 * scrolling stops at the end.
 */
package com.tools.garvario;

import android.util.Log;
import android.widget.AbsListView;

class GrouponScrollListener implements AbsListView.OnScrollListener
{
    final HistroyGrouponActivity activity;

    GrouponScrollListener(HistroyGrouponActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.activity.listView.setFirstVisibleItem(firstVisibleItem);
        // Index of the last visible row: first row 15 with 6 visible gives 20.
        this.activity.pageIndex = (firstVisibleItem + visibleItemCount - 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Equals the adapter count; with 20 items, stopping (state 0, idle) with pageIndex 20
        // writes the log.
        int lastIndex = 1 + (-1 + this.activity.groupAdapter.getCount());
        if ((scrollState == 0) && (this.activity.pageIndex == lastIndex))
            Log.i("LOADMORE", "loading...");
    }
}
