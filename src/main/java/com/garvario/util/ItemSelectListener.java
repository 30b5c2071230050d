/*
 * Dialog list handler that dials the number at the chosen index. The dialog's items must line up
 * with the phones array.
 */
package com.garvario.util;

import android.content.DialogInterface;

class ItemSelectListener implements DialogInterface.OnClickListener
{

    final BaseActivity activity;

    private final String[] phones;

    ItemSelectListener(BaseActivity baseActivity, String[] phones)
    {

        activity = baseActivity;

        this.phones = phones;
    }

    @Override
    public void onClick(DialogInterface dialog, int choiceIx)
    {

        this.activity.dialPhone(phones[choiceIx]);

    }
}
