/*
 * Reads two values, y and x, from a location response and Base64-decodes them into extraImage and
 * extraText. When the decoded y is positive, it mirrors the stored share latitude and longitude
 * around those values and writes the results into locationInfo.
 */
package com.garvario.profile;

import android.util.Base64;

import java.math.BigDecimal;

import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager.ResultCallback;

class LocationResultCallback implements ResultCallback {

	final SNSCommentActivity activity;

	LocationResultCallback(SNSCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String url, String result) {
		// lastMatch takes the final match of the pattern; the replace calls strip any quotes and
		// the key prefix left in it.
		activity.extraImage = AppUtils.getInstance().lastMatch(result,
				"\"y\":\"(.*?)\"").replace("\"", "").replace("y:", "");
		activity.extraText = AppUtils.getInstance().lastMatch(result,
				"\"x\":\"(.*?)\"").replace("\"", "").replace("x:", "");
		// Decoding uses the platform default charset, and both values are replaced in place by
		// their decoded text.
		activity.extraImage = new String(Base64.decode(activity.extraImage.getBytes(), Base64.DEFAULT));
		activity.extraText = new String(Base64.decode(activity.extraText.getBytes(), Base64.DEFAULT));
		// Only the y value is checked, so a positive y with an unparsable x still reaches the
		// arithmetic below.
		if (AppUtils.getInstance().toFloat((Object) activity.extraImage) > 0) {
			// Mirror the returned point around the current one: 2 * current - returned
			activity.shareBLat = AppUtils.subtract(
					AppUtils.multiply(new BigDecimal(2),
							AppUtils.getInstance().toBigDecimal((Object) activity.shareBLat)),
					AppUtils.getInstance().toBigDecimal((Object) activity.extraImage)).toString();
			// For example, a shareBLng of 120.5 and a decoded x of 120.6 give 2 × 120.5 − 120.6 =
			// 120.4, computed in BigDecimal to avoid float rounding.
			activity.shareBLng = AppUtils.subtract(
					AppUtils.multiply(new BigDecimal(2),
							AppUtils.getInstance().toBigDecimal((Object) activity.shareBLng)),
					AppUtils.getInstance().toBigDecimal((Object) activity.extraText)).toString();
			activity.locationInfo.setLatitude(activity.shareBLat);
			activity.locationInfo.setLongitude(activity.shareBLng);
		}

	}
}
