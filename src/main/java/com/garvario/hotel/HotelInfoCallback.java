/*
 * Fills the activity's popup views from a selected marker's data map: the name as text, the rank
 * with a fixed suffix character, and a star icon chosen from the "hotelstart" value.
 */
package com.garvario.hotel;

import com.garvario.util.AppUtils;
import com.garvario.util.Callbacks;

import java.util.Map;

class HotelInfoCallback implements Callbacks.PoiOverlayListener {

	final HotelListActivity activity;
	
	HotelInfoCallback(HotelListActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onDataSelected(Map map) {
		activity.popText.setText(AppUtils.getInstance().toText(map.get("hotelname")));
        // A missing rank shows as "-" before the suffix.
        activity.popPrice.setText((new StringBuilder(String.valueOf(AppUtils.getInstance().valueOrDefault(map.get("hotelrank"), "-")))).append("\u5206").toString());
        activity.popStar.setImageResource(AppUtils.getInstance().starIcon(AppUtils.getInstance().toText(map.get("hotelstart"))));
	}

}
