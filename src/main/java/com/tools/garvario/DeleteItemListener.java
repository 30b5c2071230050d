package com.tools.garvario;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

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
        // Saved like the adapter's own delete, so the entry stays gone on the next visit.
        TaskManager.getInstance().submitMap(this.activity.historyMap, AppUtils.getInstance().getPrefString("city", "广州") + "hisGroupon1.2.6");
        this.activity.groupAdapter.refresh();
        dialog.dismiss();
    }
}
