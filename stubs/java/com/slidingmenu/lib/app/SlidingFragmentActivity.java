/*
 * Stand-in for com.slidingmenu.lib.app.SlidingFragmentActivity (jfeinstein10's SlidingMenu; not
 * served by any registry): a support-v4 FragmentActivity whose window holds a SlidingMenu.
 * setContentView puts the content above, and the behind view is attached to the window at once,
 * so fragments can be put in its containers.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResId) {
		slidingMenu.getMenu().removeAllViews();
		getLayoutInflater().inflate(layoutResId, slidingMenu.getMenu(), true);
	}

	@Override
	public void setContentView(int layoutResId) {
		slidingMenu.getContent().removeAllViews();
		getLayoutInflater().inflate(layoutResId, slidingMenu.getContent(), true);
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.getContent().removeAllViews();
		slidingMenu.getContent().addView(view, params);
	}
}
