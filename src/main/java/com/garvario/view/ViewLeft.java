package com.garvario.view;

import android.content.Context;

/**
 * The category tab's choice list: the same one-column list as ViewRight, with the same
 * OnSelectListener.
 */
public class ViewLeft extends ViewRight {

	public ViewLeft(Context context) {
		super(context);
	}
}
