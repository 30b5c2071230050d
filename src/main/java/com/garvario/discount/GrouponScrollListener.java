package com.garvario.discount;

import android.view.View;
import android.widget.AbsListView;

import com.garvario.model.BackgroundTask;

/**
 * 列表滚动监听器。
 *
 */
class GrouponScrollListener implements AbsListView.OnScrollListener {

    private final GrouponActivity activity;

    GrouponScrollListener(GrouponActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the index of the last visible row in pageOffset. For example, first row 10 with 5
     * visible gives 14.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int amount) {
        activity.listView.setFirstVisibleItem(firstVisibleItem);
        activity.pageOffset = firstVisibleItem + visibleItemCount - 1;

        // 滚动时隐藏筛选栏
        activity.filterLayout.setVisibility(View.GONE);
    }

    /**
     * Loads more only when pageOffset equals the adapter count, a later page exists and no load
     * task is running, so one scroll end starts one load.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Equals getCount(); with 20 rows, a load starts once pageOffset reaches 20.
        int listCount = activity.listAdapter.getCount() - 1 + 1;

        if (activity.pageOffset == listCount && activity.pageCount != activity.currentPage && (activity.loadMoreTask == null || activity.loadMoreTask.getStatus() != BackgroundTask.TaskStatus.RUNNING)) {
            activity.loadMore();
        }
    }
}
