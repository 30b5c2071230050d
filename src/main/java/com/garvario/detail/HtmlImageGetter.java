package com.garvario.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.garvario.model.RecyclingBitmapDrawable;
import com.garvario.util.GarvarioApp;

/** Html.ImageGetter that resolves <img> tags to the in-memory bitmap cache. */
class HtmlImageGetter implements Html.ImageGetter {
	final PerformanceInfoActivity activity;
	HtmlImageGetter(PerformanceInfoActivity a){ this.activity = a; }
	/**
	 * Looks up the src value in activity.imageCache; any failure returns null.
	 */
	@Override
	public Drawable getDrawable(String source) {
		// This is used for the 'img' tag. the 'source' is the value of 'src' attribute.
		Drawable d = null;
		try
		{
                        Bitmap bitmap = activity.imageCache.getBitmap(source);
                        d = new RecyclingBitmapDrawable(activity.getResources(), bitmap);
                        // Screen width wide, from the origin to a third of
                        // screen height; at 720×1280 that is (0, 0, 720, 426).
                        d.setBounds(0, 0, GarvarioApp.screenWidth, GarvarioApp.screenHeight/3);
		}
		catch (Exception ex) { }
		return d;
	}
}
