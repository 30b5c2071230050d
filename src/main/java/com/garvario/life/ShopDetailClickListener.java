/*
 * Opens LifeItemDetailActivity for a tapped shop. Outside history mode the entry is first stamped
 * with the current date and timestamp, stored again in favoriteShops under its shoplink, and the
 * map is saved under the city's history key. promote comes from shopTags, hdbar is "Y" only in
 * history mode, and shareimg falls back to a default picture when imglink is empty.
 */
package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

import java.util.Date;
import java.util.HashMap;

class ShopDetailClickListener implements View.OnClickListener {
	final LifeListAdapter adapter;
	private final HashMap data;

	ShopDetailClickListener(LifeListAdapter adapter,
			HashMap data) {
		this.adapter = adapter;
		this.data = data;
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		if (!adapter.historyMode) {
			data.put("hisdate", AppUtils.getInstance().formatDate(
					new Date()));
			data.put("histimestamp", AppUtils.getInstance().currentTimeMillis());
			// The entry is removed and then put back, so its old mapping is cleared before the
			// stamped entry is stored.
			adapter.favoriteShops.remove(adapter.toText(
					data.get("shoplink")));
			adapter.favoriteShops.put(
					adapter.toText(data.get("shoplink")),
					data);
			TaskManager.getInstance().submitMap(
					adapter.favoriteShops,
					AppUtils.getInstance().getPrefString("city", "广州")
							+ "hisLife1.2.6");
		}
		AppUtils.getInstance().putShopExtras(bundle, data);
		if (adapter.shopTags.containsKey(adapter.toText(
				data.get("shop"))))
			bundle.putString("promote", AppUtils.getInstance().serialize(
					adapter.shopTags.get(adapter.toText(
							data.get("shop")))));
		else
			bundle.putString("promote", "");
		bundle.putString("miles",
				adapter.toText(data.get("shopdist")));
		bundle.putString("description",
				adapter.toText(data.get("description")));
		bundle.putString("rootname", adapter.categoryKey);
		bundle.putString("hdbar", adapter.historyMode ? "Y" : "N");
		bundle
				.putString(
						"shareimg",
						"".equals(AppUtils.getInstance().toText(
								data.get("imglink"))) ? "http://image.citylife.example/picture_no.png"
								: AppUtils.getInstance().toText(
										data.get("imglink")));
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(adapter.context, LifeItemDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.context.startActivity(intent);
	}
}
