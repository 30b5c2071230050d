/*
 * Opens the deal tab screen for one deal map when its row is clicked. It builds extras from the
 * map using the adapter's `toText` and `sortKey`, then starts `GrouponTabActivity` from the
 * adapter's context.
 */
package com.garvario.discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;

import java.util.HashMap;

class GrouponItemClickListener implements View.OnClickListener {
    final GrouponExpandableAdapter adapter;
    private final HashMap item;

    GrouponItemClickListener(GrouponExpandableAdapter adapter, HashMap item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Bundle extras = new Bundle();
        // The deal's id, images, site and refund fields, which the detail tab reads, come along too.
        AppUtils.getInstance().putGrouponExtras(item, extras, adapter.sortKey, "H");
        extras.putString("title", adapter.toText(item.get("title")));
        extras.putString("enddate", adapter.toText(item.get("enddate")));
        extras.putString("tuandesc", adapter.toText(item.get("tuandesc")));
        extras.putString("tips", adapter.toText(item.get("tips")));
        extras.putString("price", adapter.toText(item.get("price")));
        extras.putString("value", adapter.toText(item.get("value")));
        // The row's "imgname" travels under the key "gimgpath", the name `GrouponTabActivity`
        // reads.
        extras.putString("gimgpath", adapter.toText(item.get("imgname")));
        extras.putString("dealmoburl", adapter.toText(item.get("dealmoburl")));
        extras.putString("ssubtype", adapter.toText(item.get("ssubtype")));
        extras.putString("shopname", adapter.toText(item.get("shopname")));
        extras.putString("uid", adapter.toText(item.get("uid")));
        extras.putString("quantitysold", adapter.toText(item.get("quantitysold")));
        extras.putString("discountper", adapter.toText(item.get("discountper")));
        extras.putString("rootname", adapter.sortKey);
        // A value of "Y" makes the tab screen hide its action bar and use push-up and push-down
        // transitions.
        extras.putString("hdbar", "Y");

        Intent mIntent = new Intent();
        mIntent.putExtras(extras);
        mIntent.setClass(adapter.context,GrouponTabActivity.class);
        // Needed because `adapter.context` may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.context.startActivity(mIntent);
    }
}
