/*
 * Lets the user choose hotel-search keywords (brands and business zones) or type free text for the
 * current city. onCreate loads the saved brand, hotel-brand and zone selections and the city from
 * preferences. KeywordLoadTask then downloads two pages for that city off the UI thread, has
 * HotelDataSource parse them into groups, and binds those to the expandable list. The search
 * button replaces all stored keyword preferences with the typed text and finishes; Back finishes
 * without saving anything.
 */
package com.garvario.hotel;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.HotelDataSource;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示酒店筛选列表
 */
public class HotelFilterActivityKW extends BaseActivity {
	HotelDataSource dataCache = HotelDataSource.getInstance();
	protected Handler uiHandler = new Handler();
	private AlertDialog progressDialog;
	ExpandableListView keywordList;
	HotelFilterAdapter keywordAdapter;

	private Button searchButton;
	private EditText keywordInput;

	/**
	 * City used in both request URLs; replaced in loadKeywordSettings by the "hcity" preference,
	 * which falls back to 广州.
	 */
	private String cityName = "";
	private String responseHtml = "";
	List hotelItems = new ArrayList();
	private List brandItems = new ArrayList();
	private List starLevels = new ArrayList();
	List keywordItems = new ArrayList();
	private ActionBar actionBar = null;
	StringBuffer urlBuilder = new StringBuffer("");
	private View loadMoreView;
	private RelativeLayout loadMoreLayout;
	private ProgressBar loadProgress;

	private BackgroundTask loadTask = new KeywordLoadTask();

	/**
	 * Stops a still-running load before starting a new one so fetchHotelData's list fields are not
	 * rebuilt by two tasks at once; called on create and from the refresh view's click.
	 */
	private void initEmpty() {
		if ((loadTask != null) && (loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING)) {
			loadTask.cancel(true);
		}
		loadTask = new KeywordLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hotel_base_kw);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("关键字");
		actionBar.setHomeAction(new BackAction());

		loadKeywordSettings();

		initRefreshView();
		initViews();
		initEmpty();
	}

	/**
	 * Combines three saved histories into one selection list; clearing first keeps a repeated call
	 * from duplicating entries.
	 */
	final void loadKeywordSettings() {
		keywordItems.clear();

		keywordItems.addAll(AppUtils.getInstance().loadHistory(
				"hkeybrand"));
		keywordItems.addAll(AppUtils.getInstance().loadHistory("hkeyhbrand"));
		keywordItems.addAll(AppUtils.getInstance().loadHistory("hkeybzzone"));

		cityName = getStringPref("hcity", "广州");

	}

	private void initViews() {
		keywordAdapter = new HotelFilterAdapter(GarvarioApp.instance
				.getApplicationContext());

		searchButton = (Button) findViewById(R.id.search);
		keywordInput = (EditText) findViewById(R.id.please_input_keywords);
		keywordInput.setHint("酒店名，地点，著名地标");

		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView
				.findViewById(R.id.rl_load_more);
		loadProgress = (ProgressBar) loadMoreView
				.findViewById(R.id.rectangleProgressBar);

		keywordList = (ExpandableListView) findViewById(R.id.plist1);
		keywordList.setSelector(R.drawable.hide_listview_select);
		// The listeners receive this activity so they can act on its lists and preferences.
		keywordList
				.setOnGroupExpandListener(new FilterGroupExpandListener(this));
		keywordList
				.setOnChildClickListener(new KeywordFilterChildClickListener(
						this));

		searchButton.setOnClickListener(this);

	}

	/**
	 * Empties the three keyword-choice keys and the free-text key, so a typed search fully
	 * replaces any earlier keyword selection.
	 */
	final void clearKeywordPrefs() {
		AppUtils.getInstance().putPrefString("hkeybrand",
				"");
		AppUtils.getInstance().putPrefString("hkeyhbrand", "");
		AppUtils.getInstance().putPrefString("hkeybzzone", "");

		AppUtils.getInstance().putPrefString("hsearchwd", "");
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		case R.id.rl_load_refresh:
			initEmpty();
			break;

		case R.id.search:
			clearKeywordPrefs();
			// Saved as a one-entry list; a blank input still stores one empty string.
			List tempSearchwd = new ArrayList();
			tempSearchwd.add(keywordInput.getText().toString());

			AppUtils.getInstance().saveList("hsearchwd", tempSearchwd);

			finish();
			break;

		default:
			break;
		}
	}

	private void fetchHotelData() throws NetException, ApiException {
		// A retry starts from new empty groups, so they are not added twice; the list keeps
		// showing the old ones until bindKeywordData hands these over.
		starLevels = new ArrayList();
		hotelItems = new ArrayList();
		brandItems = new ArrayList();
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("http://www.hotelguide.example/mobhotelbr.html?city="
				+ urlEncode(cityName));
		responseHtml = (String) getCachedRefNoCache("",
				urlBuilder.toString(), true).get();

		// The two star-level labels are seeded before parsing so fillBrandGroups receives them
		// together with the brand data.
		starLevels.add("经济");
		starLevels.add("豪华");

		dataCache
				.fillBrandGroups(responseHtml, hotelItems, brandItems,
						starLevels);

		// The buffer is emptied before each URL, otherwise the second address would be appended to
		// the first.
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("http://www.hotelguide.example/mobhotelbz.html?city="
				+ urlEncode(cityName));
		responseHtml = (String) getCachedRefNoCache("",
				urlBuilder.toString(), true).get();

		// The second page's groups are added to the same hotel and brand lists the first page
		// filled.
		dataCache.fillHotSpotGroups(responseHtml, hotelItems, brandItems);
	}

	private void bindKeywordData() {
		keywordAdapter.setData(hotelItems, brandItems, keywordItems);
	}

	private class KeywordLoadTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			onLoadResult((Integer) result);
		}

		protected void onLoadResult(Integer result) {
			// 0 means both pages loaded and parsed; -1 comes from a NetException or ApiException
			// and shows the server-down message instead.
			if (result == 0) {
				bindKeywordData();

				keywordList.setAdapter(keywordAdapter);
				keywordAdapter.notifyDataSetChanged();

				hideRefresh();
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}

		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchHotelData();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}

			return 0;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
