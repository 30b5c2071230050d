package com.garvario.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvario.util.AppUtils;

import java.util.HashMap;

class PerformanceInfoClickListener implements View.OnClickListener {
	final PerformanceAdapter host;

	private final HashMap itemValues;

	PerformanceInfoClickListener(final PerformanceAdapter paramPerformanceAdapter, 
			final HashMap paramMap) {
		this.host = paramPerformanceAdapter;
		this.itemValues = paramMap;
	}

	@Override
	public void onClick(final View paramView) {
		final Bundle bundle = new Bundle();
		AppUtils.getInstance()
				.putPerformanceExtras(bundle, this.itemValues);
		final Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this.host.context,
				PerformanceInfoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.host.context.startActivity(intent);
	}
}
