/*
 * Shows a paged list of scenic-spot tickets for the city kept in the "city" preference. A full
 * refresh (RefreshTask) and a load-more (LoadMoreTask) both call fetchPage on a background thread.
 * fetchPage reads the page number to load from the "page" preference, gets the response and lets
 * parseResponse build ticketList and update totalCount, pageCount and serverPage. On the UI thread
 * the result handlers bind ticketList to the adapter, add or remove the load-more footer and store
 * pageNo + 1 as the next page. The resetList flag chooses whether a parsed page replaces the list
 * or is appended to it, so it must be set before a task starts.
 */
package com.garvario.destticket;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvario.base.MyListView;
import com.garvario.discount.GrouponActivity;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.BackgroundTask.TaskStatus;
import com.garvario.net.NetException;
import com.garvario.service.ScenicTicketService;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.RequestExecutor;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DestTicketActivity extends BaseActivity {
	private RelativeLayout loadMoreLayout;
	private ProgressBar loadMoreProgress;
	private View loadMoreView;
	DestTicketAdapter adapter;
	private AlertDialog dialog;
	MyListView listView;
	private ImageLoader imageLoader;
	private ScenicTicketService dataStore = ScenicTicketService.getInstance();
	/**
	 * Set from the preference in onCreate; onResume runs its city-change reload only while this is
	 * non-empty and differs from the preference.
	 */
	private String city = "";
	String cacheKey = "";
	String response ="";
	String historyCacheKey = "";
	/**
	 * These three counts come from the "maincnt", "ppagecount" and "ppage" fields of the latest
	 * parsed page and are overwritten by each fetch.
	 */
	private int totalCount = 0;
	private int pageCount = 0;
	private int serverPage = 0;
	private boolean needRefresh = true;
	int pageStart = 0;
	/**
	 * Page that was just fetched, read from the "page" preference by fetchPage; the result
	 * handlers store pageNo + 1 back.
	 */
	int pageNo = 1;
	private int listStart = 0;
	private int listEnd = 0;
	private String tag = "DestTicketActivity";
	protected Handler handler = new Handler();
	HashMap infoMap = new HashMap();
	List ticketList = new ArrayList();
	private StringBuffer urlBuilder = new StringBuffer("");
	/**
	 * True for a refresh, where the parsed page starts a new list; false for load-more, where it
	 * is appended.
	 */
	boolean resetList = Boolean.TRUE;
	private ActionBar actionBar = null;
	/**
	 * Both tasks are kept so that a running one can be cancelled before a replacement is started.
	 */
	private BackgroundTask refreshTask = new RefreshTask();
	private BackgroundTask loadMoreTask = new LoadMoreTask();
	RequestExecutor.RequestListener fetchCallback = new LoadCallbackListener(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destticket_list_item);
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.addAction(new GrouponActionListener());
		actionBar.setHomeAction(new BackAction());
		actionBar.setOnTitleClickListener(new CitySwitchListener(this));
		city = AppUtils.getInstance().getPrefString("city", "广州");
		historyCacheKey = city + "hisTicket1.2.6";
		// Seeds the "page" preference with 1, so the first fetch requests page 1.
		AppUtils.getInstance().putPrefInt("page",pageNo);
		// Removing pending posts first keeps at most one queued copy of refreshRunnable before it
		// is posted again with no delay.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, 0);
		initRefreshView();
		initImageLoader();
		cacheKey = "rt_destticket" + city;
		adapter = new DestTicketAdapter(GarvarioApp.instance.getApplicationContext(),imageLoader);
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.rl_load_more);
		loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.rectangleProgressBar);

		listView = (MyListView) findViewById(R.id.destticket_list_item_sub);
		// Starts the first refresh; it comes after listView and the footer views are looked up
		// because resetState and the task's result handler use them.
		initEmpty();

		loadMoreLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnRefreshListener(new RefreshListener(this));
		listView.setOnScrollListener(new ScrollListener(this));
	}
	
	private void initImageLoader() {
		// Memory cache gets a third of the app's memory class (in MB)
		ImageCache.Config cfg = new ImageCache.Config("images");
		// Example: with a memory class of 96 MB this gives 1048576 * 96 / 3 = 33554432 bytes, that
		// is 32 MB.
		cfg.memoryCacheSize = 1024 * 1024 * DeviceUtils.getMemoryClassMb(this) / 3;
		imageLoader = new ImageLoader(this, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
		imageLoader.setImageCache(ImageCache.create(cfg));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes home and finishes this screen, then the key is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goHome();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateTitle() {
		// A total of zero from the last parsed page shows the no-data message, but the title is
		// still set from the city preference.
		if (totalCount == 0)
			showMessage("暂时没有数据");
		actionBar.setTitle(getStringPref("city", "广州") + "景点门票");
	}

	public class GrouponActionListener implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return R.drawable.do_sth_setting;
		}
		
		@Override
		public void performAction(View view) {
			// The ticket group-buy search opens only while no refresh is running, and with the
			// same search parameters as the home button in onClick.
			if (refreshTask == null || refreshTask.getStatus() != TaskStatus.RUNNING) {
				Bundle param = new Bundle();
				param.putString("searchwd", "门票");
				param.putString("mainGroupon", "N");
				param.putString("grouponsortfield", "qsold");
				param.putString("grouponsorttype", "0");
				param.putString("actionBarTitle", "(门票)");
				startActivityNew(GrouponActivity.class, param);
			}
		}
	}
	
	/**
	 * Handles the home button, the retry view (which restarts a full refresh) and the load-more
	 * footer.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_title_actionhome:{
			
				if (refreshTask == null || refreshTask.getStatus() != TaskStatus.RUNNING) {
					Bundle param = new Bundle();
					param.putString("searchwd", "门票");
					param.putString("mainGroupon", "N");
					param.putString("grouponsortfield", "qsold");
					param.putString("grouponsorttype", "0");
					param.putString("actionBarTitle", "(门票)");
					startActivityNew(GrouponActivity.class, param);
				}
				break;
			}
			case R.id.rl_load_refresh:
				initEmpty();
				break;
			case R.id.rl_load_more:
				loadMore();
				break;
		}
		
	}

	/**
	 * Cancels any running refresh or load-more and clears the list state. It then starts a new
	 * RefreshTask with resetList true, so parseResponse begins an empty list.
	 */
	private void initEmpty() {
		if (refreshTask != null && refreshTask.getStatus() == TaskStatus.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadMoreTask != null && loadMoreTask.getStatus() == TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
			loadMoreProgress.setVisibility(View.GONE);
		}

		resetState();
		resetList = true;
		refreshTask = new RefreshTask();
		refreshTask.execute();
	}

	/**
	 * The footer acts as a toggle: a click while a load is running cancels it and hides the
	 * spinner; otherwise it appends the next page with resetList false.
	 */
	final void loadMore() {
		if (loadMoreTask != null && loadMoreTask.getStatus() == TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
			loadMoreProgress.setVisibility(View.GONE);
		} else {
			resetList = Boolean.FALSE;
			loadMoreProgress.setVisibility(View.VISIBLE);
			loadMoreTask = new LoadMoreTask();
			loadMoreTask.execute();
		}
	}

	private class LoadMoreTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchPage();
			} catch (NetException e) {
				return -1;
			} catch (ApiException ex) {
				return -1;
			} catch (Exception ex) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoadMoreResult((Integer) (result));
		}

		protected void onLoadMoreResult(Integer taskResult) {
			loadMoreProgress.setVisibility(View.GONE);
			if (taskResult == 0) {
				updateTitle();
				refreshAdapter();
				// Last page reached: no more footer
				if (pageCount == serverPage) {
					listView.removeFooterView(loadMoreView);
				}
				adapter.notifyDataSetChanged();
				// Example: after page 2 loads, the preference becomes 3, and the next load-more
				// fetches page 3.
				AppUtils.getInstance().putPrefInt("page", pageNo + 1);
				adapter.notifyDataSetChanged();
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}
	}

	private void resetState() {
		// The footer is added only when pageCount > 1 (see onRefreshResult), so it is removed only
		// in that case.
		if (pageCount > 1) {
			listView.removeFooterView(loadMoreView);
		}
		listStart = 0;
		listEnd = 0;
		ticketList = new ArrayList();
		// The next fetchPage then requests page 1 again.
		AppUtils.getInstance().putPrefInt("page", 1);
	}

	/**
	 * Example: pageNo 1 ends with "&sa=&ppage=1", and pageNo 3 ends with "&sa=next&ppage=3". The
	 * shared buffer is cleared first so that it holds only this URL.
	 */
	String buildUrl(int pageNo) {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("http://api.ticketsite.example/ticket.html?city=" + urlEncode(city) + "&sa=");
		urlBuilder.append((pageNo > 1 ? "next" : ""));
		urlBuilder.append("&ppage=" + pageNo);
		return urlBuilder.toString();
	}

	private void fetchPage() throws NetException, ApiException {
		// The page to load next is kept in the "page" preference
		pageNo = AppUtils.getInstance().getPrefInt("page", 1);
		// The cached reference's get() result is cast to the JSON string that parseResponse reads.
		response = (String) getCachedRefNoCache(cacheKey, buildUrl(pageNo),true).get();
		parseResponse();
	}

	/**
	 * With resetList false, rows are added to a copy of the current ticketList, which then
	 * replaces it. The three counts are overwritten by every parsed page.
	 */
	final void parseResponse() {
		// With resetList true the page's rows go into a fresh list, so a refresh drops the rows of
		// earlier pages.
		List target = resetList ? new ArrayList() : new ArrayList(ticketList);
		dataStore.getDestinations(response, target);
		ticketList = target;
		// Each field is read from the raw response and converted through AppUtils.toInt.
		totalCount = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(response, "maincnt"));
		pageCount = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(response, "ppagecount"));
		serverPage = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(response, "ppage"));
	}

	 /**
	  * Load-more calls this again after a parsed page replaces ticketList, then notifies the
	  * adapter.
	  */
	 private void refreshAdapter() {
		 // infoMap is replaced only when onResume sees a city change; until then it is the empty
		 // map created with the field.
		 adapter.setData(ticketList, infoMap,false);
	 }

	private class RefreshTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchPage();
			} catch (NetException e) {
				return -1;
			} catch (ApiException ex) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Object result) {
			onRefreshResult((Integer) (result));
		}

		protected void onRefreshResult(Integer taskResult) {
			if (taskResult == 0) {
				refreshAdapter();
				updateTitle();
				// The footer is shown only when the server reports more than one page; resetState
				// removes it on the same condition.
				if (pageCount > 1) {
					listView.addFooterView(loadMoreView);
				}
				listView.setListAdapter(adapter);
				 listView.refreshComplete(true,"updtimeTicket");

				adapter.notifyDataSetChanged();
				hideRefresh();
				// First page: also request a fresh copy in the background
				if (pageNo==1){
					 // Runs only after the first page, with the same cacheKey as the fetch and
					 // with fetchCallback receiving the result.
					 RequestExecutor.getInstance().enqueueRequest(cacheKey, buildUrl(1), false, fetchCallback);
				}
				// After the first refresh this stores 2, so the first load-more requests page 2.
				AppUtils.getInstance().putPrefInt("page", pageNo + 1);
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}
	}

	private Runnable refreshRunnable = new DestTicketLoader(this);

	@Override
	public void onResume() {
		super.onResume();
		// City changed elsewhere: reload the list for the new city
		if (!city.equals("") && !city.equals(getStringPref("city", "广州"))) {
			city = getStringPref("city", "广州");
			historyCacheKey = city + "hisTicket1.2.6";
			cacheKey = "rt_destticket" + city;
			AppUtils.getInstance().putPrefInt("page", 1);
			ticketList = new ArrayList();
			// Loads the saved map for the new city's history key before the list is rebound.
			infoMap = getPrefMap(historyCacheKey);
			updateTitle();
			listView.removeFooterView(loadMoreView);
			// Cancels any loads still running for the old city and starts a refresh for the new
			// one.
			initEmpty();
		}
		// Rebinds the adapter only when the "1" boolean preference differs from the value seen
		// last time. Example: needRefresh starts true, so a false preference on the first resume
		// triggers a rebind.
		if (needRefresh != AppUtils.getInstance().getPrefBoolean("1", false)) {
			adapter.setData(ticketList, infoMap,false);
		}
		needRefresh = AppUtils.getInstance().getPrefBoolean("1", false);

		// Image loading is paused in onPause and resumed here.
		imageLoader.setPauseWork(false);
		adapter.notifyDataSetChanged();

	}
	@Override
	public void onPause() {
		super.onPause();
		imageLoader.setPauseWork(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
