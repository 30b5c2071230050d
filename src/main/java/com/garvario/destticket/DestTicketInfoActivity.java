/*
 * Shows the detail screen for one scenic spot whose fields come in as string extras. onCreate
 * copies those extras, turns the "bxpos"/"bypos" coordinate strings into integer micro-degrees,
 * fills the share parameters and builds an Intent for InfoActivity carrying the same values. That
 * Intent then becomes the content of the one tab added to the tab host. An "hdbar" extra of "Y"
 * hides the action bar, slides the screen up on entry and down on pause, and changes the argument
 * given to the bottom bar's setup. The bottom buttons open the history list or the comments screen
 * for this spot.
 */
package com.garvario.destticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.garvario.base.BaseTabActivity;
import com.garvario.base.TitleBar;
import com.garvario.util.AnimationTabHost;
import com.garvario.util.AppUtils;
import com.garvario.util.EventManager;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.HistroyActivity;
import com.tools.garvario.InfoActivity;
import com.tools.garvario.R;

import java.util.HashMap;

public class DestTicketInfoActivity extends BaseTabActivity {
	private LinearLayout bottomLayout;
	private AnimationTabHost tabHost;
	private Intent infoIntent;
	private String cityName = "", rootName = "", bestPrice = "", destName = "", grade = "", address = "", destDesc = "",
			sceneryId = "", traffic = "";
	private String headerBarFlag = "";
	private int longitudeE6 = 0, latitudeE6 = 0;
	private String tag = "DestTicketInfoActivity";
	private TitleBar bottomTabs = new TitleBar();
	private HashMap shareParams = new HashMap();
	private ActionBar actionBar = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destticket_info);
		cityName = AppUtils.getInstance().getPrefString("city", "广州");
		rootName = "rt_groupon" + cityName;
		destName = getIntent().getExtras().getString("destname");
		address = getIntent().getExtras().getString("address");
		grade = getIntent().getExtras().getString("grade");
		traffic = getIntent().getExtras().getString("traffic");
		destDesc = getIntent().getExtras().getString("destdesc");
		sceneryId = getIntent().getExtras().getString("sceneryid");
		bestPrice = getIntent().getExtras().getString("bestprice");
		// Example: a "bxpos" of "113.26" becomes about 113260000; the cast drops any fraction.
		longitudeE6 = (int) (1E6 * AppUtils.getInstance().toDouble(getIntent().getExtras().getString("bxpos")));
		latitudeE6 = (int) (1E6 * AppUtils.getInstance().toDouble(getIntent().getExtras().getString("bypos")));
		// Cleared before filling so that only this spot's values are shared.
		shareParams.clear();
		shareParams.put("type", "ticket");
		shareParams.put("uniqueid", sceneryId);
		shareParams.put("sharetitle", destName);
		shareParams.put("sharedesc", address);
		// getSettingString turns the extra, possibly null, into text through AppUtils.toText.
		shareParams.put("shareimg", getSettingString(getIntent().getExtras().getString("imgname")));
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(destName);
		actionBar.setHomeAction(new BackAction());
		actionBar.addAction(new ShareActionListener());
		// setupViews must run after actionBar is found, since it may hide it. buildInfoIntent must
		// run before addInfoTab, which uses infoIntent as the tab's content.
		setupViews();
		buildInfoIntent();
		setupHook();
		addInfoTab();
	}

	public class ShareActionListener implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return R.drawable.ic_share;
		}
		
		@Override
		public void performAction(View view) {
			AppUtils.getInstance().shareContent(false, null, shareParams);
		}
	}
	
	private void buildInfoIntent() {
		new Bundle();
		Bundle bundle = new Bundle();
		bundle.putString("type", "modTicket");
		bundle.putString("description", destDesc);
		bundle.putString("traffic", traffic);
		bundle.putString("rootname", rootName);
		bundle.putString("bestprice", bestPrice);
		bundle.putString("sceneryid", sceneryId);
		bundle.putString("destname", destName);
		bundle.putString("address", address);
		// Coordinates travel twice: as micro-degree ints under bxpos/bypos and as the raw strings
		// under xpos/ypos.
		bundle.putInt("bxpos", longitudeE6);
		bundle.putInt("bypos", latitudeE6);
		bundle.putString("xpos", getIntent().getExtras().getString("bxpos"));
		bundle.putString("ypos", getIntent().getExtras().getString("bypos"));
		bundle.putString("imgname", getSettingString(getIntent().getExtras().getString("imgname")));
		bundle.putString("grade", grade);
		bundle.putString("mimgname", getIntent().getExtras().getString("mimgname"));
		infoIntent = new Intent(this, InfoActivity.class);
		infoIntent.putExtras(bundle);
	}

	private void setupViews() {
		tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		headerBarFlag = getSettingString(getIntent().getExtras().getString("hdbar"));
		bottomLayout = (LinearLayout) findViewById(R.id.ll_1);
		// "Y" hides the action bar and animates the screen in from below
		if (headerBarFlag.equals("Y")) {
			runTransition(R.anim.push_up_in, R.anim.push_up_out);
			actionBar.removeAllActions();
			actionBar.setVisibility(View.GONE);
		}
		bottomTabs.setup((headerBarFlag.equals("Y") ? 3 : 1), this);
		bottomTabs.getBackButton().setOnClickListener(this);
		bottomTabs.getSecondButton().setOnClickListener(this);
		bottomTabs.getThirdButton().setOnClickListener(this);

	}

	private void setupHook() {
	}

	private void addInfoTab() {
		// Re-reads the tab host through getTabHost; createTabSpec builds its spec from this field.
		tabHost = (AnimationTabHost) getTabHost();
		tabHost.addTab(createTabSpec("1", R.string.tab_movie_info, R.drawable.tab_icon_life, infoIntent));
	}

	/**
	 * Each tab gets the given tag, a label from the string resource, an icon drawable and the
	 * Intent whose activity fills the tab.
	 */
	private TabHost.TabSpec createTabSpec(String tag, int title, int icon, Intent intent) {
		return tabHost.newTabSpec(tag).setIndicator(getString(title), getResources().getDrawable(icon)).setContent(intent);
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
	public String getSettingString(Object o) {
		return AppUtils.getInstance().toText(o);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			// Both ids open the history screen after setting the "hisType" setting to "ticket".
			case R.id.bt_title_actionhome:
			case R.id.bunhistory:
				putSetting("hisType", "ticket");
				startForResultWithBundle(HistroyActivity.class, bundle);
				break;
			case R.id.bunmycomm:
				// Passes the spot id and name, the web URL from ticketWapUrl and the raw
				// coordinate strings, with each coordinate pair given twice.
				EventManager.getInstance2().openEventComments(this,sceneryId,destName ,AppUtils.getInstance().ticketWapUrl(sceneryId),getIntent().getExtras().getString("bxpos"),getIntent().getExtras().getString("bypos"),getIntent().getExtras().getString("bxpos"),getIntent().getExtras().getString("bypos"));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 sets the app-wide forceRefresh flag, whatever the result code is.
		if (requestCode == 0) GarvarioApp.instance.forceRefresh = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Plays the slide-down transition only in the "Y" mode that slid the screen up on entry.
		if (headerBarFlag.equals("Y")) runTransition(R.anim.push_down_in, R.anim.push_down_out);
	}

}
