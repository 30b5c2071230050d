/*
 * Forwards a selection made in the activity's middle view to applySort, passing that view along
 * with the chosen text.
 */
package com.garvario.discount;

import com.garvario.view.ViewMiddle;

/**
 * 中间标题切换监听器。
 *
 */
class GrouponHdrMiddleListener implements ViewMiddle.MiddleTextCallback {

    private final GrouponHdrActivity activity;

    GrouponHdrMiddleListener(GrouponHdrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(String selectedText) {
        activity.applySort(activity.middleView, selectedText);
    }
}
