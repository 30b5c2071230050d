/*
 * Forwards a selection from GrouponActivity's middle view to onSortSelected, passing that view
 * along with the chosen text.
 */
package com.garvario.discount;

import com.garvario.view.ViewMiddle;

/**
 * 中间标题切换监听器。
 *
 */
class GrouponMiddleTextListener implements ViewMiddle.MiddleTextCallback {

    private final GrouponActivity activity;

    GrouponMiddleTextListener(GrouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(String selectedText) {
        activity.onSortSelected(activity.middleView, selectedText);
    }
}
