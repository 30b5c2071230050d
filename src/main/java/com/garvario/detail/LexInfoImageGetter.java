package com.garvario.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.garvario.model.RecyclingBitmapDrawable;
import com.garvario.util.GarvarioApp;

class LexInfoImageGetter implements Html.ImageGetter {
	final LexInfoActivity activity;

	LexInfoImageGetter( final LexInfoActivity paramlexInfoAct) {
		this.activity = paramlexInfoAct;
	}

	/**
	 * The source string is used as a key into the activity's local store. Any exception returns
	 * null. Bounds run from the top, over the screen width, to a third of the screen height.
	 */
	public Drawable getDrawable(String source) {
		RecyclingBitmapDrawable recyclingBitmapDrawable = null;
		try {
			final Bitmap bitmap = this.activity.diskImageCache
					.getBitmap(source);
			recyclingBitmapDrawable = new RecyclingBitmapDrawable(this.activity
					.getResources(), bitmap);
			recyclingBitmapDrawable.setBounds(0, 0, GarvarioApp.screenWidth,
					GarvarioApp.screenHeight / 3);
		} catch (Exception exception) {
		}
		return recyclingBitmapDrawable;
	}
}
