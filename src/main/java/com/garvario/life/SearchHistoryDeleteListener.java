/*
 * Removes one keyword from the activity's search-history list, refreshes the list view and saves
 * the shortened list under a key picked from suggType and zoneMode.
 */
package com.garvario.life;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;

class SearchHistoryDeleteListener implements
        DialogInterface.OnClickListener {
    private final LifeSearchActivity activity;
    private final String keyword;

    SearchHistoryDeleteListener(LifeSearchActivity activity,
                                       String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // List.remove drops only the first equal entry, so a duplicated keyword leaves its other
        // copies.
        activity.currentList.remove(keyword);
        activity.adapter.notifyDataSetChanged();
        // "life" with zoneMode saves to "lifeloc", "life" without it to "lifewd", and "groupon" to
        // "gwd"; any other suggType changes the screen but saves nothing, and suggType must not be
        // null.
        if (activity.suggType.equals("life")) {
            if (activity.zoneMode) {
                AppUtils.getInstance()
                        .saveList("lifeloc",
                                activity.currentList);
            } else {
                AppUtils.getInstance().saveList(
                        "lifewd",
                        activity.currentList);
            }
        } else if (activity.suggType.equals("groupon")) {
            AppUtils.getInstance().saveList(
                    "gwd",
                    activity.currentList);
        }
        dialog.dismiss();
    }
}
