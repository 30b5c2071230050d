/*
 * Shows one hotel's details inside a tab host. onCreate reads the hotel's name, ids, dates,
 * coordinates, counts and lowest price from the intent extras. It then builds an Intent for
 * InfoActivity carrying those values, a "modHotel" type and a city-based root name, and adds a
 * single tab showing that activity. A click on the action-bar home button opens a map at the
 * hotel's coordinates.
 */
package com.garvario.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.garvario.base.BaseTabActivity;
import com.garvario.util.AnimationTabHost;
import com.garvario.util.AppUtils;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.InfoActivity;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class HotelInfoActivity extends BaseTabActivity {

	private RadioButton movieRadioButton;

	private AnimationTabHost tabHost;
	private Intent infoIntent;

	private String cityName = "";
	private String rootName = "";
	private String hotelPgId = "";
	private String checkInDate = "";
	private String checkOutDate = "";
	private String hotelName = "";
	private String baseName = "";
	private String lowestPrice = "";
	/**
	 * Coordinates scaled by one million and truncated toward zero, e.g. "113.264385" becomes
	 * 113264385.
	 */
	private int longitudeE6 = 0;
	private int latitudeE6 = 0;
	/**
	 * Set to 1 unless the lowest-price extra equals "暂无报价".
	 */
	private int hasPriceFlag = 0;

	private int commentCount = 0;
	private int imageCount = 0;

	private String tag = "HotelInfoActivity";

	private List tabItems = new ArrayList();
	private List tabSpecs = new ArrayList();
	private StringBuffer urlBuffer = new StringBuffer("");
	private int selectedTab = 0;
	private ActionBar actionBar = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_info_activity);

		// This first call runs before hotelName is read, so the title is still the empty default;
		// the second call below sets the real name.
		initActionBar();

		cityName = AppUtils.getInstance().getPrefString("hcity", "广州");
		// Root name is the city appended to a fixed prefix, e.g. "rt_hotel广州" for the default
		// city.
		rootName = "rt_hotel" + cityName;

		this.hotelName = getSettingString(getIntent().getExtras().getString(
				"hotelname"));

		this.hotelPgId = getSettingString(getIntent().getExtras().getString(
				"hotelpgid"));

		this.checkInDate = getSettingString(getIntent().getExtras().getString(
				"hcheckin"));

		this.checkOutDate = getSettingString(getIntent().getExtras().getString(
				"hcheckout"));

		longitudeE6 = (int) (1E6 * AppUtils.getInstance().toDouble(
				getIntent().getExtras().getString("hotelbxpos")));
		latitudeE6 = (int) (1E6 * AppUtils.getInstance().toDouble(
				getIntent().getExtras().getString("hotelbypos")));

		commentCount = getIntent().getExtras().getInt("commcnt");
		imageCount = getIntent().getExtras().getInt("imgcnt");

		this.baseName = getSettingString(getIntent().getExtras().getString(
				"basename"));
		this.lowestPrice = getSettingString(getIntent().getExtras().getString(
				"lowestprice"));

		if (!getSettingString(getIntent().getExtras().getString("lowestprice"))
				.equals("暂无报价")) {
			hasPriceFlag = 1;
		}

		// Now that hotelName is known, this call sets it as the title.
		initActionBar();

		// Must run before addMovieTab, which passes infoIntent as the tab's content.
		buildTabIntent();

		movieRadioButton = (RadioButton) findViewById(R.id.top_radio_button1);

		prepareTabs();
		addMovieTab();
	}

	private void buildTabIntent() {
		// This first Bundle is replaced on the next line before any use.
		Bundle myBundle = new Bundle();

		myBundle = new Bundle();
		myBundle.putString("type", "modHotel");
		myBundle.putString("hotelpgid", hotelPgId);
		myBundle.putString("basename", baseName);
		myBundle.putString("lowestprice", this.lowestPrice);

		myBundle.putString("hotelname", hotelName);
		myBundle.putString("hcheckin", checkInDate);
		myBundle.putString("hcheckout", checkOutDate);
		myBundle.putString("rootname", rootName);

		infoIntent = new Intent(this, InfoActivity.class);
		infoIntent.putExtras(myBundle);

	}

	private void initActionBar() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(hotelName);
		actionBar.setHomeAction(new BackAction());

		tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
	}

	private void prepareTabs() {
	}

	private void addMovieTab() {
		// tabHost is reassigned from getTabHost here because createTabSpec builds the spec from
		// this field.
		tabHost = (AnimationTabHost) getTabHost();
		tabHost.addTab(createTabSpec("1", R.string.tab_movie_info,
				R.drawable.tab_icon_life, infoIntent));
	}

	/**
	 * Builds a tab spec with a localized label, an icon and the given activity Intent as its
	 * content.
	 */
	private TabHost.TabSpec createTabSpec(final String id, final int textId,
			final int imageId, final Intent intent) {
		return tabHost.newTabSpec(id).setIndicator(getString(textId),
				getResources().getDrawable(imageId)).setContent(intent);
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

	/**
	 * Converts any extra value to text through AppUtils.toText so the fields hold strings.
	 */
	@Override
	public String getSettingString(final Object object) {
		return AppUtils.getInstance().toText(object);
	}

	@Override
	public void onClick(final View v) {
		Bundle myBundle = new Bundle();

		switch (v.getId()) {

		case R.id.bt_title_actionhome:
			// Passes the raw doubles read again from the extras, not the scaled integer fields.
			openMap(
					AppUtils.getInstance().toDouble(
							getIntent().getExtras().getString("hotelbxpos")),
					AppUtils.getInstance().toDouble(
							getIntent().getExtras().getString("hotelbypos")),
					hotelName);
			break;

		default:
			break;
		}
	}
}
