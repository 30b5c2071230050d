/*
 * Hosts three tabs, each an HDTabActivity given its index in a "tab" extra, under a row of three
 * radio buttons that stay in step with the selected tab both ways. Checking a radio selects the
 * tab with the same tag, and any tab change checks the matching radio. When the "iscloseflip"
 * preference is true, a horizontal fling steps to the next or previous tab, and a left-to-right
 * fling on stored index zero closes the screen. The "type" extra picks which radio is checked at
 * start.
 */
package com.garvario.detail;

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

/**
 * 活动
 * 
 */
public class HDActivity extends BaseTabActivity implements CompoundButton.OnCheckedChangeListener,TabHost.OnTabChangeListener{
    /**
     * Last tab index set by onTabChanged or by a fling; the fling handler reads it to decide
     * whether a left-to-right swipe closes the activity.
     */
    private int currentTab = 0;
	private AnimationTabHost tabHost;
	private RadioButton movieRadio;
	private RadioButton lexRadio;
	private RadioButton  personRadio;
	GestureDetector gestureDetector;
	private Intent movieIntent;
	private Intent lexIntent;
	private Intent personIntent;
	private final String TAG = "HDActivity";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Listeners and tabs must exist before the setChecked calls below, because checking a
		// radio is what selects tag "0" or "1" through onCheckedChanged. The launching intent must
		// carry extras, as getExtras() is used without a check.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity1);
		initTabHost();
		movieRadio = (RadioButton) findViewById(R.id.top_radio_button0);
		personRadio = (RadioButton) findViewById(R.id.top_radio_button1);
		lexRadio = (RadioButton) findViewById(R.id.top_radio_button2);
		String citytype = AppUtils.getInstance().toText(getIntent().getExtras().getString("type"));
		bindRadioListeners();
		setupTabs();
		if(citytype.equals("演唱会")){
			personRadio.setTextColor(Color.WHITE);
			personRadio.setChecked(true);
			((RadioButton) findViewById(R.id.top_radio_button1)).setChecked(true);
		}else{
			movieRadio.setTextColor(Color.WHITE);
			movieRadio.setChecked(true);
			((RadioButton) findViewById(R.id.top_radio_button0)).setChecked(true);
		}
		
	}
	private void initTabHost(){
		tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(this);
		gestureDetector = new GestureDetector(new FlingListener());
		new ActivityInitializer(this);
	}

	/**
	 * Example with three tabs and index 2 shown: a swipe from x=500 to x=300 at 800 px/s gives
	 * xDistance 200, which is above 120 and below 400, so the index becomes 3 and wraps to 0.
	 */
	private class FlingListener extends GestureDetector.SimpleOnGestureListener {  
		@Override
		public  boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
			boolean result = false;
			// Animation and fling handling follow the same preference, read again on every fling;
			// when it is false the method returns false and no tab changes.
			tabHost.setAnimated(AppUtils.getInstance().getPrefBoolean("iscloseflip", false));
			if(AppUtils.getInstance().getPrefBoolean("iscloseflip", false)){
				result = super.onFling(e1, e2, velocityX, velocityY);
				float xDistance = Math.abs(e1.getX() - e2.getX());   
				float yDistance = Math.abs(e1.getY() - e2.getY());  
				velocityX = Math.abs(velocityX);
				velocityY = Math.abs(velocityY);
				if(xDistance > 400 || yDistance > 400){   
					return result; 
				}
				// A fast, long vertical movement wins and changes no tab; the horizontal test runs
				// only when this one fails.
				if(velocityY > 200 && yDistance > 120){ // Y方向速度过大   
					try {
						float Ye1 = e1.getY();
						float Ye2 = e2.getY();
					} catch (Exception e) {   
						e.printStackTrace();   
					}   
				}else{   
					if(velocityX > 200 && xDistance > 120){   
						try {
							float Xe1 = e1.getX();
							float Xe2 = e2.getX();
							// Right-to-left advances and wraps past the last tab to 0;
							// left-to-right goes back one tab, but on stored index zero it
							// finishes the activity instead.
							if(Xe1 > Xe2){ //参数1起始点，参数2终点	
								currentTab = tabHost.getCurrentTab() + 1 ;  
								if (currentTab >= tabHost.getTabCount()) {
									currentTab = 0;
								}

							}else if (currentTab == 0) {
								// Tests the stored index rather than getCurrentTab(), so it relies
								// on onTabChanged keeping currentTab up to date.
								finish();
							}else{
								currentTab = tabHost.getCurrentTab() - 1;
								if (currentTab < 0) {
									currentTab = tabHost.getTabCount() - 1;
								}
							}

							tabHost.setCurrentTab(currentTab);
							return true;
						} catch (Exception e) {   
							e.printStackTrace();   
						}   
					}   
				}   

			}
			return result;

		}   
	}  
	private void bindRadioListeners() {
		((RadioButton) findViewById(R.id.top_radio_button0))
		.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.top_radio_button1))
		.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.top_radio_button2))
		.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also calls here; only the newly checked button acts, graying all three labels
		// and then whitening its own.
		if(isChecked){
			resetRadioColors();
			switch (buttonView.getId()) {
			case R.id.top_radio_button0:
				movieRadio.setTextColor(Color.WHITE);
				tabHost.setCurrentTabByTag("0");
				break;
			case R.id.top_radio_button1:
				personRadio.setTextColor(Color.WHITE);
				tabHost.setCurrentTabByTag("1");
				break;
			case R.id.top_radio_button2:
				lexRadio.setTextColor(Color.WHITE);
				tabHost.setCurrentTabByTag("2");
				break;
			default:
				break;
			}
			
		}
	}

	private void resetRadioColors() {
		movieRadio.setTextColor(Color.GRAY);
		personRadio.setTextColor(Color.GRAY);
		lexRadio.setTextColor(Color.GRAY);
	}

	private void setupTabs() {
		movieIntent = new Intent(this, HDTabActivity.class).putExtra("tab", 0);
		personIntent = new Intent(this, HDTabActivity.class).putExtra("tab", 1);
		lexIntent = new Intent(this, HDTabActivity.class).putExtra("tab", 2);
		this.tabHost = (AnimationTabHost) getTabHost();
		// Tag strings double as indices, parsed by onTabChanged and matched by onCheckedChanged.
		tabHost.addTab(createTabSpec("0", R.string.main_movie, R.drawable.tab_icon_life, movieIntent));
		tabHost.addTab(createTabSpec("1", R.string.main_per, R.drawable.tab_icon_hd, personIntent));
		tabHost.addTab(createTabSpec("2", R.string.main_lex, R.drawable.tab_icon_train, lexIntent));
	}

	private TabHost.TabSpec createTabSpec(String tag, int tabTitle, int tabIcon, Intent content){
		return tabHost
		.newTabSpec(tag)
		.setIndicator(getString(tabTitle), getResources().getDrawable(tabIcon))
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
	
	 @Override  
     public  boolean dispatchTouchEvent(MotionEvent ev) {  
         // Once the detector handles a gesture, the event becomes ACTION_CANCEL before normal
         // dispatch, so child views drop the pending press instead of treating the swipe as a tap.
         if (gestureDetector.onTouchEvent(ev)) {  
             // 手势被识别时取消该事件，避免子视图继续处理  
             ev.setAction(MotionEvent.ACTION_CANCEL);  
         }  
         return super.dispatchTouchEvent(ev);  
     }
	 
     @Override
    public void onTabChanged(String tabId) {
         // Tags are the indices set in setupTabs; a tag outside 0 to 2 checks no radio.
         currentTab = AppUtils.getInstance().toInt(tabId);
    	 switch(AppUtils.getInstance().toInt(tabId)) {
    	    case 0:
    	    	movieRadio.setChecked(true);
    	        break;
    	    case 1:
    	    	personRadio.setChecked(true);
    	        break;
    	    case 2:
    	    	lexRadio.setChecked(true);
    	        break;
    	 }
		
	}
}
