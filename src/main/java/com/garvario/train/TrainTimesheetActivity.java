/*
 * Lists trains, either between two cities on a date or through one station when the "station"
 * extra is non-empty, fetched from the server one page at a time. The page number lives in the
 * "page" preference: the URL builders read it, each successful load writes page + 1, and
 * resetResults writes 1. initEmpty cancels any running task, resets the results and starts a
 * LoadTask, which replaces trainList and rebuilds the adapter. A click on the footer starts a
 * LoadMoreTask, which appends to the same list. The filter dialog and sort spinner change the
 * query parameters and then reload from page 1.
 */
package com.garvario.train;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvario.base.ListStyler;
import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.TrainQuery;
import com.garvario.util.AppConfig2;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TrainTimesheetActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener {
	private String logTag = "TrainTimesheetActivity";
	View loadMoreView;
	SimpleAdapter resultAdapter;
	private ProgressBar loadMoreProgress;
	private RelativeLayout loadMoreLayout;

	/**
	 * Filled by fetchTrainData from the "ppagecount" value. When it is greater than 1, a load-more
	 * footer is shown.
	 */
	private int pageCount = 0;
	/**
	 * Total result count read from "maincnt"; updateTitle shows it.
	 */
	private int totalCount = 0;
	/**
	 * Number of checked filter entries, plus one when the ticket flag preference is "Y". It is
	 * recomputed only when OK is pressed.
	 */
	private int filterCount = 0;
	/**
	 * Page number the server reports in "ppage". When it equals pageCount, LoadMoreTask removes
	 * the footer.
	 */
	private int currentPage = 0;
	/**
	 * Copy of the "page" preference, refreshed by each URL builder. The task handlers use it to
	 * store page + 1.
	 */
	private int page = 1;
	int listOffset = 0;

	private int lastLoadedPage = 0;
	/**
	 * Built from the encoded from-city, to-city and date. It is the cache key for fetches and is
	 * passed as "rootname" to the detail screen.
	 */
	String cacheKey;
	private String sortField;
	private String sortType;

	/**
	 * Last sort spinner position. A selection equal to it, such as the spinner's first callback at
	 * position 0, does not reload.
	 */
	private int sortPosition = 0;
	/**
	 * -1 until the first successful load builds the sort spinner, then 0, so the spinner is built
	 * only once.
	 */
	private int sortSetupState = -1;

	private DatePickerDialog.OnDateSetListener dateSetListener;

	private AlertDialog filterDialog;
	private Button filterButton;
	private TextView titleView;
	MyListView listView;

	private String fromCity;
	private String toCity;
	private String travelDate;
	private String station;

	/**
	 * Starts over from page 1. Running loads are cancelled first so that a late result cannot
	 * overwrite the new one.
	 */
	final void initEmpty() {
		if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		if (loadMoreTask != null && loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
			// The footer progress bar is hidden here because the cancelled task will not reach its
			// handler to hide it.
			loadMoreProgress.setVisibility(View.GONE);
		}
		resetResults();
		// freshLoad makes fetchTrainData start a new trainList instead of appending to the old
		// one.
		freshLoad = true;
		loadTask = new LoadTask();
		loadTask.execute(new Object[] {});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The filter dialog is dismissed so its window does not outlive the activity.
		if (filterDialog != null) {
			filterDialog.dismiss();
		}
	}

	/**
	 * A tap while a load-more is running cancels it. Otherwise it starts one with freshLoad false,
	 * so the next page is appended.
	 */
	private void loadMore() {
		if (loadMoreTask != null && loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
			loadMoreProgress.setVisibility(View.GONE);
		} else {
			freshLoad = false;
			loadMoreProgress.setVisibility(View.VISIBLE);
			loadMoreTask = new LoadMoreTask();
			loadMoreTask.execute(new Object[] {});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_sk_list);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new BackAction());

		Intent intent = getIntent();
		// The extras are URL-encoded once here, and urlDecode turns them back into text for
		// display.
		fromCity = urlEncode(intent.getExtras().getString("fromcity"));
		toCity = urlEncode(intent.getExtras().getString("tocity"));
		travelDate = urlEncode(intent.getExtras().getString("date"));
		cacheKey = "rt_shike" + fromCity + toCity + travelDate;
		station = urlEncode(intent.getExtras().getString("station"));

		// Resets the page counter and the ticket flag preference so that values from an earlier
		// screen are not carried over.
		AppUtils.getInstance().putPrefInt("page", page);
		AppUtils.getInstance().putPrefString("Y", "N");

		initRefreshView();

		// Inflated once and added as the list footer only when a load reports more than one page.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView
				.findViewById(R.id.rl_load_more);
		loadMoreProgress = (ProgressBar) loadMoreView
				.findViewById(R.id.rectangleProgressBar);

		listView = (MyListView) findViewById(R.id.list1);
		titleView = (TextView) findViewById(R.id.title);

		filterButton = (Button) findViewById(R.id.train_dropdwn_filter);
		filterButton.setText("筛选");

		// The date picker is seeded from travelDate. Calendar.MONTH is zero-based, like the
		// picker's month.
		Calendar c = Calendar.getInstance();
		c.setTime(AppUtils.getInstance().parseDate(travelDate));
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		selectedDay = c.get(Calendar.DATE);

		// Route mode gets the date and call actions and a from - to title. Station mode gets only
		// a title naming the station.
		if (station.equals("")) {
			actionBar.addAction(new MonthAction());
			actionBar.addAction(new CallAction());
			actionBar.setTitle(urlDecode(fromCity) + " - "
					+ urlDecode(toCity));
		} else {
			actionBar.setTitle("经过" + urlDecode(station) + "的车次");
		}

		// Must come after listView and titleView are found, because resetResults uses both.
		initEmpty();
		setupFilterDialog();
		loadMoreLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		filterButton.setOnClickListener(this);

		listView.setOnRefreshListener(new RefreshListener(this));
		listView.setOnScrollListener(new LoadMoreScrollListener(this));
	}

	private class CallAction implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return R.drawable.icon_call_outgoing;
		}

		@Override
		public void performAction(View view) {
			dialPhone("95105105");
		}
	}

	private class MonthAction implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return R.drawable.icon_month;
		}

		@Override
		public void performAction(View view) {
			// Id 0 makes onCreateDialog build the date picker.
			showDialog(0);
		}
	}

	/**
	 * Reads the page from the preference (default 1) and rebuilds the shared buffer from scratch.
	 * After page 1 has loaded the preference holds 2, so the URL ends in "&ppage=2".
	 */
	private String buildTimesheetUrl() {
		page = AppUtils.getInstance().getPrefInt("page", 1);
		sb.delete(0, sb.length());
		sb.append("http://www.trains.example/shike.html?" + "fromcity=" + fromCity
				+ "&tocity=" + toCity + "&date="
				+ urlEncode(travelDate) + "&traintype="
				+ urlEncode(trainTypeFilter));
		sb.append("&starttime=" + urlEncode(startTimeFilter) + "&arrivetime="
				+ urlEncode(arriveTimeFilter) + "&grabt=Y" + "&sortfield="
				+ urlEncode(sortField) + "&sorttype=" + urlEncode(sortType)
				+ "&ppage=");
		sb.append(page);
		return sb.toString();
	}

	/**
	 * The station value is already encoded in onCreate, and the sort parameters are sent empty in
	 * this mode.
	 */
	private String buildStationUrl() {
		page = AppUtils.getInstance().getPrefInt("page", 1);
		sb.delete(0, sb.length());
		sb.append("http://www.trains.example/chezhan.html?" + "station="
				+ station + "&traintype="
				+ urlEncode(trainTypeFilter) + "&starttime="
				+ urlEncode(startTimeFilter) + "&arrivetime="
				+ urlEncode(arriveTimeFilter) + "&sortfield=" + "&sorttype=");
		sb.append("&ppage=");
		sb.append(page);
		return sb.toString();
	}

	/**
	 * Runs on the background thread of both tasks and picks the URL by mode. A fresh load gets a
	 * new trainList, which is why LoadTask rebuilds the adapter while LoadMoreTask only notifies
	 * it. addTrains fills trainList and trainDataMap from the response, then the paging counts are
	 * read from the same JSON.
	 */
	private void fetchTrainData() throws NetException, ApiException {
		String url = station.equals("") ? buildTimesheetUrl()
				: buildStationUrl();
		response = (String) getCachedRefNoCache(cacheKey, url, true).get();
		if (freshLoad) {
			trainList = new ArrayList();
		}
		TrainQuery.getInstance().addTrains(response, trainList, trainDataMap,
				station);
		totalCount = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(response, "maincnt"));
		pageCount = AppUtils.getInstance()
				.toInt((Object) JsonUtil.getInstance().getValue(response, "ppagecount"));
		currentPage = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(response, "ppage"));
	}

	private void updateTitle() {
		titleView.setText("经过" + filterCount + "项筛选,共" + totalCount + "条结果");
		if (station.equals("")){
			actionBar.setTitle(urlDecode(fromCity) + " - "
					+ urlDecode(toCity) + "( " + travelDate + " )");
		}

		// Zero results also show a message, in addition to the title.
		if (totalCount == 0)
			showMessage("暂时没有数据");
	}

	/**
	 * Builds the filter dialog once: four checkbox lists backed by string arrays, with OK and
	 * cancel buttons. The dialog is then only shown and hidden. Every list click goes to
	 * onItemClick and both buttons go to onClick.
	 */
	private void setupFilterDialog() {
		View content = getLayoutInflater().inflate(
				R.layout.train_popup_filter, null);
		ListView ticketOnlyList = (ListView) content
				.findViewById(R.id.plist0);
		ListView trainTypeList = (ListView) content.findViewById(R.id.plist1);
		ListView startTimeList = (ListView) content.findViewById(R.id.plist2);
		ListView arriveTimeList = (ListView) content.findViewById(R.id.plist3);

		Button okButton = (Button) content.findViewById(R.id.btn1);
		Button cancelButton = (Button) content.findViewById(R.id.btn2);

		ticketOnlyAdapter = new ArrayAdapter(this, R.layout.checkbox,
				R.id.tv_checkbox,
				GarvarioApp.instance.getApplicationContext().getResources()
						.getStringArray(R.array.train_filter0));
		trainTypeAdapter = new ArrayAdapter(this, R.layout.checkbox,
				R.id.tv_checkbox,
				GarvarioApp.instance.getApplicationContext().getResources()
						.getStringArray(R.array.train_filter1));
		startTimeAdapter = new ArrayAdapter(this, R.layout.checkbox,
				R.id.tv_checkbox,
				GarvarioApp.instance.getApplicationContext().getResources()
						.getStringArray(R.array.train_filter2));
		arriveTimeAdapter = new ArrayAdapter(this, R.layout.checkbox,
				R.id.tv_checkbox,
				GarvarioApp.instance.getApplicationContext().getResources()
						.getStringArray(R.array.train_filter3));
		ticketOnlyList.setAdapter(ticketOnlyAdapter);
		trainTypeList.setAdapter(trainTypeAdapter);
		startTimeList.setAdapter(startTimeAdapter);
		arriveTimeList.setAdapter(arriveTimeAdapter);

		filterPopupHelper.apply(ticketOnlyList);
		filterPopupHelper.apply(trainTypeList);
		filterPopupHelper.apply(startTimeList);
		filterPopupHelper.apply(arriveTimeList);
		// The ticket flag list is made visible and enabled only in route mode.
		if (station.equals("")){
			ticketOnlyList.setEnabled(true);
			ticketOnlyList.setVisibility(View.VISIBLE);
		}
		ticketOnlyList.setOnItemClickListener(this);
		trainTypeList.setOnItemClickListener(this);
		startTimeList.setOnItemClickListener(this);
		arriveTimeList.setOnItemClickListener(this);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		filterDialog = DeviceUtils.createDialogBuilder(this).create();
		filterDialog.setView(content, 0, 0, 0, 0);

	}

	@Override
	public void onItemClick(AdapterView av, View v, int position, long id) {
		// Each row is expected to be a LinearLayout whose first child is the CheckedTextView for a
		// filter list, or which contains the train views for the result list.
		LinearLayout row = (LinearLayout) v;
		Bundle arguments = new Bundle();
		switch (av.getId()) {
		case R.id.plist0:
			CheckedTextView checkedTextView0 = (CheckedTextView) row
					.getChildAt(0);
			// The check state is read before toggle, so an unchecked row sets the flag or adds its
			// value and a checked row clears or removes it.
			if (!checkedTextView0.isChecked()) {
				AppUtils.getInstance().putPrefString("Y", "Y");
			} else
				AppUtils.getInstance().putPrefString("Y", "N");
			checkedTextView0.toggle();
			break;
		case R.id.plist1:
			CheckedTextView checkedTextView1 = (CheckedTextView) row
					.getChildAt(0);
			if (!checkedTextView1.isChecked()) {
				// The displayed label is mapped to its query value through AppConfig2. The list
				// holds those values, which are joined when OK is pressed.
				trainTypeFilters.add(AppConfig2.trainTypes
						.get(checkedTextView1.getText().toString()));
			} else
				trainTypeFilters.remove(AppConfig2.trainTypes
						.get(checkedTextView1.getText().toString()));
			checkedTextView1.toggle();
			break;
		case R.id.plist2:
			CheckedTextView checkedTextView2 = (CheckedTextView) row
					.getChildAt(0);
			if (!checkedTextView2.isChecked()) {
				startTimeFilters.add(AppConfig2.departureTimeSlots
						.get(checkedTextView2.getText().toString()));
			} else
				startTimeFilters
						.remove(AppConfig2.departureTimeSlots
								.get(checkedTextView2.getText().toString()));
			checkedTextView2.toggle();
			break;

		case R.id.plist3:
			CheckedTextView checkedTextView3 = (CheckedTextView) row
					.getChildAt(0);
			if (!checkedTextView3.isChecked()) {
				arriveTimeFilters
						.add(AppConfig2.arrivalTimeSlots
								.get(checkedTextView3.getText().toString()));
			} else
				arriveTimeFilters.remove(AppConfig2.arrivalTimeSlots
						.get(checkedTextView3.getText().toString()));
			checkedTextView3.toggle();
			break;
		case R.id.list1:
			TextView num = (TextView) row.getChildAt(0).findViewById(R.id.txtTrainCode);
			TextView from = (TextView) row.getChildAt(0).findViewById(R.id.txtTrainDepartStat);
			TextView to = (TextView) row.getChildAt(0).findViewById(R.id.txtTrainArriveStat);
			// Opens the train detail screen with the encoded train code, both station names and
			// the cache key of this list.
			arguments.putString("rootname", cacheKey);
			arguments.putString("checi", urlEncode(num.getText().toString()));
			arguments.putString("fromstation", from.getText().toString());
			arguments.putString("tostation", to.getText().toString());
			startActivityNew(TrainCheciActivity.class, arguments);
			break;
		}

	}

	/**
	 * The footer is removed only when pageCount is above 1, the only case in which a load added
	 * it. The list, the map and the page preference all start over; pageCount keeps its old value
	 * until the next fetch.
	 */
	final void resetResults() {
		if (pageCount > 1) {
			listView.removeFooterView(loadMoreView);
		}
		trainList = new ArrayList();
		trainDataMap = new HashMap();
		AppUtils.getInstance().putPrefInt("page", 1);
		titleView.setText("");
	}

	/**
	 * Key and view id arrays pair up by position, so both must change together. Station mode uses
	 * another layout and drops the "ticket1" field.
	 */
	private void createResultAdapter() {
		if (station.equals("")) {
			resultAdapter = new SimpleAdapter(GarvarioApp.instance
					.getApplicationContext(), trainList,
					R.layout.train_list_line_item_view, new String[] {
							"starttime", "arrivetime", "fromstation",
							"tostation", "fromstationflag", "tostationflag",
							"trainno", "title", "price1", "price2", "seat1",
							"seat2", "ticket1" }, new int[] {
							R.id.txtTrainDepartTime, R.id.txtTrainArriveTime,
							R.id.txtTrainDepartStat, R.id.txtTrainArriveStat,
							R.id.imgviewBegin, R.id.imgviewEnd,
							R.id.txtTrainCode, R.id.txtTrainType,
							R.id.txtTrainPrice1, R.id.txtTrainPrice2,
							R.id.txtTrainPrice1Type, R.id.txtTrainPrice2Type,
							R.id.trainticket1 });
		} else {
			resultAdapter = new SimpleAdapter(GarvarioApp.instance
					.getApplicationContext(), trainList,
					R.layout.train_list_line_item_view_zz, new String[] {
							"starttime", "arrivetime", "fromstation",
							"tostation", "fromstationflag", "tostationflag",
							"trainno", "title", "price1", "price2", "seat1",
							"seat2", }, new int[] { R.id.txtTrainDepartTime,
							R.id.txtTrainArriveTime, R.id.txtTrainDepartStat,
							R.id.txtTrainArriveStat, R.id.imgviewBegin,
							R.id.imgviewEnd, R.id.txtTrainCode,
							R.id.txtTrainType, R.id.txtTrainPrice1,
							R.id.txtTrainPrice2, R.id.txtTrainPrice1Type,
							R.id.txtTrainPrice2Type });
		}
	}

	private void setupSortSpinner() {
		Spinner filterSpinner = createSpinner(R.id.train_dropdwn_sort,
				TrainQuery.getInstance().getTrainSorts(), "");
		// Spinner selections go to onItemSelected.
		filterSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_load_more:
			loadMore();
			return;

		case R.id.rl_load_refresh:
			initEmpty();
			return;

		case R.id.btn2:
			filterDialog.hide();
			return;

		// OK rebuilds the three filter strings from the checked values and reloads. With two train
		// types, one start slot and the ticket flag set, filterCount is 4. Each value is appended
		// after a space, so the values a and b give " a b".
		case R.id.btn1:
			resetResults();
			trainTypeFilter = "";
			startTimeFilter = "";
			arriveTimeFilter = "";
			filterCount = trainTypeFilters.size() + startTimeFilters.size()
					+ arriveTimeFilters.size();
			if (getStringPref("Y", "").equals("Y")) {
				filterCount += 1;
			}
			for (int i = 0; i < trainTypeFilters.size(); i++) {
				trainTypeFilter = trainTypeFilter + " "
						+ trainTypeFilters.get(i).toString();
			}
			for (int i = 0; i < startTimeFilters.size(); i++) {
				startTimeFilter = startTimeFilter + " "
						+ startTimeFilters.get(i).toString();
			}
			for (int i = 0; i < arriveTimeFilters.size(); i++) {
				arriveTimeFilter = arriveTimeFilter + " "
						+ arriveTimeFilters.get(i).toString();
			}
			initEmpty();
			filterDialog.hide();
			return;

		case R.id.bt_title_actionhome:
			showDialog(0);
			return;

		case R.id.bt_title_action:
			dialPhone("95105105");
			return;
		case R.id.train_dropdwn_filter:
			filterDialog.show();
			return;
		}
	}

	@Override
	public void onItemSelected(AdapterView av, View v, int position, long id) {
		switch (av.getId()) {
		case R.id.train_dropdwn_sort:
			// The option text maps to a "field,type" string. Only a split into exactly two parts
			// replaces the sort; otherwise the previous sort stays, but the list still reloads.
			if (sortPosition != position) {
				String sortOption = (String) AppConfig2.timeSortOptions.get(av
						.getItemAtPosition(position).toString());
				sortParts = sortOption.split(",");
				if (sortParts.length == 2) {
					sortField = sortParts[0];
					sortType = sortParts[1];
				}
				resetResults();
				initEmpty();
			}
			sortPosition = position;
			return;
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Initial or refresh load. doInBackground returns 0 on success and -1 on a network or API
	 * failure, and onPostExecute applies the result on the UI thread.
	 */
	private class LoadTask extends BackgroundTask {
		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		protected void handleResult(Integer status) {
			if (status.intValue() == 0) {
				if (sortSetupState == -1) {
					setupSortSpinner();
					sortSetupState = 0;
				}
				// A new adapter is needed because fetchTrainData replaced trainList.
				createResultAdapter();
				updateTitle();
				if (pageCount > 1) {
					listView.addFooterView(loadMoreView);
				}
				listView.setListAdapter(resultAdapter);
				resultAdapter.notifyDataSetChanged();
				listView.refreshComplete(true, "updtimeShike");
				hideRefresh();
				// page is the value the URL builder just used, so after loading page n the next
				// request asks for n + 1.
				AppUtils.getInstance().putPrefInt("page", page + 1);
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
			Integer result = Integer.valueOf(0);
			try {
				fetchTrainData();
			} catch (NetException e) {
				result = Integer.valueOf(-1);
			} catch (ApiException e) {
				result = Integer.valueOf(-1);
			}
			return result;
		}
	}

	private class LoadMoreTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		/**
		 * The progress bar is hidden first, whatever the outcome.
		 */
		protected void handleResult(Integer status) {
			loadMoreProgress.setVisibility(View.GONE);
			if (status.intValue() == 0) {
				updateTitle();
				// Reaching the last page removes the footer so no further loads can be requested.
				if (pageCount == currentPage) {
					listView.removeFooterView(loadMoreView);
				}
				// The appended rows are in the list the adapter already holds, so a notify is
				// enough here.
				resultAdapter.notifyDataSetChanged();
				AppUtils.getInstance().putPrefInt("page", page + 1);
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Object... params) {
			Integer result = Integer.valueOf(0);
			try {
				fetchTrainData();
			} catch (NetException e) {
				result = Integer.valueOf(-1);
			} catch (ApiException e) {
				result = Integer.valueOf(-1);
			} catch (Exception e) {
				// Unlike LoadTask, any other exception is also reported as -1.
				result = Integer.valueOf(-1);
			}
			return result;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The picker opens on the current year, month and day, and dateSetListener receives the
		// chosen date.
		case 0:
			return new DatePickerDialog(this, dateSetListener, year, month,
					selectedDay);
		}
		return null;
	}

	private final int flags = 0;

	/**
	 * Checked filter values. They persist across dialog openings and are cleared only by
	 * unchecking.
	 */
	private List trainTypeFilters = new ArrayList();
	private List startTimeFilters = new ArrayList();
	private List arriveTimeFilters = new ArrayList();
	private String trainTypeFilter;
	private String startTimeFilter;
	private String arriveTimeFilter;
	private String[] sortParts;
	private BackgroundTask loadTask;
	private BackgroundTask loadMoreTask;
	boolean freshLoad = true;
	int year;
	int month;
	int selectedDay;
	List trainList = new ArrayList();
	private HashMap trainDataMap = new HashMap();
	private String response;
	/**
	 * Shared buffer for both URL builders, each of which clears it before use.
	 */
	private StringBuffer sb = new StringBuffer("");
	private ListStyler filterPopupHelper = new ListStyler();
	private ArrayAdapter ticketOnlyAdapter;
	private ArrayAdapter trainTypeAdapter;
	private ArrayAdapter startTimeAdapter;
	private ArrayAdapter arriveTimeAdapter;
	private ActionBar actionBar = null;

	{
		// Runs before onCreate, so both task fields are non-null when initEmpty first checks them,
		// and the date picker gets its listener.
		loadTask = new LoadTask();
		loadMoreTask = new LoadMoreTask();
		dateSetListener = new TimesheetDateListener(this);
	}

	/**
	 * Adds 1 to the zero-based month and stores the date text in the "train_sk_date" preference.
	 */
	final void saveSelectedDate() {
		travelDate = year + "-" + twoDigits(month + 1) + "-"
				+ twoDigits(selectedDay);
		AppUtils.getInstance().putPrefString("train_sk_date", travelDate);
	}

}
