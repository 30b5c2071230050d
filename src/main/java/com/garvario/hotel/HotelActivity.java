/*
 * Hosts two tabs, hotel search and nearby search, kept in step with two radio buttons at the top.
 * Checking a button selects the tab with the matching tag, and a tab change checks the matching
 * button. When the "iscloseflip" preference is on, horizontal flings caught in dispatchTouchEvent
 * move to the next or previous tab. A rightward fling on the first tab closes the screen instead.
 * currentTab holds the index last set by a tab change or a fling.
 */
package com.garvario.hotel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.garvario.base.BaseTabActivity;
import com.garvario.util.AnimationTabHost;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

public class HotelActivity extends BaseTabActivity
implements RadioButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {
	private final String tag = "HotelActivity";
	private AnimationTabHost tabHost;
	RadioButton personTabButton;
	RadioButton movieTabButton;
	private Intent hotelSearchIntent;
	private Intent nearSearchIntent;
	GestureDetector gestureDetector;
	private int currentTab = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2);
		initTabHost();
		this.hotelSearchIntent = new Intent(this, HotelSrhActivity.class);
		this.nearSearchIntent = new Intent(this, HotelNearSrhActivity.class);
		this.movieTabButton = ((RadioButton) findViewById(R.id.top_radio_button0));
		this.personTabButton = ((RadioButton) findViewById(R.id.top_radio_button1));
		// Listeners are bound only after both button fields are assigned, because onCheckedChanged
		// writes to those fields.
		bindTabButtons();
		// Tabs are added last because their content uses the two intents created above.
		setupTabs();
	}

	private void initTabHost() {
		this.tabHost = ((AnimationTabHost) findViewById(16908306));
		this.tabHost.setOnTabChangedListener(this);
		// dispatchTouchEvent uses this detector on every touch, so it must exist before the first
		// event arrives.
		this.gestureDetector = new GestureDetector(new SwipeGestureListener());
		new HotelTouchListener(this);
	}

	private void bindTabButtons() {
		((RadioButton) findViewById(R.id.top_radio_button0))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.top_radio_button1))
				.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton button,
			boolean isChecked) {
		// Unchecking a button also fires this listener, so only the newly checked button acts and
		// each switch runs once.
		if (isChecked) {
			resetTabButtonColors();
			switch (button.getId()) {
			case R.id.top_radio_button0:
				this.movieTabButton.setTextColor(Color.WHITE);
				// The tags "0" and "1" must match the tags given to createTabSpec in setupTabs.
				this.tabHost.setCurrentTabByTag("0");
				break;
			case R.id.top_radio_button1:
				this.personTabButton.setTextColor(Color.WHITE);
				this.tabHost.setCurrentTabByTag("1");
				break;
			}
		}
	}

	private void resetTabButtonColors() {
		this.movieTabButton.setTextColor(Color.GRAY);
		this.personTabButton.setTextColor(Color.GRAY);
	}

	private void setupTabs() {
		// Later tab specs are built from this field, so it is set before createTabSpec is called.
		this.tabHost = ((AnimationTabHost) getTabHost());
		TabHost host = this.tabHost;
		host.addTab(createTabSpec("0", R.string.main_movie,
				R.drawable.tab_icon_life, this.hotelSearchIntent));
		host.addTab(createTabSpec("1", R.string.main_per,
				R.drawable.tab_icon_hd, this.nearSearchIntent));
	}

	/**
	 * The tag also becomes the tab id that onTabChanged parses as an integer, so tags must be
	 * numeric.
	 */
	private TabHost.TabSpec createTabSpec(String tag, int labelRes,
			int iconRes, Intent content) {
		return this.tabHost
				.newTabSpec(tag)
				.setIndicator(getString(labelRes),
						getResources().getDrawable(iconRes))
				.setContent(content);
	}

	public void onResume() {
		super.onResume();
	}

	public void onStart() {
		super.onStart();
	}

	public void onRestart() {
		super.onRestart();
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// a handled fling is passed on as a cancel so child views drop it
		if (this.gestureDetector.onTouchEvent(event)) {
			event.setAction(3);
		}
		// The event still reaches super, and through it the child views, even after being turned
		// into a cancel.
		return super.dispatchTouchEvent(event);
	}

	public void onTabChanged(String tabId) {
		// The tag parses to the tab index ("1" becomes 1) because the tabs were added in tag
		// order.
		currentTab=AppUtils.getInstance().toInt((Object) tabId);
		switch (AppUtils.getInstance().toInt((Object) tabId)) {
		case 0:
			// Checking the button runs onCheckedChanged, which recolors both buttons to show the
			// current tab.
			this.movieTabButton.setChecked(true);
			break;
		case 1:
			this.personTabButton.setChecked(true);
			break;
		}
	}

	private class SwipeGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		private SwipeGestureListener() {
		}

		public boolean onFling(MotionEvent downEvent,
				MotionEvent upEvent, float velocityX,
				float velocityY) {
			boolean handled = false;
			// Animation is switched on or off by the same preference that gates tab swiping below.
			tabHost.setAnimated(AppUtils.getInstance().getPrefBoolean("iscloseflip",false));// 开启动画切换
			if (AppUtils.getInstance().getPrefBoolean("iscloseflip",false)) {
				handled = super.onFling(downEvent, upEvent,
						velocityX, velocityY);
				try {
					float dx = Math.abs(downEvent.getX()
							- upEvent.getX());
					float dy = Math.abs(downEvent.getY()
							- upEvent.getY());
					float absVelocityX = Math.abs(velocityX);
					float absVelocityY = Math.abs(velocityY);
					// Both displacements must be at most 400 and the horizontal speed above 200,
					// and dx must also exceed 120. For example, dx 250, dy 50 and speed 600 switch
					// tabs, while dx 100 changes nothing and returns super's result.
					if ((dx <= 400.0F) && (dy <= 400.0F) && (absVelocityX > 200.0F)) {
						if (dx <= 120.0F) {
						}
						else
						{
							if(downEvent.getX()>upEvent.getX())
							{
								// Moving left advances one tab and wraps, so from index 1 of 2
								// tabs the next index, 2, becomes 0.
								currentTab=tabHost.getCurrentTab()+1;
								
								if(currentTab>=tabHost.getTabCount())
								{
									currentTab=0;
								}
							}
							else
							{
								// This test reads the stored currentTab rather than the host's
								// current tab. A rightward fling there finishes the activity, and
								// setCurrentTab below still runs with 0.
								if(currentTab==0)
								{
									finish();
								}
								else
								{
									currentTab=tabHost.getCurrentTab()-1;
									if(currentTab<0)
									{
										currentTab=tabHost.getTabCount()-1;
									}
								}
								
							}
							
							tabHost.setCurrentTab(currentTab);
							// Returning true makes dispatchTouchEvent turn the event into a
							// cancel.
							handled=true;
						}
				    }
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			return handled;
		}
	}


}
