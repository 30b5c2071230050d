/*
 * Click handler that opens GrouponInfoActivity for one item of a GrouponSubAdapter, with the
 * bundle filled from that item.
 */
package com.garvario.discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;

import java.util.HashMap;

class GrouponItemOpenListener implements View.OnClickListener {
    final GrouponSubAdapter adapter;

	private final HashMap item;

	GrouponItemOpenListener(GrouponSubAdapter adapter, HashMap item) {
        this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();

		// The adapter's sourceName fills the list-type slot and the main flag is passed empty,
		// whereas GrouponHistoryClickListener passes its adapter's mainFlag.
		AppUtils.getInstance().putGrouponExtras(item, bundle, adapter.sourceName, "");
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(adapter.context,
				GrouponInfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.context.startActivity(intent);
	}
}
