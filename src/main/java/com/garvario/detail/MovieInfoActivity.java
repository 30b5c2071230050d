/*
 * Hosts a movie's detail page as a single tab whose content is InfoActivity. onCreate normalizes
 * the city, date and id extras through getSettingString, builds shareParams, and then copies the
 * movie extras into a bundle for the tab's intent. Clicks open event comments for the movie, open
 * MovieCinemaActivity with the same city, date and id, or dismiss a dialog. The share action on
 * the action bar sends shareParams, and a returned request code 0 sets the app's forceRefresh
 * flag.
 */
package com.garvario.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.garvario.base.BaseTabActivity;
import com.garvario.util.AnimationTabHost;
import com.garvario.util.AppUtils;
import com.garvario.util.EventManager;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.InfoActivity;
import com.tools.garvario.R;

import java.util.Date;
import java.util.HashMap;

public class MovieInfoActivity extends BaseTabActivity {
	private final String logTag = "MovieInfoActivity";
	private AnimationTabHost tabHost;
	private RadioButton tabRadio;
	private Intent tabIntent;
	private String cityCode = "";
	private String dateValue = "";
	private String movieId = "";
	private String rootName = "";
	private String movieName = "";
	/**
	 * A positive value marks a later showing; it becomes the "1"/"0" flag used in sharing and in
	 * the comment page URL.
	 */
	private int diffDay = 0;
	/**
	 * Filled once in initShareAndViews and read by ShareAction.
	 */
	private HashMap shareParams = new HashMap();
	private LinearLayout contentLayout;
	private int selectedTab = 0;
	private com.garvario.base.TitleBar imageLoader = new com.garvario.base.TitleBar();
	private ActionBar actionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_movie_info_activity);
		actionBar = ((ActionBar) findViewById(R.id.actionbar));
		actionBar.setTitle(getIntent().getExtras().getString("moviename"));
		actionBar.setHomeAction(new BackAction());
		actionBar.addAction(new ShareAction());
		cityCode = getSettingString(getIntent().getExtras().getString("city"));
		dateValue = getSettingString(getIntent().getExtras().getString("date"));
		movieId = getSettingString(getIntent().getExtras().getString(
				"movieid"));
		diffDay = getIntent().getExtras().getInt("diffday");
		// Built the same way as MovieCinemaActivity's cache key ("rt_m" plus city plus date) and
		// passed to InfoActivity as rootname.
		rootName = "rt_m" + cityCode + dateValue;
		movieName = getIntent().getExtras().getString("moviename");
		// Must follow the assignments above, because the share parameters read cityCode, movieId
		// and diffDay.
		initShareAndViews();
		Bundle tabBundle = new Bundle();
		tabBundle.putString("type", "modMovie");
		tabBundle.putString("city", cityCode);
		tabBundle.putString("movieid", movieId);
		tabBundle.putString("date", dateValue);
		tabBundle.putString("movieid", movieId);
		tabBundle.putString("moviename", getIntent().getExtras()
				.getString("moviename"));
		tabBundle.putString("movierate", getIntent().getExtras()
				.getString("movierate"));
		tabBundle.putString("movieimg", getSettingString(getIntent()
				.getExtras().getString("movieimg")));
		tabBundle.putString("movietype", getIntent().getExtras()
				.getString("movietype"));
		tabBundle.putString("moviedir", getIntent().getExtras()
				.getString("moviedir"));
		tabBundle.putString("movieact", getIntent().getExtras()
				.getString("movieact"));
		tabBundle.putString("moviecinema", getIntent().getExtras()
				.getString("moviecinema"));
		tabBundle.putString("moviedur", getIntent().getExtras().getString(
				"moviedur"));
		tabBundle.putString("videoname", getIntent().getExtras().getString(
				"videoname"));
		tabBundle.putString("releasedate", getIntent().getExtras().getString(
				"releasedate"));
		tabBundle.putString("is3d", getIntent().getExtras()
				.getString("is3d"));
		tabBundle.putString("rootname", rootName);
		tabBundle.putInt("diffday", diffDay);
		// The tab's content intent; its extras must be complete before addInfoTab builds the tab.
		tabIntent = new Intent(this, InfoActivity.class);
		tabIntent.putExtras(tabBundle);
		tabRadio = ((RadioButton) findViewById(R.id.top_radio_button0));
		initEmptyTab();
		addInfoTab();
	}

	private void initShareAndViews() {
		// The title bar is set up before its third button gets this activity as click listener.
		imageLoader.setup(4, this);
		imageLoader.getThirdButton().setOnClickListener(this);
		shareParams.put("type", "movie");
		shareParams.put("uniqueid", movieId);
		// For example, diffDay 2 gives "1" and diffDay 0 gives "0".
		shareParams.put("sharelatermv", diffDay > 0 ? "1" : "0");
		shareParams.put("sharecity", cityCode);
		shareParams.put("sharedate", AppUtils.getInstance().formatDate(
				new Date()));
		shareParams.put("name", getIntent().getExtras().getString(
				"moviename"));
		shareParams.put("sharedur", getIntent().getExtras()
				.getString("moviedur"));
		shareParams.put("shareact", getIntent().getExtras().getString(
				"movieact"));
		shareParams.put("shareimg", getSettingString(getIntent().getExtras()
				.getString("movieimg")));
		// Reassigned from getTabHost in addInfoTab before any tab is added.
		tabHost = ((AnimationTabHost) findViewById(android.R.id.tabhost));
		contentLayout = (LinearLayout) findViewById(R.id.ll_1);
	}

	private void initEmptyTab() {
	}

	private void addInfoTab() {
		// buildTabSpec reads this field, so it has to be assigned first.
		tabHost = (AnimationTabHost) getTabHost();
		tabHost.addTab(buildTabSpec("0",
				R.string.tab_movie_info, R.drawable.tab_icon_life,
				tabIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			Intent content) {
		return tabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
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
	public String getSettingString(Object value) {
		// Every extra passed through here is turned into text by AppUtils.toText.
		return AppUtils.getInstance().toText(value);
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {

		case R.id.test:
			dismissDialog();
			break;

		case R.id.bunmycomm:
			// The comment page gets the movie id, the name and a page URL built from id, city,
			// date and the later-showing flag, plus four empty strings.
			EventManager.getInstance2().openEventComments(this, movieId,
					movieName,
					AppUtils.getInstance().movieWapUrl(movieId, cityCode, dateValue, diffDay>0?"1":"0"), "",
					"", "", "");
			break;
		case R.id.moviecinema:
			// These keys are exactly what MovieCinemaActivity reads in onCreate; it URL-encodes
			// city, date and movieid again itself.
			bundle.putString("city", cityCode);
			bundle.putString("date", dateValue);
			bundle.putString("movieid", movieId);
			bundle.putString("moviename", movieName);
			bundle.putString("movieimg", getSettingString(getIntent()
					.getExtras().getString("movieimg")));
			startWithBundle(MovieCinemaActivity.class, bundle);
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the request code is checked; resultCode and data are ignored.
		if (requestCode == 0) {
			GarvarioApp.instance.forceRefresh = true;
		}
	}

	public class ShareAction implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return R.drawable.ic_share;
		}

		@Override
		public void performAction(View view) {
			AppUtils.getInstance().shareContent(false, null, shareParams);
		}
	}

}
