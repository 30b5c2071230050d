/*
 * Shows one deal in a screen with a single tab, whose content is `GrouponInfoActivity`. `onCreate`
 * runs its steps in order: it sets the action bar title from "shopname" and copies the launch
 * extras into fields with `loadExtras`. It then packs them into `intent` with `buildInfoIntent`,
 * and `setupTabs` adds the tab using that intent. `loadExtras` must follow the action bar lookup,
 * since it may hide the bar. When "hdbar" is "Y", the screen hides the action bar, enters with a
 * push-up animation and runs push-down in `onPause`.
 */
package com.garvario.discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.garvario.base.BaseTabActivity;
import com.garvario.util.AnimationTabHost;
import com.garvario.util.AppUtils;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.HistroyActivity;
import com.tools.garvario.R;

public class GrouponTabActivity extends BaseTabActivity {
	
	private final String tag = "GrouponTabActivity";
	
	private int index = 0;
	
	private AnimationTabHost tabHost;
	
	private ActionBar actionBar = null;
	
	/**
	 * Copies of the launch extras, set by `loadExtras` and read by `buildInfoIntent`.
	 */
	private String dealMobUrl; 
	private String gimgPath;
	private String title;
	private String tips;
	private String tuanDesc;
	private String value;
	private String price;
	private String endDate;
	private String subType;
	
	private String shopName;
	private String uid;
	private String quantitySold;
	private String discountPer;
	private String city;
	private String hdBar;
	private String rootName;
	private String smallImage;
	
	/**
	 * Content intent for the only tab; it must be built before `setupTabs` runs.
	 */
	private Intent intent;
	
	private RadioButton topRadioButton;
	
	GestureDetector gestureDetector;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.groupon_tab_activity);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		// Assumes the launching intent carries extras; the title is the shop name.
		actionBar.setTitle(getIntent().getExtras().getString("shopname"));
		
		// Both this action and `onClick` record the history type "groupon" before opening
		// `HistroyActivity`.
		actionBar.addAction(new HistoryActionListener());
		
		actionBar.setHomeAction(new BackAction());
		
		// Must come before `buildInfoIntent`, which reads the fields set here.
		loadExtras(); // load extra variable
		buildInfoIntent();
		
		topRadioButton = (RadioButton)findViewById(R.id.top_radio_button0);
		
		
		setupViews();
		setupTabs();
	}
	
	
	
	
	/**
	 * Key names here must match what GrouponInfoActivity reads. Every extra of the launching intent
	 * is forwarded first, so the deal's id, images, site and refund fields reach the detail tab.
	 */
	private void buildInfoIntent(){
		  Bundle extras = new Bundle();
		  // Explicit puts below overwrite same-named forwarded keys.
		  extras.putAll(getIntent().getExtras());
		  extras.putString("gimgpath", gimgPath);
		  extras.putString("title",    title);
		  extras.putString("tips",     tips);
		  extras.putString("tuandesc", tuanDesc);
		  extras.putString("enddate",  endDate);
		  extras.putString("price",    price);
		  extras.putString("value",    value);
		  extras.putString("dealmoburl", dealMobUrl);
		  extras.putString("shopname",   shopName);
		  extras.putString("quantitysold",  quantitySold);
		  extras.putString("discountper",    discountPer);
		  extras.putString("uid",            uid);
		  extras.putString("smallimage",     smallImage);
		  // `rootName` is derived from the city, so it replaces any "rootname" the caller sent.
		  extras.putString("rootname",       rootName);

		 intent = new Intent(this, GrouponInfoActivity.class);
		 intent.putExtras(extras);
		
	}
	
	 
		private void loadExtras(){
		  city       = getIntent().getExtras().getString("city");
		  gimgPath   = getIntent().getExtras().getString("gimgpath");
		  title      = getIntent().getExtras().getString("title");
		  tips       = getIntent().getExtras().getString("tips");
		  tuanDesc   = getIntent().getExtras().getString("tuandesc");
		  endDate    = getIntent().getExtras().getString("enddate");
		  price      = getIntent().getExtras().getString("price");
		  value      = getIntent().getExtras().getString("value");
		  dealMobUrl = getIntent().getExtras().getString("dealmoburl");
		  // `subType` is read here but not added to the info intent by name; it still reaches the
		  // tab via `putAll`.
		  subType    = getIntent().getExtras().getString("ssubtype");
		  shopName   = getIntent().getExtras().getString("shopname");
		  quantitySold = getIntent().getExtras().getString("quantitysold");
		  discountPer  = getIntent().getExtras().getString("discountper");
		  uid          = getIntent().getExtras().getString("uid");
		  smallImage   = getIntent().getExtras().getString("smallimage");
		  // Read through `getSettingString`, which converts with `toText`, rather than used as the
		  // raw extra; the `equals` checks here and in `onPause` use the result.
		  hdBar    = getSettingString(getIntent().getExtras().getString("hdbar"));
		  // Built from the city extra, so city "X" gives "rt_grouponX"; a missing city is
		  // concatenated as "null".
		  rootName = "rt_groupon"+city;
		  
		  if (hdBar.equals("Y")) {
			  this.runTransition(R.anim.push_up_in, R.anim.push_up_out);
			  actionBar.setVisibility(View.GONE);
		  }
		  // Reassigned in `setupTabs` from `getTabHost`.
		  this.tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		  
		  new GrouponTabTouchListener(this);
		}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Plays the reverse of the push-up entry used when "hdbar" is "Y".
		if (hdBar.equals("Y")) {
			this.runTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
		
	}
	
	private void setupViews(){

	}
	
	private void setupTabs(){
		// The tab host is fetched again here before the tab is added.
		tabHost = (AnimationTabHost) getTabHost();
		
		// The single tab uses tag "0" and shows the info activity.
		TabHost.TabSpec tabSpec = createTabSpec("0",R.string.tab_movie_info, R.drawable.tab_icon_life, intent);
		tabHost.addTab(tabSpec);
		
	}
	
	private TabHost.TabSpec createTabSpec(String tag, int name, int icon, Intent intent){
		// Label and icon come from resources; the content is the activity launched by the given
		// intent.
		return tabHost.newTabSpec(tag).setIndicator(getString(name),
				getResources().getDrawable(icon)).setContent(intent);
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
	public String getSettingString(Object obj) {
		return AppUtils.getInstance().toText(obj);
	}
	 
	
	@Override
	public void onClick(View target) {
		Bundle bundle = new Bundle();
		int id = target.getId();
		switch (id) {
		case R.id.bt_title_actionhome:
			putSetting("hisType", "groupon");
			startForResultWithBundle(
					com.tools.garvario.HistroyActivity.class, bundle);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds a history icon to the action bar; tapping it does what `onClick` does for the home
	 * button.
	 */
	public class HistoryActionListener implements ActionBar.Action {

		@Override
		public int getDrawable() {
			return R.drawable.hist;
		}

		@Override
		public void performAction(View view) {
			putSetting("hisType", "groupon");
			Bundle bundle = new Bundle();
			startForResultWithBundle(com.tools.garvario.HistroyActivity.class,
					bundle);
		}
	}

}
