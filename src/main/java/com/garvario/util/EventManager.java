/*
 * Builds event-detail requests and opens the comment screen for events. loadEventDetail builds the
 * event URL with buildEventUrl and fetches it through TaskManager. It hands the text response,
 * with the comment list and the views to fill, to an EventResponseHandler. openEventComments packs
 * the event fields and two coordinate pairs into intent extras. It then routes to the comment
 * activity or to login, depending on whether terms were accepted. One shared instance is reached
 * through getInstance2.
 */
package com.garvario.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvario.imagecache.ImageLoader;
import com.garvario.model.SocialManager;
import com.garvario.profile.LoginActivity;
import com.garvario.profile.SNSCommentActivity;

import java.util.List;

public class EventManager extends AppUtils {

	private static EventManager instance = null;

	/**
	 * Creates the instance lazily and runs init() before storing it in the field, so a caller that
	 * gets a non-null instance here gets one that has already been initialised.
	 */
	public static EventManager getInstance2() {
		if (instance == null) {
			EventManager created = new EventManager();
			created.init();
			instance = created;
		}
		return instance;
	}

	// 活动详情url, eventauth 为公开与好友两个隐私级别
	private String buildEventUrl(String eventcode) {
		// eventauth is a quoted, comma-separated pair of the public and friends privacy names, so
		// if those names were A and B the query would end eventauth='A','B'.
		return "http://www.eventsite.example/fpath.html?mobid=" + getPrefString("", "")
				+ "&eventid=" + eventcode + "&eventauth='"
				+ SocialManager.getInstance().privacyName(SocialManager.Privacy.PUB) + "','"
				+ SocialManager.getInstance().privacyName(SocialManager.Privacy.FRI) + "'";
	}

	public void loadEventDetail(String eventCode, List commentList,
			LinearLayout commentDisplay, RatingBar starRating,
			ImageView iconImg, TextView zBox, TextView adrBox, TextView titleBox,
			ImageLoader imageLoader) {
		TaskManager.getInstance().fetchString(buildEventUrl(eventCode),
				new EventResponseHandler(this, commentList, commentDisplay,
						imageLoader, iconImg, adrBox, zBox, starRating,
						titleBox));
	}

	public void openEventComments(Context context, String eventId,
			String eventTitle, String eventAddress, String latStr,
			String lngStr, String latBStr, String lngBStr) {
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();

		bundle.putString("", "snscomm");
		bundle.putString("eventid", eventId);
		bundle.putString("eventtitle", eventTitle);
		bundle.putString("eventpara", eventAddress);

		bundle.putString("sharelat", latStr);
		bundle.putString("sharelng", lngStr);
		bundle.putString("shareblat", latBStr);
		bundle.putString("shareblng", lngBStr);

		mIntent.putExtras(bundle);

		// The comment activity is started for a result, which requires context to be an Activity;
		// any other Context fails the cast with a ClassCastException, while the login path needs
		// only a plain Context.
		if (AppUtils.getInstance().hasAcceptedTerms()) {
			mIntent.setClass(context, SNSCommentActivity.class);
			((Activity) context).startActivityForResult(mIntent, 0);
		} else {
			mIntent.setClass(context, LoginActivity.class);
			context.startActivity(mIntent);
		}
	}
}
