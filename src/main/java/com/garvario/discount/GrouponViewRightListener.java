/*
 * Passes the sort value chosen in `rightView` to the activity's `onSortSelected`, ignoring the
 * key.
 */
package com.garvario.discount;

import com.garvario.view.ViewRight;

class GrouponViewRightListener implements ViewRight.OnSelectListener {
    final GrouponActivity activity;

    GrouponViewRightListener(GrouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(String key, String value) {
        activity.onSortSelected(activity.rightView, value);
    }
}
