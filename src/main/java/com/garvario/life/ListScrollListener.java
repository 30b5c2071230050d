/*
 * Records the last visible row while the list scrolls and asks the activity to load more once
 * scrolling stops at the end.
 */
package com.garvario.life;

import android.widget.AbsListView;

// 下拉更多选项
class ListScrollListener implements AbsListView.OnScrollListener {
final LifeItemActivity activity;

ListScrollListener(LifeItemActivity activity) {
    this.activity = activity;
}

public void onScroll(AbsListView listView, int firstVisibleItem,
        int visibleItemCount, int totalItemCount) {
    activity.listView.setFirstVisibleItem(firstVisibleItem);
    // This is the position of the last visible row: a first row of 15 with 7 rows visible gives
    // 21.
    activity.startIndex = (firstVisibleItem + visibleItemCount - 1);
}

public void onScrollStateChanged(AbsListView listView,
        int scrollState) {
    // More rows load only when the last visible position equals count + 1; with 20 items that is
    // 21, the value from the example above.
    int i = activity.adapter.getCount() + 1;
    if ((scrollState == SCROLL_STATE_IDLE) && (activity.startIndex == i))
        activity.loadMore();
}
}
