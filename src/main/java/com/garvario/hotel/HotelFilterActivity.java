/*
 * Lets the user pick price, star and distance filters for a hotel search. onCreate first records
 * the filter values as they stand on entry, from app-wide fields and preferences. It then starts
 * FilterLoadTask, which fills the price and distance option lists off the UI thread and, on
 * success, binds them with the saved keyword selections into the expandable list. Leaving by Back
 * or the confirm button runs saveFilterChanges, which compares the current values with that entry
 * record. The reset button clears the stored filters and refreshes the list but stays on screen.
 */
package com.garvario.hotel;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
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
public class HotelFilterActivity extends BaseActivity {
	HotelDataSource dataCache = HotelDataSource.getInstance();
	protected Handler uiHandler = new Handler();
	private AlertDialog progressDialog;
	private ExpandableListView filterList;
	HotelFilterAdapter2 filterAdapter;
	private Button resetButton;
	private Button confirmButton;
	private LinearLayout filterContainer;

	/**
	 * Filter values recorded on entry; saveFilterChanges rebuilds each one the same way and
	 * compares them to detect any change.
	 */
	private String priceLabel;
	private String starFilter;
	private String distFilter;
	private String initialSelection;

	/**
	 * Read from intent extras in initViews; needFlag must be "Y" for a change to be reported
	 * through the "hchanged" preference.
	 */
	private String filterType;
	private String needFlag;

	/**
	 * Group expanded after a successful load; the field starts at 0 and its only assignment also
	 * sets 0, so the first group is always the one expanded.
	 */
	private int expandGroupIndex;
	private List priceOptions = new ArrayList();
	private List distOptions = new ArrayList();
	List selectedKeywords = new ArrayList();
	private ActionBar actionBar = null;
	StringBuffer urlBuilder = new StringBuffer("");
	private View loadMoreView;
	private RelativeLayout loadMoreLayout;
	private ProgressBar loadProgress;

	private BackgroundTask loadTask = new FilterLoadTask();

	/**
	 * Cancels a load that is still running before starting a fresh task, so two loads never write
	 * into the option lists together; runs from onCreate and from the refresh view's click.
	 */
	private void initEmpty() {
		if ((loadTask != null) && (loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING)) {
			loadTask.cancel(true);
		}
		loadTask = new FilterLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hotel_base);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("价格星级");
		actionBar.setHomeAction(new BackAction());

		// Must run before anything can change the filters, since these values are the baseline
		// saveFilterChanges compares against.
		loadFilterPrefs();
		loadKeywordSelections();

		initRefreshView();

		initViews();
		// Comes after initViews because onLoadResult uses filterList and filterAdapter, which
		// initViews creates.
		initEmpty();
	}

	private void loadFilterPrefs() {
		priceLabel = GarvarioApp.priceRange;
		starFilter = AppUtils.getInstance().getPrefString(
				"hkeystar", "");
		distFilter = AppUtils.getInstance().getPrefString(
				"hkeydist", "");
		initialSelection = AppUtils.getInstance().buildSearchKeywords();

	}

	/**
	 * Rebuilds the selections from the price history followed by the star history; clearing first
	 * keeps a reset from leaving duplicate entries.
	 */
	final void loadKeywordSelections() {
		selectedKeywords.clear();

		selectedKeywords.addAll(AppUtils.getInstance().loadHistory("hkeyprice"));
		selectedKeywords.addAll(AppUtils.getInstance().loadHistory("hkeystar"));
	}

	private void initViews() {

		filterAdapter = new HotelFilterAdapter2(GarvarioApp.instance
				.getApplicationContext());

		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView
				.findViewById(R.id.rl_load_more);
		loadProgress = (ProgressBar) loadMoreView
				.findViewById(R.id.rectangleProgressBar);

		confirmButton = (Button) findViewById(R.id.btn1);
		resetButton = (Button) findViewById(R.id.btn2);
		filterContainer = (LinearLayout) findViewById(R.id.ll1);

		// getExtras returns null when the caller put no extras, so this screen must be started
		// with a bundle holding "type" and "isneedflag".
		filterType = urlEncode(getIntent().getExtras().getString("type"));
		needFlag = urlEncode(getIntent().getExtras().getString("isneedflag"));

		if (filterType.equals("price")) {
			expandGroupIndex = 0;
		}

		filterList = (ExpandableListView) findViewById(R.id.plist1);
		filterList.setSelector(R.drawable.hide_listview_select);
		filterList.setOnChildClickListener(new FilterChildClickListener(this));

		confirmButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back saves before finishing, then still passes the key on to the superclass.
			saveFilterChanges();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(final View v) {
		Bundle myBundle = new Bundle();

		switch (v.getId()) {
		case R.id.btn1:
			saveFilterChanges();
			finish();
			break;

		case R.id.btn2:
			// Reset clears the stored filters, rebuilds the selections from the now-cleared
			// histories and puts the price back to 0–1000 with its "no limit" label; the entry
			// record is untouched, so a later save still sees the difference.
			AppUtils.getInstance().clearSearchFilters();

			loadKeywordSelections();

			GarvarioApp.minPrice = 0;
			GarvarioApp.maxPrice = 1000;
			GarvarioApp.priceRange = "价格不限";
			
			filterAdapter.refresh();
			break;

		case R.id.rl_load_refresh:
			initEmpty();
			break;

		case R.id.kw:
			startActivityNew(HotelFilterActivityKW.class, myBundle);
			break;

		default:
			break;
		}
	}

	private void saveFilterChanges() {
		String finalSelection = null;
		String newPriceLabel = null;
		String newStarFilter = null;
		String newDistFilter = null;

		finalSelection = AppUtils.getInstance().buildSearchKeywords();
		newPriceLabel = GarvarioApp.priceRange;
		newStarFilter = AppUtils
				.getInstance()
				.getPrefString("hkeystar", "");
		newDistFilter = AppUtils.getInstance().getPrefString(
				"hkeydist", "");
		// Written as "N" on every save so that an earlier "Y" does not carry over when nothing
		// changed this time.
		AppUtils.getInstance().putPrefString("hchanged", "N");

		// flag the hotel list for reloading when a filter differs from its value on entry
		if (!newPriceLabel.equals(priceLabel)
				|| !newStarFilter.equals(starFilter)
				|| !newDistFilter.equals(distFilter)
				|| !finalSelection.equals(initialSelection)) {
			// A change is reported only when the caller asked for it; otherwise "hchanged" stays
			// "N" even if filters differ.
			if (needFlag.equals("Y")) {
				AppUtils.getInstance().putPrefString("hchanged", "Y");
			}
		}
	}
	/**
	 * Fills both lists in place through HotelDataSource; runs on the background thread from
	 * doInBackground.
	 */
	private void loadPriceData() throws NetException, ApiException {
		dataCache.fillPriceAndStarGroups(priceOptions, distOptions);
	}

	private void bindFilterData() {
		filterAdapter.setData(priceOptions, distOptions, selectedKeywords);
	}

	private class FilterLoadTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			onLoadResult((Integer) result);
		}

		protected void onLoadResult(Integer result) {
			// doInBackground returns 0 on success and -1 when loading throws NetException or
			// ApiException; failure shows the server-down message instead of the list.
			if (result == 0) {
				bindFilterData();

				filterList.setAdapter(filterAdapter);
				filterAdapter.notifyDataSetChanged();

				filterList.expandGroup(expandGroupIndex);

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
				loadPriceData();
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
		// Runs after onCreate has created the adapter, but possibly before the load finishes, in
		// which case the lists handed over may still be empty.
		filterAdapter.setData(priceOptions, distOptions, selectedKeywords);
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
