/*
 * Keeps lastVisibleItem current as the activity's list scrolls and calls loadMore when scrolling
 * stops at a set row.
 */
package com.garvario.life;

import android.widget.AbsListView;

class LifeSpecialSubScrollListener implements AbsListView.OnScrollListener {
    private final LifeSpecialSubActivity activity;

    LifeSpecialSubScrollListener(LifeSpecialSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        activity.listView.setFirstVisibleItem(firstVisibleItem);
        // lastVisibleItem is the first visible index plus the visible count minus one; for 3 and 5
        // that is 7.
        activity.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The trigger compares against count plus one, so with 20 records loadMore runs only when
        // the list rests with row 21 as the last visible row.
        int itemsLastIndex = activity.adapter.getCount() + 1; // 数据集最后一项的索引
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && activity.lastVisibleItem == itemsLastIndex) {
            activity.loadMore();
        }
    }
}
