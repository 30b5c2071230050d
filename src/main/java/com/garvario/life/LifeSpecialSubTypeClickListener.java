/*
 * Sets the subtype from the picked entry, turning the "全部" entry into an empty subtype that also
 * clears selectedIndex, then reloads and cancels the dialog; other picks leave selectedIndex as it
 * was.
 */
package com.garvario.life;

import android.content.DialogInterface;

class LifeSpecialSubTypeClickListener implements
        DialogInterface.OnClickListener {
    private final LifeSpecialSubActivity activity;

    LifeSpecialSubTypeClickListener(LifeSpecialSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.subtype = "全部".equals(activity.subtypes[which]) ? ""
                : activity.subtypes[which];

        if ("".equals(activity.subtype)) { // 全部
            activity.selectedIndex = -1;
        }
        activity.reloadList();

        dialog.cancel();

    }
}
