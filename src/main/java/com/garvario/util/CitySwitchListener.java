/*
 * Dialog button handler that stores the chosen city in the "city" preference, sets "switchCity" to
 * "N", then calls the activity's goHome.
 */
package com.garvario.util;

import android.content.DialogInterface;

class CitySwitchListener implements DialogInterface.OnClickListener
{

    private final String cityName;

    final BaseActivity activity;

    CitySwitchListener(BaseActivity baseActivity, String cityName)
    {
        super();
        activity = baseActivity;
        this.cityName = cityName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        AppUtils.getInstance().putPrefString("city", cityName);

        AppUtils.getInstance().putPrefString("switchCity", "N");

        activity.goHome();
    }
}
