/*
 * Opens `GrouponInfoActivity` directly for a tapped deal map. Unlike the tab route, it copies the
 * id, image, refund, reservation and site fields itself. It uses the adapter's `toText` and
 * `context`, and marks the launch with "hdbar" set to "Y".
 */
package com.garvario.discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;

import java.util.HashMap;

class SameShopClickListener implements View.OnClickListener {
    final GrouponSameShopAdapter adapter;
    private final HashMap item;

    SameShopClickListener(GrouponSameShopAdapter adapter, HashMap item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Bundle extras;
        extras = new Bundle();
        extras.putString("title", adapter.toText(item.get("title")));
        extras.putString("enddate", adapter.toText(item.get("enddate")));
        extras.putString("tuandesc",adapter.toText( item.get("tuandesc")));
        extras.putString("tips"    ,adapter.toText( item.get("tips")));
        extras.putString("price"   ,adapter.toText( item.get("price")));
        extras.putString("value"   ,adapter.toText( item.get("value")));
        // The map's "imgname" is sent as "gimgpath", the key the info screen reads.
        extras.putString("gimgpath",adapter.toText( item.get("imgname")));
        extras.putString("dealmoburl", adapter.toText(item.get("dealmoburl")));
        extras.putString("ssubtype", adapter.toText(item.get("ssubtype")));
        extras.putString("shopname", adapter.toText(item.get("shopname")));
        extras.putString("uid", adapter.toText(item.get("uid")));
        // Converted to an int and back, so this extra always arrives as a decimal integer string;
        // 120 becomes "120".
        extras.putString("quantitysold", String.valueOf(AppUtils
                .getInstance().toInt(item.get("quantitysold"))));
        extras.putString("discountper", adapter.toText(item.get("discountper")));
        extras.putString("smallimage", adapter.toText(item.get("smallimage")));
        extras.putString("medimage", adapter.toText(item.get("medimage")));
        extras.putString("refund", adapter.toText(item.get("refund")));
        extras.putString("reservation", adapter.toText(item.get("reservation")));
        extras.putString("siteid", adapter.toText(item.get("siteid")));
        extras.putString("webid", adapter.toText(item.get("webid")));
        extras.putString("sitename", adapter.toText(item.get("sitename")));
        extras.putString("id", adapter.toText(item.get("id")));
        // Marks this as a launch without the action bar.
        extras.putString("hdbar", "Y");

        Intent mIntent = new Intent();
        mIntent.putExtras(extras);
        mIntent.setClass(adapter.context, GrouponInfoActivity.class);
        // Required because `adapter.context` may not be an Activity; starting from a non-Activity
        // context needs a new task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.context.startActivity(mIntent);
    }
}
