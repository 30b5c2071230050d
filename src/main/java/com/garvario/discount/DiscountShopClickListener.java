/*
 * Click handler that opens GrouponActivity for the clicked shop. It copies the item's shop name
 * and ismulti flag into a Bundle, adds a fixed sort (field qsold, type 0) and starts the activity
 * through the host adapter's context.
 */
package com.garvario.discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

class DiscountShopClickListener implements View.OnClickListener {
    final GrouponHdrAdapter host;

	private final HashMap item;

	DiscountShopClickListener(GrouponHdrAdapter host, HashMap item) {
        this.host = host;
		this.item = item;

	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
			
		bundle.putString("mainGroupon", "N");
		bundle.putString("grouponsortfield", "qsold");
		bundle.putString("grouponsorttype", "0");
		bundle.putString("actionBarTitle", host.toText(item.get("shopname")));
		// The shop name is sent here with a "groupon:" prefix, while actionBarTitle carries it
		// without the prefix.
		bundle.putString("shopname", "groupon:"+host.toText(item.get("shopname")));
		bundle.putString("actionBarTitle", host.toText(item.get("shopname")));
		bundle.putString("ismulti", host.toText(item.get("ismulti")));
		intent.putExtras(bundle);
		intent.setClass(host.context, GrouponActivity.class);
		// Starting an activity from a Context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		host.context.startActivity(intent);
	}
}
