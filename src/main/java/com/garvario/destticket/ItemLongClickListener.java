/*
 * Long-press handler that opens the delete dialog for its row, only while the adapter is in
 * history mode.
 */
package com.garvario.destticket;

import android.view.View;

import java.util.HashMap;

class ItemLongClickListener implements View.OnLongClickListener {

    final DestTicketAdapter adapter;
    private final HashMap item;

    ItemLongClickListener(DestTicketAdapter adapter, HashMap item) {

        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.showHistory) {
            DestTicketAdapter.openDeleteDialog(adapter, item);
        }
        // Returns true even outside history mode, consuming the press so no click follows.
        return true;
    }
}
