/*
 * When an entry is picked, the option at the picked index, passed through toText, becomes the
 * activity's title text and the dialog is dismissed; options must hold an entry for every index
 * the dialog can report.
 */
package com.garvario.life;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;

class LifeSpecialAddItemClickListener implements
        DialogInterface.OnClickListener {
    private final LifeSpecialAddActivity activity;
    private final String[] options;

    LifeSpecialAddItemClickListener(LifeSpecialAddActivity activity,
                                           String[] options) {
        this.activity = activity;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.titleView.setText(AppUtils.getInstance().toText(
                (Object) options[which]));
        dialog.dismiss();
    }
}
