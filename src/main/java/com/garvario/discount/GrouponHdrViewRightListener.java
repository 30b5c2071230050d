/*
 * Applies the sort value chosen in the activity's `rightView` menu; the key is ignored.
 */
package com.garvario.discount;

import com.garvario.view.ViewRight;

class GrouponHdrViewRightListener implements ViewRight.OnSelectListener {
    final GrouponHdrActivity activity;

    GrouponHdrViewRightListener(GrouponHdrActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(String key, String value) {
        activity.applySort(activity.rightView, value);
    }
}
