/*
 * Click handler for a deal row that opens GrouponInfoActivity with extras built from the item.
 * Outside history mode it first records the visit: it stamps the item with today's date and a
 * timestamp and saves it into the shared favorites map.
 */
package com.garvario.discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

import java.util.Date;
import java.util.HashMap;

class GrouponHistoryClickListener implements View.OnClickListener {
    final GrouponListAdapter adapter;

	private final HashMap item;

	GrouponHistoryClickListener(GrouponListAdapter adapter, HashMap item) {
        this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();

		if (!adapter.historyMode) {
			// The stamps are written into the same map the adapter renders, so the row item itself
			// carries hisdate and histimestamp.
			item.put("hisdate", AppUtils.getInstance()
					.formatDate(new Date()));
			item.put("histimestamp", AppUtils.getInstance().currentTimeMillis());
			// The entry keyed by dealmoburl is replaced by this item, so each URL keeps one
			// record. The whole map is then saved under the city-prefixed history key.
			adapter.favorites.remove(adapter.toText(item.get("dealmoburl")));
			adapter.favorites.put(adapter.toText(item.get("dealmoburl")), item);
			TaskManager.getInstance().submitMap(
					adapter.favorites,AppUtils.getInstance().getPrefString("city", "广州")+"hisGroupon1.2.6");
		}
		AppUtils.getInstance().putGrouponExtras(item, bundle, adapter.listType, adapter.mainFlag);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		if(adapter.mainFlag.equals("Y")){
			intent.setClass(adapter.context,
					GrouponInfoActivity.class);
		}else{	
			intent.setClass(adapter.context,
					GrouponInfoActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.context.startActivity(intent);
	}
}
