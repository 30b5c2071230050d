/*
 * Opens the detail screen for one ticket row. Outside history mode it first stamps the row with
 * today's date and a timestamp, stores it in the history map and saves that map in the background.
 * It then copies the row's fields into a bundle and starts the detail activity from the
 * application context.
 */
package com.garvario.destticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.garvario.util.TaskManager;

import java.util.Date;
import java.util.HashMap;

class ItemClickListener implements View.OnClickListener {

    final DestTicketAdapter adapter;
    private final HashMap item;

    ItemClickListener(DestTicketAdapter adapter, HashMap item) {

        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();

        // In history mode the entry is already stored, so opening it leaves its date unchanged.
        if (!adapter.showHistory) {
            // add history
            item.put("hisdate", AppUtils.getInstance().formatDate(new Date()));
            item.put("histimestamp", AppUtils.getInstance().currentTimeMillis());

            // Keyed by scenery id as text, one entry per id, matching the lookup the delete path
            // uses.
            adapter.historyMap.remove(DestTicketAdapter.valueText(adapter, item.get("sceneryid")));
            adapter.historyMap.put(DestTicketAdapter.valueText(adapter, item.get("sceneryid")), item);
            // Saved under the chosen city (default 广州) plus a fixed suffix, the same key the
            // delete path writes.
            TaskManager.getInstance().submitMap(adapter.historyMap, AppUtils.getInstance().getPrefString("city", "广州") + "hisTicket1.2.6");
        }

        // Each field is copied as text through toText; the hdbar extra below tells the detail
        // screen whether it was opened from history.
        bundle.putString("bestprice", DestTicketAdapter.valueText(adapter, item.get("bestprice")));
        bundle.putString("destname", DestTicketAdapter.valueText(adapter, item.get("destname")));
        bundle.putString("address", DestTicketAdapter.valueText(adapter, item.get("address")));
        bundle.putString("destdesc", DestTicketAdapter.valueText(adapter, item.get("destdesc")));
        bundle.putString("sceneryid", DestTicketAdapter.valueText(adapter, item.get("sceneryid")));
        bundle.putString("traffic", DestTicketAdapter.valueText(adapter, item.get("traffic")));
        bundle.putString("bxpos", DestTicketAdapter.valueText(adapter, item.get("bxpos")));
        bundle.putString("bypos", DestTicketAdapter.valueText(adapter, item.get("bypos")));
        bundle.putString("imgname", DestTicketAdapter.valueText(adapter, item.get("imgname")));
        bundle.putString("grade", DestTicketAdapter.valueText(adapter, item.get("grade")));
        bundle.putString("mimgname", DestTicketAdapter.valueText(adapter, item.get("mimgname")));

        //进行目的地活动下的历史信息操作
        bundle.putString("hdbar", adapter.showHistory ? "Y" : "N");

        Intent gotoIntent = new Intent();
        gotoIntent.putExtras(bundle);

        gotoIntent.setClass(GarvarioApp.instance.getApplicationContext(), DestTicketInfoActivity.class);
        // The new-task flag is needed because the start uses the application context, not an
        // activity.
        gotoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GarvarioApp.instance.getApplicationContext().startActivity(gotoIntent);
    }
}
