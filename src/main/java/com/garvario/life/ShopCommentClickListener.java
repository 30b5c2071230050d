/*
 * Opens LifeItemDetailActivity for one shop entry of ShopExpandableAdapter, copying the entry's
 * fields into extras as text through the adapter's toText. promote holds the serialized
 * favoriteShops value stored under the entry's shop text, or an empty string when there is none.
 * rootname carries the adapter's sectionKey, and hdbar is always "Y". FLAG_ACTIVITY_NEW_TASK lets
 * the adapter's context start the activity even when that context is not itself an activity.
 */
package com.garvario.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;

import java.util.HashMap;

class ShopCommentClickListener implements View.OnClickListener {
	final ShopExpandableAdapter adapter;
	private final HashMap data;

	ShopCommentClickListener(ShopExpandableAdapter adapter,
			HashMap data) {
		this.adapter = adapter;
		this.data = data;
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("totalcomm",
				this.adapter.toText(data.get("totalcomm")));
		bundle.putString("pagecomm",
				adapter.toText(data.get("pagecomm")));
		bundle.putString("shoplink",
				adapter.toText(data.get("shoplink")));
		bundle.putString("shopname",
				adapter.toText(data.get("shopname")));
		bundle.putString("star", adapter.toText(data.get("star")));
		bundle.putString("xiaofei",
				adapter.toText(data.get("xiaofei")));
		bundle.putString("bxpos", adapter.toText(data.get("bxpos")));
		bundle.putString("bypos", adapter.toText(data.get("bypos")));
		bundle.putString("traffic",
				adapter.toText(data.get("traffic")));
		bundle.putString("address",
				adapter.toText(data.get("address")));
		bundle.putString("businesstime",
				adapter.toText(data.get("businesstime")));
		bundle.putString("suggest",
				adapter.toText(data.get("suggest")));
		bundle.putString("telno", adapter.toText(data.get("telno")));
		bundle.putString("subtype",
				adapter.toText(data.get("subtype")));
		bundle.putString("uniqueid",
				adapter.toText(data.get("uniqueid")));
		// The lookup key comes from the entry's "shop" value, not from shopname or shoplink.
		if (adapter.favoriteShops.containsKey(adapter.toText(data
				.get("shop"))))
			bundle.putString("promote", AppUtils.getInstance().serialize(
					adapter.favoriteShops.get(adapter.toText(data
							.get("shop")))));
		else
			bundle.putString("promote", "");
		// The miles extra is filled from the entry's shopdist value.
		bundle.putString("miles",
				adapter.toText(data.get("shopdist")));
		bundle.putString("rootname", adapter.sectionKey);
		bundle.putString("hdbar", "Y");
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent
				.setClass(adapter.context,LifeItemDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.context.startActivity(intent);
	}
}
