/*
 * Dialog handler that sets "switchCity" to "N" and cancels the dialog, leaving the stored "city"
 * preference untouched.
 */
package com.garvario.util;

import android.content.DialogInterface;

class SwitchCityCancelListener implements DialogInterface.OnClickListener
{

    final BaseActivity activity;

    SwitchCityCancelListener(BaseActivity baseActivity)
    {
        activity = baseActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AppUtils.getInstance().putPrefString("switchCity", "N");
        dialog.cancel();
    }
}
