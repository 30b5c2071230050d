/*
 * Every drawable change goes through setImageDrawable, which marks the new drawable shown before
 * marking the old one no longer shown. Detaching from the window routes through the same path with
 * null. A LayerDrawable is walked layer by layer, so a RecyclingBitmapDrawable inside a fade
 * transition is marked too.
 */
package com.garvario.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garvario.model.RecyclingBitmapDrawable;

/**
 * An ImageView that tells a RecyclingBitmapDrawable when it starts and stops being shown, so the
 * drawable can free its bitmap once no view shows it.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing through setImageDrawable rather than super drops the in-use mark of the
		// drawable this view held.
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		final Drawable previous = getDrawable();
		super.setImageDrawable(drawable);
		notifyDrawable(drawable, true);
		notifyDrawable(previous, false);
	}

	private static void notifyDrawable(Drawable drawable, boolean displayed) {
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setInUse(displayed);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layers = (LayerDrawable) drawable;
			for (int i = 0; i < layers.getNumberOfLayers(); i++) {
				notifyDrawable(layers.getDrawable(i), displayed);
			}
		}
	}
}
