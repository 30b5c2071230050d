/*
 * Turns the description response into the activity's descView: it hides the progress, parses
 * entries into loadedList, takes the first entry's "desc" field as HTML and renders it with the
 * activity's image getter.
 */
package com.garvario.detail;

import android.text.Html;

import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;

import java.util.HashMap;

/** Callback that fills the description view of this screen. */
class DescriptionCallback implements TaskManager.ResultCallback {
	final PerformanceInfoActivity activity;
	DescriptionCallback(PerformanceInfoActivity a){ this.activity = a; }
	@Override
	@SuppressWarnings("unchecked")
	public void onResult(String url, String json) {
		activity.hideRefresh();
		activity.cinemaDataManager.addPerformances(json, activity.loadedList);
		if(activity.loadedList.size()>0 && activity.loadedList!=null)
		{
			activity.imageMap = (HashMap)activity.loadedList.get(0);
			activity.cityName = AppUtils.getInstance().toText(activity.imageMap.get("desc"));
		}
		// With no entries, cityName keeps its previous value and that text is rendered.
		activity.descView.setText(Html.fromHtml(activity.cityName, activity.imageGetter, null));
	}
}
