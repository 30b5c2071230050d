/*
 * Handles the pick in the adapter's delete dialog: removes one history row from the adapter's
 * collections, saves the shortened history in the background and redraws.
 */
package com.garvario.destticket;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

import java.util.Map;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DestTicketAdapter adapter;
    private final Map item;

    DeleteConfirmListener(DestTicketAdapter adapter, Map item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // History is keyed by the scenery id as text, so the same conversion finds the entry.
        adapter.historyMap.remove(DestTicketAdapter.valueText(adapter, item.get("sceneryid")));
        adapter.items.remove(item);
        adapter.allItems.remove(item);
        // Frees that row's day, so a later bind can give the day's header to another row.
        adapter.dayIds.remove(adapter.dateMap.get(DestTicketAdapter.valueText(adapter, item.get("sceneryid"))));

        TaskManager.getInstance().submitMap(adapter.historyMap, AppUtils.getInstance().getPrefString("city", "广州") + "hisTicket1.2.6");
        adapter.refresh();
        dialog.dismiss();
    }
}
