/*
 * Applies a picked distance: the label becomes distanceText, its scale from AppConfig2.mapScales
 * becomes distance, the selection is cleared and the list is reloaded.
 */
package com.garvario.life;

import android.content.DialogInterface;

import com.garvario.util.AppConfig2;

class LifeSpecialSubSortClickListener implements
        DialogInterface.OnClickListener {
    private final LifeSpecialSubActivity activity;

    LifeSpecialSubSortClickListener(LifeSpecialSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.distanceText = activity.distanceOptions[which];

        String km = (String) AppConfig2.mapScales.get(activity.distanceOptions[which]);
        activity.distance = activity.toStr(km);

        // When the looked-up scale converts to an empty string, distance falls back to "100.0".
        if ("".equals(activity.distance)) {
            activity.distance = "100.0";
        }

        // The selection is cleared before the filter visibility update and the reload run.
        activity.selectedIndex = -1;

        activity.updateFilterVisibility();
        activity.reloadList();
        dialog.cancel();
    }
}
