package com.garvario.base;

import android.graphics.Color;
import android.widget.ListView;

/**
 * Gives the plain choice lists (city list, train filters) a transparent scroll cache, so they
 * keep their background while scrolling.
 */
public class ListStyler {

	public void apply(ListView listView) {
		listView.setCacheColorHint(Color.TRANSPARENT);
	}
}
