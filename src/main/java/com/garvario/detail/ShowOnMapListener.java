/*
 * Opens MapViewActivity for one cinema row when its address is tapped, passing an empty shop name
 * and the row's bxpos and bypos after toMicroDegrees conversion.
 */
package com.garvario.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;
import com.tools.garvario.MapViewActivity;

import java.util.HashMap;

/** 映射地址点击监听器 */
class ShowOnMapListener implements View.OnClickListener { 
	 /** 标识当前操作的地址 */
	private final HashMap item;

	final CinemaListAdapter adapter;

	ShowOnMapListener(CinemaListAdapter adapter, HashMap item) { 
		this.adapter =adapter;
		this.item = item; 
	 }

	@Override
	public void onClick(View v) { 
		Bundle bd = new Bundle();
		bd.putString("shopname", "");
		bd.putInt("bxpos", AppUtils.getInstance().toMicroDegrees(this.adapter.toText(item.get("bxpos"))));
		bd.putInt("bypos", AppUtils.getInstance().toMicroDegrees(this.adapter.toText(item.get("bypos"))));
		Intent intent = new Intent();
		intent.putExtras(bd);
		intent.setClass(adapter.context, MapViewActivity.class);
		// setFlags overwrites any earlier flags, so NEW_TASK is added after it; NEW_TASK is needed
		// to start an activity from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		adapter.context.startActivity(intent);
	}
}
