/*
 * Fills LifeMainActivity's weather views from a forecast response: the result is parsed into
 * activity.dataList, the GarvarioApp busy flag is cleared, and the first entry supplies currtemp
 * with its tempimg icon, a datedesc and temp line, a currwd, currws and currsd line, and the aqi
 * text. The views, including weatherLayout and progressBar, change only when at least one entry
 * was parsed.
 */
package com.tools.garvario;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.service.UserDataService;
import com.garvario.util.AppUtils;
import com.garvario.util.ImageLoader;
import com.garvario.util.TaskManager;
import com.garvario.util.GarvarioApp;

import java.util.HashMap;

// Callback after the weather data is refreshed
class WeatherUpdateListener implements TaskManager.ResultCallback {

	final LifeMainActivity activity;

	WeatherUpdateListener(LifeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(String request, String result) {

		UserDataService.getInstance().getWeatherForecasts(result,
				activity.dataList);
		// Cleared before the size check, so the flag is reset even when no entry was parsed.
		GarvarioApp.instance.busy = false;

		if (activity.dataList.size() > 0 && activity.dataList != null) {
			HashMap<String, Object> item = (HashMap<String, Object>) activity.dataList
					.get(0);
			activity.dayText.setText(activity.toText(item
					.get("currtemp")));

			activity.tempText.setText(new StringBuilder()
					.append(activity.toText(item.get("datedesc")))
					.append("\t")
					.append(activity.toText(item.get("temp")))
					.toString());

			activity.tempDescText.setText(new StringBuilder()
					.append(activity.toText(item.get("currwd")))
					.append(activity.toText(item.get("currws")))
					.append("  ").append("湿度")
					.append(activity.toText(item.get("currsd")))
					.toString());
			activity.lastDate = AppUtils.getInstance().toText(
					activity.toText(item.get("aqi")));
			Bitmap weatherImg = ImageLoader.getInstance().fetchBitmap(
					activity.toText(item.get("tempimg")), 0);
			Drawable bmpDraw = new BitmapDrawable(activity.getResources(),
					weatherImg);
			// setCompoundDrawables uses the drawable's bounds as given, so they are set to its
			// natural size first.
			bmpDraw.setBounds(0, 0, bmpDraw.getMinimumWidth(),
					bmpDraw.getMinimumHeight());
			activity.dayText.setCompoundDrawables(null, null, bmpDraw, null);

			// The aqi line is filled and shown only when the aqi text is not empty.
			if (!"".equals(activity.lastDate)) {
				activity.aqiText.setText("空指:" + activity.lastDate + "("
						+ activity.toText(item.get("kqzs")) + ")");
			}
			activity.aqiText
					.setVisibility(("".equals(activity.lastDate)) ? TextView.GONE
							: TextView.VISIBLE);
			activity.weatherLayout.setVisibility(LinearLayout.VISIBLE);
			activity.progressBar.setVisibility(TextView.GONE);
		}

	}
}
