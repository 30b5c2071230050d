/*
 * Opens PerformanceInfoActivity for one performance item on click. putPerformanceExtras writes the
 * item's HashMap into a Bundle, which becomes the Intent's extras, and the start goes through the
 * adapter's context.
 */
package com.garvario.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;

import java.util.HashMap;

class PerformanceInfoClickListener implements View.OnClickListener {
	final PerformanceAdapter host;

	private final HashMap itemValues;

	PerformanceInfoClickListener(final PerformanceAdapter adapter, 
			final HashMap itemValues) {
		this.host = adapter;
		this.itemValues = itemValues;
	}

	@Override
	public void onClick(final View view) {
		final Bundle bundle = new Bundle();
		AppUtils.getInstance()
				.putPerformanceExtras(bundle, this.itemValues);
		final Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this.host.context,
				PerformanceInfoActivity.class);
		// NEW_TASK is added because the adapter's context need not be an Activity, and starting
		// from a non-Activity context needs that flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.host.context.startActivity(intent);
	}
}
