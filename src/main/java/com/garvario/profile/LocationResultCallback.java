package com.garvario.profile;

import java.math.BigDecimal;

import com.garvario.util.AppUtils;
import android.util.Base64;
import com.garvario.util.TaskManager.ResultCallback;

class LocationResultCallback implements ResultCallback {

	final SNSCommentActivity activity;

	LocationResultCallback(SNSCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		activity.shiftedLat = AppUtils.getInstance().lastMatch(result,
				"\"y\":\"(.*?)\"").replace("\"", "").replace("y:", "");
		activity.shiftedLng = AppUtils.getInstance().lastMatch(result,
				"\"x\":\"(.*?)\"").replace("\"", "").replace("x:", "");
		activity.shiftedLat = new String(Base64.decode(activity.shiftedLat.getBytes(), Base64.DEFAULT));
		activity.shiftedLng = new String(Base64.decode(activity.shiftedLng.getBytes(), Base64.DEFAULT));
		if (AppUtils.getInstance().toFloat((Object) activity.shiftedLat) > 0) {
			// Mirror the returned point around the current one: 2 * current - returned
			activity.latitude = AppUtils.subtract(
					AppUtils.multiply(new BigDecimal(2),
							AppUtils.getInstance().toBigDecimal((Object) activity.latitude)),
					AppUtils.getInstance().toBigDecimal((Object) activity.shiftedLat)).toString();
			activity.longitude = AppUtils.subtract(
					AppUtils.multiply(new BigDecimal(2),
							AppUtils.getInstance().toBigDecimal((Object) activity.longitude)),
					AppUtils.getInstance().toBigDecimal((Object) activity.shiftedLng)).toString();
			activity.locationInfo.setLatitude(activity.latitude);
			activity.locationInfo.setLongitude(activity.longitude);
		}

	}
}
