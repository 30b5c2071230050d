package com.garvario.discount;

import com.garvario.view.ViewRight;

class GrouponViewRightListener implements ViewRight.ValueChosenCallback {
    final GrouponActivity activity;

    GrouponViewRightListener(GrouponActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the chosen value is forwarded to onSortSelected, with rightView as the view; the key is
     * not used.
     */
    @Override
    public void onValueChosen(String key, String value) {
        activity.onSortSelected(activity.rightView, value);
    }
}
