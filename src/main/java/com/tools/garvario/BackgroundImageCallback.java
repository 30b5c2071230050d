package com.tools.garvario;

import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;
import com.garvario.util.JsonUtil;

/**
 * Saves the background image URL from the result and refreshes the home page.
 */
class BackgroundImageCallback implements TaskManager.ResultCallback {

	final LifeMainActivity activity;

	BackgroundImageCallback(LifeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String target, String result) {

		// lastCity holds the "bgurl" value here. It is saved as the "bgimg" preference before
		// refreshHomeData runs.
		activity.lastCity = AppUtils.getInstance().toText(
				JsonUtil.getInstance().getValue(result, "bgurl"));
		activity.setPreference("bgimg", activity.lastCity);
		activity.refreshHomeData();
	}
}
