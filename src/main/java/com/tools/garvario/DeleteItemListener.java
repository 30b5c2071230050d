package com.tools.garvario;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;

import java.util.Map;

// Deletes the chosen history entry when the dialog is confirmed
class DeleteItemListener implements DialogInterface.OnClickListener
{
    final HistroyGrouponActivity activity;
    private final int position;

    DeleteItemListener(HistroyGrouponActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The map entry is removed first because its key is read from the list item removed on the
        // next line.
        this.activity.historyMap.remove(AppUtils.getInstance().toText(((Map) this.activity.historyList.get(this.position-1)).get("dealmoburl")));
        this.activity.historyList.remove(this.activity.historyList.get(this.position-1));
        this.activity.groupAdapter.refresh();
        dialog.dismiss();
    }
}
