/*
 * Hosts three history tabs (life, groupon and ticket), each backed by its own child activity
 * started through an intent, with a row of top radio buttons that mirrors the tabs. Checking a
 * radio switches the tab by its tag. The tab change then stores the chosen type under "hisType"
 * and checks the matching radio, so the last tab comes back on the next launch. Every touch passes
 * through a GestureDetector, whose fling handler can step between tabs when the "iscloseflip"
 * preference is set and the screen was opened with type "main".
 */
package com.tools.garvario;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.garvario.base.BaseTabActivity;
import com.garvario.util.AnimationTabHost;
import com.garvario.util.AppUtils;

public class HistroyActivity extends BaseTabActivity implements CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {
	private final String tag = "HistroyActivity";
	private Intent lifeIntent;
	private Intent grouponIntent;
	private Intent ticketIntent;
	private AnimationTabHost tabHost;
	GestureDetector gestureDetector;
	/**
	 * Holds the tag number set by onTabChanged, which is 3 for the ticket tab although its index
	 * is 2; the fling handler writes tab indexes here.
	 */
	private int currentTab = 0;
	private RadioGroup mainRadioGroup;
	private RadioButton lifeRadio;
	private RadioButton grouponRadio;
	private RadioButton ticketRadio;
	/**
	 * Last stored tab type, one of life, groupon or ticket; any other value skips the initial
	 * radio check below.
	 */
	private String tabType = "";
	/**
	 * Only "main" keeps the radio group visible and allows fling switching.
	 */
	private String sourceType="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity1);
		initTabHost();
		tabType = getSetting("hisType","life");
		sourceType=getSettingString(getIntent().getExtras().getString("type"));
		if(!sourceType.equals("main"))
		{
			mainRadioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
			mainRadioGroup.setVisibility(View.GONE);
		}
		lifeIntent = new Intent(this, HistroyLifeActivity.class);
		grouponIntent = new Intent(this, HistroyGrouponActivity.class);
		ticketIntent = new Intent(this, HistroyTicketActivity.class);
		lifeRadio = (RadioButton) findViewById(R.id.top_radio_button0);
		grouponRadio = (RadioButton) findViewById(R.id.top_radio_button1);
		ticketRadio = (RadioButton) findViewById(R.id.top_radio_button2);
		// Needs the three radio fields assigned just above, and addTabs in turn needs the three
		// intents built before it.
		initRadioButtons();
		addTabs();
		// Checking a radio fires onCheckedChanged, which selects the tab by tag; this runs after
		// addTabs so the tag already exists.
		if(tabType.equals("ticket"))
		{
			ticketRadio.setTextColor(Color.WHITE);
			ticketRadio.setChecked(true);
			((RadioButton) findViewById(R.id.top_radio_button2)).setChecked(true);
		}else if(tabType.equals("life")){
			lifeRadio.setTextColor(Color.WHITE);
			lifeRadio.setChecked(true);
			((RadioButton) findViewById(R.id.top_radio_button0)).setChecked(true);
		}else if(tabType.equals("groupon")){
			grouponRadio.setTextColor(Color.WHITE);
			grouponRadio.setChecked(true);
			((RadioButton) findViewById(R.id.top_radio_button1)).setChecked(true);
		}
	}
	/**
	 * 初始化TAB
	 */
	private void initTabHost() {
		tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);
		gestureDetector = new GestureDetector(new FlingListener());
		new HistoryTouchForwarder(this);
	}
	/**
	 * 初始化RadioButton
	 */
	private void initRadioButtons() {
		lifeRadio.setText("生活周边");
		grouponRadio.setText("团购");
		ticketRadio.setText("门票");

		((RadioButton) findViewById(R.id.top_radio_button0))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.top_radio_button1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.top_radio_button2))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking events are ignored, so only the newly checked button recolours the row and
		// switches the tab.
		if (isChecked) {
			resetRadioColors();
			switch (buttonView.getId()) {
			case R.id.top_radio_button0:
				lifeRadio.setTextColor(Color.WHITE);
				tabHost.setCurrentTabByTag("0");
				break;
			case R.id.top_radio_button1:
				grouponRadio.setTextColor(Color.WHITE);
				tabHost.setCurrentTabByTag("1");
				break;
			case R.id.top_radio_button2:
				ticketRadio.setTextColor(Color.WHITE);
				// The ticket tab is registered under tag "3", not "2", matching addTabs and case 3
				// in onTabChanged.
				tabHost.setCurrentTabByTag("3");
				break;
			default:
				break;
			}
		}
	}

	private void resetRadioColors() {
		lifeRadio.setTextColor(Color.GRAY);
		grouponRadio.setTextColor(Color.GRAY);
		ticketRadio.setTextColor(Color.GRAY);
	}

	private void addTabs() {
		// Reassigns the field from the activity's own TabHost; the tags added here are the keys
		// used by onCheckedChanged and onTabChanged.
		tabHost = (AnimationTabHost) getTabHost();
		tabHost.addTab(createTabSpec("0", R.string.main_movie,
				R.drawable.tab_icon_life, lifeIntent));
		tabHost.addTab(createTabSpec("1", R.string.main_per,
				R.drawable.tab_icon_hd, grouponIntent)); 
		tabHost.addTab(createTabSpec("3", R.string.main_lex,
				R.drawable.tab_icon_train, ticketIntent));
	}

	private TabHost.TabSpec createTabSpec(String tag, int label, int iconId,
			Intent content) {
		return tabHost.newTabSpec(tag)
				.setIndicator(getString(label), getResources().getDrawable(iconId))
				.setContent(content);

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
	private class FlingListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// Animation follows the same preference that gates all fling handling below.
			tabHost.setAnimated(AppUtils.getInstance().getPrefBoolean("iscloseflip",false));
			boolean ret = false;
			if(AppUtils.getInstance().getPrefBoolean("iscloseflip",false)  && sourceType.equals("main"))
			{
				ret = super.onFling(e1, e2, velocityX, velocityY);
				// 获得X轴偏移量
				float xdistance = Math.abs(e1.getX() - e2.getX());
				// 获得Y轴偏移量
				float ydistance = Math.abs(e1.getY() - e2.getY());
				// 获得横向的速度
				float xVelocity = Math.abs(velocityX);
				// 获得纵向的速度
				float yVelocity = Math.abs(velocityY);
				// Very long moves on either axis do nothing; a 450-pixel drag is ignored however
				// fast it is.
				if (xdistance > 400 || ydistance > 400) {
					// 如果瞬间滑动的位移大于400，那么直接返回，不做切屏处理
					return ret;
				}
				// 以下是有效滑动的处理
				if (yVelocity > 200 && ydistance > 120) {
					// 纵向滑动不做处理
					try {
						e1.getY();
						e2.getY();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (xVelocity > 200 && xdistance > 120) {
					// 如果X轴的速度大于200并且X轴的位移大于120，那么就要看一下位移的方向
					try {
						// Example: start x 500 and end x 300 give xdistance 200, a leftward fling;
						// from index 2 this gives 3, which equals the tab count of 3 and wraps to
						// 0.
						if (e1.getX() > e2.getX()) {
							// 向左滑动，切换到下一个标签
							currentTab = tabHost.getCurrentTab() + 1;
							if(currentTab>=tabHost.getTabCount()){
								currentTab = 0;
							}
						} else {
							// Rightward fling: a zero currentTab finishes the activity; otherwise
							// the previous index is taken, and a result below 0 wraps to the last
							// tab.
							if(currentTab!=0){
								currentTab = tabHost.getCurrentTab() - 1;
							}else{
								finish();
							}
							if(currentTab<0){
								currentTab = tabHost.getTabCount()-1;
							}
						}
						tabHost.setCurrentTab(currentTab);
						// Returning true makes dispatchTouchEvent turn this event into a cancel.
						return true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return ret;
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 让GestureDetector响应触碰事件
		if (gestureDetector.onTouchEvent(event)) {
			// A consumed fling becomes ACTION_CANCEL, so child views abort any press or click in
			// progress while the tab switches.
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	public void onTabChanged(String tabId) {
		// Tags are numeric strings, so the tag is parsed as a number, giving 3 for the ticket tab.
		currentTab = AppUtils.getInstance().toInt((Object) tabId);
		switch(AppUtils.getInstance().toInt((Object) tabId))
		{
		case 0:
			putSetting("hisType","life");	
			// setChecked on an already checked radio fires no listener, so this call and
			// onCheckedChanged do not call each other in a loop.
			lifeRadio.setChecked(true);
			break;
		case 1:
			putSetting("hisType","groupon");	
			grouponRadio.setChecked(true);
			break;
		case 3:
			putSetting("hisType","ticket");	
			ticketRadio.setChecked(true);
			break;
		default:
			break;
		}
		
	}
}
