/*
 * Sort dialog handler that maps the chosen label to a sort field and sort type on GrouponActivity,
 * then calls initEmpty.
 */
package com.garvario.discount;

import android.content.DialogInterface;

/**
 * 排序 Dialog 点击监听器。
 *
 */
class GrouponSortDialogListener implements DialogInterface.OnClickListener {

    private final GrouponActivity activity;

    GrouponSortDialogListener(GrouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The label is compared with three fixed strings; for example, the second gives field dper
        // with type 1. A label that matches none of them keeps the previous sort.
        if ("\u6309\u70ed\u5ea6".equals(activity.filterOptions[which])) {
            activity.sortField = "incper";
            activity.sortType = "0";
        } else if ("\u6309\u6298\u6263".equals(activity.filterOptions[which])) {
            activity.sortField = "dper";
            activity.sortType = "1";
        } else if ("\u6309\u4ef7\u683c".equals(activity.filterOptions[which])) {
            activity.sortField = "price";
            activity.sortType = "1";
        }
        // initEmpty runs after the sort fields change, so it sees the new values.
        activity.initEmpty();
        dialog.cancel();
    }
}
