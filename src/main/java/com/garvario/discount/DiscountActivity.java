/*
 * Hosts two tabs, a deals list opened with the incoming search word and a deals history, switched
 * by two radio buttons, by the tab host itself, or by a horizontal fling. The radio buttons and
 * onTabChanged keep each other in step: checking a button selects the tab tagged "0" or "1", and a
 * tab change checks the matching button and resets the title. Every touch passes first through the
 * gesture detector in dispatchTouchEvent, so a fling it handles reaches the views below as a
 * cancel.
 */
package com.garvario.discount;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvario.base.BaseTabActivity;
import com.garvario.life.LifeSearchActivity;
import com.garvario.util.AnimationTabHost;
import com.garvario.util.AppUtils;
import com.tools.garvario.HistroyGrouponActivity;
import com.tools.garvario.R;

public class DiscountActivity extends BaseTabActivity implements CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {

	private final String TAG = "DiscountActivity";
	private AnimationTabHost tabHost;
	private Intent grouponIntent;
	// content of the second tab: the groupon history
	private Intent personalIntent;
	private TextView titleView;
	private ImageView searchButton;
	private RadioButton tabRadio0, tabRadio1;
	private String cityName;
	private String searchWord = "";
	/**
	 * Index of the shown tab, set by onTabChanged and by a fling; a rightward fling while it is 0
	 * closes the activity.
	 */
	private int currentTabIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity3);
		initViews();
		Bundle bundle = new Bundle();
		grouponIntent = new Intent(this, GrouponActivity.class);
		// getIntent().getExtras() must not be null here; the word returned by getSettingString is
		// forwarded to the first tab along with a fixed shop name.
		searchWord = getSettingString(getIntent().getExtras().getString("searchwd"));
		bundle.putString("searchwd", searchWord);
		bundle.putString("shopname", "filter");
		grouponIntent.putExtras(bundle);
		personalIntent = new Intent(this, HistroyGrouponActivity.class);
		// Buttons are bound before the tabs are added, because the tab-change listener registered
		// in initViews reads tabRadio0 and tabRadio1.
		bindRadioButtons();
		setupTabs();
	}

	private void initViews() {
		// Looked up here so the change listener can be set; setupTabs assigns it again from
		// getTabHost().
		tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		titleView = (TextView) findViewById(R.id.tv_title);
		searchButton = (ImageView) findViewById(R.id.bt_title_actionhome);
		searchButton.setImageResource(R.drawable.icon_search);
		// City preference with a fixed default; the title starts as the city plus a fixed suffix,
		// while onTabChanged later shows the city alone.
		cityName = AppUtils.getInstance().getPrefString("city", "\u5e7f\u5dde");
		titleView.setText(cityName + "\u56e2\u8d2d");
		searchButton.setOnClickListener(this);
		tabHost.setOnTabChangedListener(this);

		FlingListener listener = new FlingListener();
		gestureDetector = new GestureDetector(listener);
		// created only for what its constructor does with this activity
		new DiscountTouchListener(this);

	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		// Opens search with suggtype "groupon"; an OK result with request code 0 then closes this
		// activity in onActivityResult.
		case R.id.bt_title_actionhome: {
			bundle = new Bundle();
			bundle.putString("suggtype", "groupon");
			startForResultWithBundle(LifeSearchActivity.class, bundle);
			break;
		}
		}
	}

	private void bindRadioButtons() {
		(tabRadio0 = (RadioButton) findViewById(R.id.top_radio_button0)).setOnCheckedChangeListener(this);
		(tabRadio1 = (RadioButton) findViewById(R.id.top_radio_button1)).setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so each switch is handled once, by the newly checked
		// button: both go gray, that one turns white and the tab with the matching tag is shown.
		if (isChecked) {
			resetRadioColors();
			switch (buttonView.getId()) {
			case R.id.top_radio_button0: {
				tabRadio0.setTextColor(Color.WHITE);
				tabHost.setCurrentTabByTag("0");
				break;
			}

			case R.id.top_radio_button1: {
				tabRadio1.setTextColor(Color.WHITE);
				tabHost.setCurrentTabByTag("1");
				break;
			}
			}
		}
	}

	private void resetRadioColors() {
		tabRadio0.setTextColor(Color.GRAY);
		tabRadio1.setTextColor(Color.GRAY);
	}

	private void setupTabs() {
		tabHost = (AnimationTabHost) getTabHost();
		TabHost host = tabHost;
		// Tags "0" and "1" must match those in onCheckedChanged and the integers parsed in
		// onTabChanged.
		host.addTab(createTabSpec("0", R.string.main_movie, R.drawable.tab_icon_life, grouponIntent));
		host.addTab(createTabSpec("1", R.string.main_per, R.drawable.tab_icon_hd, personalIntent));
	}

	private TabHost.TabSpec createTabSpec(String tag, int labelResId, int iconResId, Intent target) {
		return tabHost.newTabSpec(tag).setIndicator(getString(labelResId), getResources().getDrawable(iconResId)).setContent(target);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A fling the detector handles is passed on as ACTION_CANCEL, so the tab content does not
		// also act on it as a tap or scroll.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	GestureDetector gestureDetector;

	@Override
	public void onTabChanged(String tabId) {

		// The tag is parsed as an integer, e.g. "1" gives 1 and checks tabRadio1; any other value
		// leaves the buttons and title as they are.
		currentTabIndex = AppUtils.getInstance().toInt((Object) tabId);
		switch (AppUtils.getInstance().toInt((Object) tabId)) {
		case 0:
			tabRadio0.setChecked(true);
			titleView.setText(cityName);
			break;
		case 1:
			tabRadio1.setChecked(true);
			titleView.setText(cityName);
			break;

		default:
			break;
		}
	}

	private class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings are acted on only when the "iscloseflip" preference is true; otherwise false
			// is returned and the touch passes on unchanged.
			tabHost.setAnimated(AppUtils.getInstance().getPrefBoolean("iscloseflip", false));
			boolean temp = false;

			if (AppUtils.getInstance().getPrefBoolean("iscloseflip", false)) {

				temp = super.onFling(e1, e2, velocityX, velocityY);
				float x = Math.abs(e1.getX() - e2.getX());
				float y = Math.abs(e1.getY() - e2.getY());
				float Vx = Math.abs(velocityX);
				float Vy = Math.abs(velocityY);
				try {
					// Travel over 400 px on either axis does nothing. Example: from x 500 to 260
					// at velocityX -800 with 30 px of vertical travel gives x 240, so the
					// horizontal branch runs and, moving left, advances a tab.
					if (x > 400 || y > 400) {

					} else if (Vy > 200 && y > 120) {
						// vertical flings switch nothing
						if (e1.getY() > e2.getY()) {

						} else {

						}
					} else if (Vx > 200 && x > 120) {
						if (e1.getX() > e2.getX()) {
							currentTabIndex = tabHost.getCurrentTab() + 1;
							// Moving past the last tab wraps to the first, e.g. from tab 1 of 2
							// the index 2 becomes 0.
							if (currentTabIndex >= tabHost.getTabCount()) {
								currentTabIndex = 0;
							}
						} else {
							// A rightward fling on the first tab finishes the activity;
							// setCurrentTab(0) below still runs before returning.
							if (currentTabIndex == 0) {
								finish();
							} else {
								currentTabIndex = tabHost.getCurrentTab() - 1;
								if (currentTabIndex < 0) {
									currentTabIndex = tabHost.getTabCount() - 1;
								}
							}
						}
						tabHost.setCurrentTab(currentTabIndex);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return temp;
		}

	}

}
