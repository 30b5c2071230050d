package com.garvario.life;

import android.widget.AbsListView;

// 下拉更多选项
class ListScrollListener implements AbsListView.OnScrollListener {
final LifeItemActivity activity;

ListScrollListener(LifeItemActivity paramLifeItemActivity) {
    this.activity = paramLifeItemActivity;
}

public void onScroll(AbsListView paramAbsListView, int paramInt1,
        int paramInt2, int paramInt3) {
    activity.listView.setFirstVisibleItem(paramInt1);
    // The last visible position, so a first position of 10 with 5 visible gives 14.
    activity.startIndex = (paramInt1 + paramInt2 - 1);
}

public void onScrollStateChanged(AbsListView paramAbsListView,
        int paramInt) {
    // Loads more only when idle at count + 1, so with 20 items startIndex must be 21.
    int i = activity.adapter.getCount() + 1;
    if ((paramInt == SCROLL_STATE_IDLE) && (activity.startIndex == i))
        activity.loadMore();
}
}
