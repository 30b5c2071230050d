/*
 * Deletes one history entry after confirmation. It removes the entry from favoriteShops by
 * shoplink, from both item lists, and its day marker from seenDays, then saves the map under the
 * city's history key and refreshes the adapter.
 */
package com.garvario.life;

import android.content.DialogInterface;

import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

import java.util.HashMap;

class ShopDeleteListener implements DialogInterface.OnClickListener {
	final LifeListAdapter adapter;
	private final HashMap data;

	ShopDeleteListener(LifeListAdapter adapter,
			HashMap data) {
		this.adapter = adapter;
		this.data = data;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.adapter.favoriteShops.remove(this.adapter.toText(
				this.data.get("shoplink")));
		this.adapter.items.remove(this.data);
		this.adapter.allItems.remove(this.data);
		this.adapter.seenDays.remove(this.adapter.dayDiffMap.get(this.adapter
				.toText(this.data.get("shoplink"))));
		TaskManager.getInstance().submitMap(
				this.adapter.favoriteShops,
				AppUtils.getInstance().getPrefString("city", "广州") + "hisLife1.2.6");
		this.adapter.refresh();
		dialog.dismiss();
	}
}
