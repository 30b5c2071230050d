/*
 * Fills an event summary panel from a fetched response. When the request finishes, onResult has
 * the user data service parse the text into the shared items list. If at least one event is
 * present, it reveals the container and shows only the first event's picture, nickname,
 * description, rating and relative time in the views supplied to the constructor. Text and number
 * conversion of map values goes through the EventManager.
 */
package com.garvario.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvario.imagecache.ImageLoader;
import com.garvario.service.UserDataService;

import java.util.List;
import java.util.Map;

class EventResponseHandler implements TaskManager.ResultCallback {
	final EventManager activity;
	private final List items;
	private final LinearLayout container;
	private final ImageLoader imageLoader;
	private final ImageView picView;
	private final TextView nicknameView;
	private final TextView descView;
	private final RatingBar ratingBar;
	private final TextView timeView;

	EventResponseHandler(EventManager eventManager, List list,
			LinearLayout layout, ImageLoader loader,
			ImageView imageView, TextView nicknameText,
			TextView descText, RatingBar rating,
			TextView timeText) {
		activity = eventManager;
		items = list;
		container = layout;
		imageLoader = loader;
		picView = imageView;
		nicknameView = nicknameText;
		descView = descText;
		ratingBar = rating;
		timeView = timeText;
	}

	@Override
	public void onResult(String url, String result) {
		UserDataService.getInstance().getEventList(result, items);
		// With no events parsed, the container's visibility is left unchanged.
		if (items.size() > 0) {
			container.setVisibility(View.VISIBLE);
			Map map = (Map) items.get(0);
			// The picture is requested at 64×64.
			imageLoader.loadImage(activity.toText(map.get("pic")), picView, 64, 64, true);
			nicknameView.getPaint().setFakeBoldText(true);
			descView.setText(activity.toText(map.get("eventdesc")));
			nicknameView.setText(activity.toText(map.get("nickname")));
			ratingBar.setRating(activity.toFloat(map.get("eventrate")));
			// eventtimelong is passed to timeAgo as text and turned into a relative time label.
			timeView.setText(AppUtils.getInstance().timeAgo(
					activity.toText(map.get("eventtimelong"))));
		}
	}
}
