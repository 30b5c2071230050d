/*
 * Handles the delete choice on a history row. It drops the deal from the favorites map, from both
 * item lists and from the day tracking, saves favorites under the city-prefixed key, and then
 * redraws the list.
 */
package com.garvario.discount;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

import java.util.Map;

class GrouponDeleteDialogListener implements DialogInterface.OnClickListener {
    final GrouponListAdapter adapter;

	private final Map item;

	GrouponDeleteDialogListener(GrouponListAdapter adapter, Map item) {
        this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        adapter.favorites.remove(adapter.toText(item.get("dealmoburl")));
        // After setData, items and allItems are the same list, so this second remove finds
        // nothing. They differ only once a filter has replaced items.
        adapter.items.remove(item);
        adapter.allItems.remove(item);
        // seenDays loses the day gap recorded for this deal's URL. If that gap was recorded under
        // another row's URL, the lookup gives null and nothing is removed.
        adapter.seenDays.remove(adapter.dateIndexMap.get(adapter.toText(item
						.get("dealmoburl"))));
		// Favorites are saved before refresh, under the city preference plus a fixed suffix.
		TaskManager.getInstance().submitMap(
                adapter.favorites,
				AppUtils.getInstance().getPrefString("city", "广州")
                        + "hisGroupon1.2.6");
        adapter.refresh();
		dialog.dismiss();
	}

}
