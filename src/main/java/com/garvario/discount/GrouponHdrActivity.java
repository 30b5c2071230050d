/*
 * Shows a paged list of group-buy deals for the chosen city, loaded from a server URL built from
 * the city, type, subtype, search word and sort settings. onCreate reads preferences and intent
 * extras, builds the image loader, list and tabs, then initEmpty starts a RefreshTask. Each task
 * calls fetchPage on a background thread, which stores the response in resultKey and has
 * parseResult fill items, the counts and filter; the UI-thread callback then updates the adapter,
 * footer and title. LoadMoreTask fetches the next page into a copy of the list, and sort or city
 * changes restart the cycle through initEmpty. pageNumber, items and resetList are shared by all
 * these steps and must be set before a task starts.
 */
package com.garvario.discount;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.life.LifeSearchActivity;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.GroupBuyService;
import com.garvario.service.LifeDataSource;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.RequestExecutor;
import com.garvario.view.ExpandTabView;
import com.garvario.view.ViewMiddle;
import com.garvario.view.ViewRight;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrouponHdrActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener {

	private GroupBuyService dataStore = GroupBuyService.getInstance();
	private String city = "";
	private String groupType = "";
	private String subType = "";
	private String filter = "";
	/**
	 * Raw response text set by fetchPage; parseResult reads the list and the count fields from it
	 * through JsonUtil.
	 */
	String resultKey = "";
	/**
	 * Cache key for the list request and the adapter, one per city: "rt_groupon" followed by the
	 * city name.
	 */
	String listCacheKey = "";
	private String searchWord = "";
	private String sortField = "qsold";
	private String sortType = "1";
	private String hideActionBar = "N";
	/**
	 * mainCount, pageCount and currentPage come from the response fields maincnt, ppagecount and
	 * ppage in parseResult.
	 */
	private int mainCount = 0;
	private int pageCount = 0;
	private int currentPage = 0;
	/**
	 * Last seen value of the boolean pref "1"; onResume re-sets the adapter's items when that pref
	 * has changed.
	 */
	private boolean needReload=true;;
	@SuppressWarnings("unused")
	private final String[] sortLabels = { "按热度", "按购买人数", "按价格" };
	private final HashMap sortNames = new HashMap();
	@SuppressWarnings("unused")
	int unused = 0;
	@SuppressWarnings("unused")
	int unusedCount = 0;
	/**
	 * Next page to request: starts at 1, goes up by one after each successful load, and is set
	 * back to 1 by resetState.
	 */
	int pageNumber = 1;
	/**
	 * Stays -1 until the first successful refresh has parsed the category map into the middle tab,
	 * then 0 so that happens once.
	 */
	private int dataState = -1;
	MyListView listView;
	List items = new ArrayList();
	LinearLayout filterLayout;
	GrouponHdrAdapter adapter;

	private StringBuffer urlBuilder = new StringBuffer("");
	/**
	 * True for a full refresh, so parseResult starts an empty list; loadMore sets it false so the
	 * new page is appended.
	 */
	boolean resetList = Boolean.TRUE;
	/**
	 * resetState only clears items and pageNumber, and only removes the footer, while this is
	 * true.
	 */
	private boolean refreshing = Boolean.TRUE;
	boolean canLoadMore = Boolean.FALSE;
	private ActionBar actionBar = null;
	private ImageLoader imageLoader;
	
	private AlertDialog dialog;
	private ExpandTabView tabView;
	ViewMiddle middleView;
	ViewRight rightView;
	private ArrayList tabViews = new ArrayList();
	private ArrayList areaItems = new ArrayList();
	/**
	 * Filled together with areaItems by parseCategoryMap from the response's filter text, then
	 * handed to the middle tab.
	 */
	private SparseArray subItems = new SparseArray();
	private View loadMoreView;
	private ProgressBar progressBar;
    private RelativeLayout loadMoreLayout;
	
	/**
	 * Action-bar button that shows or hides the filter layout.
	 */
	public class FilterAction implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return R.drawable.dropdown;
		}

		@Override
		public void performAction(View view) {
			toggleFilter();
		}
	}

	/**
	 * Action-bar button that opens LifeSearchActivity with suggtype "groupon".
	 */
	public class SearchAction implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return R.drawable.icon_search;
		}

		@Override
		public void performAction(View view) {
			Bundle bundle = new Bundle();
			bundle.putString("suggtype", "groupon");
			startActivityWithResult(LifeSearchActivity.class, bundle);
		}
	}

	/**
	 * Full reload: fetches the current page in the background, then rebuilds the list on the UI
	 * thread.
	 */
	private class RefreshTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoaded((Integer) result);
		}

		protected void onLoaded(Integer n) {
			// 0 means fetchPage finished without a network or API error.
			if (n == 0) {
				if (dataState == -1) {
					LifeDataSource.getInstance().parseCategoryMap(filter,
							areaItems, subItems);
					middleView.setData(areaItems, subItems);
					dataState = 0;
				}
				updateAdapter();
				updateTitle();
				// The load-more footer is added only when there are further pages, e.g. ppagecount
				// 3 adds it and 1 does not.
				if (pageCount > 1) {
					listView.addFooterView(loadMoreView);
				}
				listView.setListAdapter(adapter);
				listView.refreshComplete(true, "updtimeGroupon");
				adapter.notifyDataSetChanged();
				hideRefresh();
				// Only after the first page (before the increment below) is a page-1 request
				// queued under listCacheKey, whose result goes to updateListener.
				if (pageNumber == 1) {
					RequestExecutor.getInstance().enqueueRequest(listCacheKey,
							buildUrl(1), true, updateListener);
				}
				// After a first load this becomes 2, so the next loadMore asks for page 2.
				pageNumber = pageNumber + 1;
				canLoadMore = Boolean.TRUE;
				// The filter bar appears only after a successful load; resetState hides it again.
				filterLayout.setVisibility(View.VISIBLE);
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}

		}

		@Override
		protected Integer doInBackground(Object... params) {
			// Network and API errors both become -1, which makes onLoaded show the server error.
			try {
				fetchPage();
			} catch (NetException netEx) {
				return Integer.valueOf(-1);
			} catch (ApiException apiEx) {
				return -1;
			}
			return 0;
		}

	}

	private RefreshTask refreshTask = new RefreshTask();

	/**
	 * Fetches the page in pageNumber and appends it to the items already shown.
	 */
	private class LoadMoreTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoadMoreDone((Integer) result);
		}

		protected void onLoadMoreDone(Integer n) {
			// The spinner is hidden on both success and failure.
			progressBar.setVisibility(View.GONE);
			if (n == 0) {
				updateTitle();
								
				// The footer goes once the server reports the last page, e.g. ppage 3 with
				// ppagecount 3.
				if (pageCount == currentPage) {
					listView.removeFooterView(loadMoreView);
				}
				pageNumber = pageNumber + 1;
				// parseResult made a new list, so the adapter is given that instance.
				adapter.setItems(items, listCacheKey);
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}

		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchPage();
			} catch (NetException netEx) {
				return Integer.valueOf(-1);
			} catch (ApiException apiEx) {
				return -1;
			} catch(Exception ex){
				return -1;
			}
			return 0;
		}

	}
	/**
	 * Cancels whichever task is running, resets the list state and starts a new RefreshTask from
	 * page 1.
	 */
	private void initEmpty(){
		if (refreshTask != null
				&& refreshTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadMoreTask != null
				&& loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
			// The load-more spinner is hidden together with the cancelled task.
			progressBar.setVisibility(View.GONE);
		}
		resetState();
		resetList = true;
		refreshTask = new RefreshTask();
		refreshTask.execute();
	}
	final void loadMore() {
		// A request while a load is running cancels it instead of starting a second one; none
		// starts while a refresh runs.
		if (loadMoreTask != null
				&& loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
		} else if (refreshTask.getStatus() != BackgroundTask.TaskStatus.RUNNING) {
			// Marks this fetch as an append, so parseResult copies the earlier pages instead of
			// starting over.
			resetList = false;
			progressBar.setVisibility(View.VISIBLE);
			loadMoreTask = new LoadMoreTask();
			loadMoreTask.execute();
		}
	}

	private LoadMoreTask loadMoreTask = new LoadMoreTask();
	/**
	 * Receives the result of the page-1 request queued in onLoaded.
	 */
	RequestExecutor.RequestListener updateListener = new GrouponHdrLoadListener(
			this);

	/**
	 * The order matters: the image loader must exist before initListView builds the adapter, the
	 * tab views before setupTabs, and the views before initEmpty touches them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grouponhdr_list_item);
		sortNames.put("incper", "按热度");
		// "time", the default pref value, is sent as "incper", so its tab title is the same.
		sortNames.put("time", "按热度");
		sortNames.put("qsold", "按购买人数");
		sortNames.put("price", "按价格");
		// Cleared so buildUrl does not replace groupType and subType with a category left in these
		// shared fields.
		GarvarioApp.category = "";
		GarvarioApp.extraParam = "";
		city = AppUtils.getInstance().getPrefString("city", "广州");
		searchWord = getIntent().getExtras().getString("searchwd", "");
		hideActionBar = urlEncode(getIntent().getExtras().getString("hdbar"));
		// The preference default "time" is later turned into "incper" by buildUrl.
		sortField = AppUtils.getInstance().getPrefString("grouponsortfield", "time");
		sortType = AppUtils.getInstance().getPrefString("grouponsorttype", "0");
		pageNumber = 1;
		listCacheKey = "rt_groupon" + city;
		 actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new BaseActivity.BackAction());
		ImageCache.Config cacheparams = new ImageCache.Config("images");
		// For example, a memory class of 48 MB gives a memory cache of 1024*1024*48/3 = 16,777,216
		// bytes.
		final int memClass = DeviceUtils.getMemoryClassMb(this);
		// Use 1/3 of the available memory for this memory cache.
		cacheparams.memoryCacheSize = 1024 * 1024 * memClass / 3;
		// Images are decoded at screen width plus 30 by a third of the screen height plus 10.
		imageLoader = new ImageLoader(this,
				GarvarioApp.screenWidth + 30, GarvarioApp.screenHeight / 3 + 10);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading,
				GarvarioApp.screenWidth + 30, GarvarioApp.screenHeight / 3 + 10);
		imageLoader.setImageCache(ImageCache.create(cacheparams));

		initRefreshView();
		initListView();
		initViews();
		setupTabs();
		setupTabListeners();
		initEmpty();
	}

	private void initViews() {
		tabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		middleView = new ViewMiddle(this);
		rightView = new ViewRight(this);
		rightView.setItems(sortLabels);
	}

	/**
	 * Tab 0 is the category view and tab 1 the sort view; applySort relies on this order when it
	 * reads the title at index 1.
	 */
	private void setupTabs() {
		tabViews.add(middleView);
		tabViews.add(rightView);

		ArrayList tabCategories = new ArrayList();
		tabCategories.add("类别");
		tabCategories.add("排序");
		tabView.setValue(tabCategories, tabViews);
		// init buttom default value 初始化底部默认值
		tabView.setTitle("全部团购", 0);
		tabView.setTitle((String) sortNames.get(sortField), 1);
	}

	private void setupTabListeners() {
		middleView.setOnSelectListener(new GrouponHdrMiddleListener(this));
		rightView.setOnSelectListener(new GrouponHdrViewRightListener(this));
	}

	private void toggleFilter() {
		if (filterLayout.getVisibility() == View.VISIBLE) {
			filterLayout.setVisibility(View.GONE);
		} else if (filterLayout.getVisibility() == View.GONE) {
			filterLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the open tab panel, sets the new title on the tab that fired, maps the sort tab's
	 * title to sortField and sortType, saves both and reloads. For example, choosing the price
	 * label gives sortField "price" and sortType "1".
	 */
	void applySort(View view, String status) {
		tabView.onPressBack();
		int index = indexOfView(view);
		if (index >= 0 && !tabView.getTitle(index).equals(status))
			tabView.setTitle(status, index);
		String text="";
		text = tabView.getTitle(1);

		sortNames.put("0", "按热度");
		sortNames.put("1", "按购买人数");
		sortNames.put("2", "按价格");
		// A title matching none of these labels leaves the previous sortField and sortType.
		if ("按热度".equals(text)) {
			sortField = "incper";
			sortType="0";
		} else if ("按折扣".equals(text)) {
			sortField = "dper";
			sortType="1";
		} else if ("按购买人数".equals(text)) {
			sortField = "qsold";
			sortType="0";
		}else if ("按价格".equals(text)) {
			sortField = "price";
			sortType="1";
		}
		
		// Saved so the next onCreate starts with the same sort.
		putStringPref("grouponsortfield", sortField);
		putStringPref("grouponsorttype", sortType);
		initEmpty();
	}

	/**
	 * Matches by identity in tabViews and returns -1 for a view that is not a tab.
	 */
	private int indexOfView(View view) {
		int index = -1;
		for (int i = 0; i < tabViews.size(); i++) {
			if (tabViews.get(i) == view) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onBackPressed() {
		// The activity only finishes when onPressBack() returns false.
		if (!tabView.onPressBack())
			finish();
	}

	private void initListView() {
		adapter = new GrouponHdrAdapter(this, imageLoader);
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreLayout = (RelativeLayout)loadMoreView.findViewById(R.id.rl_load_more);
        progressBar = (ProgressBar)loadMoreView.findViewById(R.id.rectangleProgressBar);

		listView = (MyListView) findViewById(R.id.g_list_item_sub);
		filterLayout = (LinearLayout) findViewById(R.id.llfilter);

		if (hideActionBar.equals("Y")){
			actionBar.setVisibility(View.GONE);			
			overrideTransition(com.tools.garvario.R.anim.push_up_in, com.tools.garvario.R.anim.push_up_out);						
		}

		// When opened as a non-main list or with the action bar hidden, the actions and filter bar
		// are removed and subType and sort come from the extras instead of the preferences.
		if ("N".equals(urlEncode(getIntent().getExtras().getString("mainGroupon")))
				|| hideActionBar.equals("Y")) {
			actionBar.removeAllActions();
			filterLayout.setVisibility(View.GONE);
			subType = getIntent().getExtras().getString("ssubtype", "");
			sortField = getIntent().getExtras().getString("grouponsortfield");
			sortType = getIntent().getExtras().getString("grouponsorttype");				
		}
		groupType = getStringPref("groupontype", "");
		// A search clears type and subtype, so buildUrl falls back to its default pair unless a
		// shared category is set.
		if (!"".equals(searchWord)){
			groupType ="";
			subType="";
		}
		if (!"".equals(searchWord))
			actionBar.setTitle(searchWord);
		loadMoreLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnRefreshListener(new GrouponHdrLoadMoreListener(this));
		listView.setOnScrollListener(new GrouponHdrScrollListener(this));
				
	}

	/**
	 * With no search the title reads city, type, the fixed suffix, then "-" and subtype when they
	 * are present.
	 */
	private void updateTitle() {
		if (mainCount == 0)
			showMessage("暂时没有数据");

		if ("".equals(searchWord)){
			actionBar.setTitle(city
					+ withPrefix(groupType, "")
					+ "团购" + withPrefix(subType, "-"));
		}else{
			actionBar.setTitle(searchWord);
		}
	}

	/**
	 * Returns prefix + term, or "" for an empty term, e.g. ("x", "-") gives "-x".
	 */
	private String withPrefix(String term, String prefix) {
		if (!"".equals(term))
			return new StringBuilder(String.valueOf(prefix)).append(term)
					.toString();
		return "";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_title_actionhome:
			Bundle bundle = new Bundle();
			bundle.putString("suggtype", "groupon");
			startActivityWithResult(LifeSearchActivity.class, bundle);
			break;
		case R.id.rl_load_more:
			loadMore();
			break;
		case R.id.rl_load_refresh:
			initEmpty();
			break;


		}
	}

	/**
	 * The footer is removed under the same pageCount > 1 condition that made onLoaded add it. The
	 * actions are rebuilt: search only for the shopping type or no type, filter always.
	 */
	private void resetState() {
		if (pageCount > 1 && refreshing == Boolean.TRUE) {
			listView.removeFooterView(loadMoreView);
		}
		filterLayout.setVisibility(View.GONE);
		canLoadMore = Boolean.FALSE;
		if (refreshing == Boolean.TRUE) {
			items = new ArrayList();
			pageNumber = 1;
		}
		actionBar.removeAllActions();
		if ("购物".equals(groupType) || "".equals(groupType))
			actionBar.addAction(new SearchAction());
		actionBar.addAction(new FilterAction());
	}

	/**
	 * Clears and refills the shared buffer, and may also change groupType, subType and sortField.
	 * Page 1 sends an empty sa value; page 2 sends "sa=next" and "ppage=2".
	 */
	String buildUrl(int page) {
		urlBuilder.delete(0, urlBuilder.length());
		// A shared category other than the nearby value replaces the type and subtype.
		if (!"附近".equals(GarvarioApp.category) && !"".equals(GarvarioApp.category)){
			groupType = GarvarioApp.category;
			subType = GarvarioApp.extraParam;
		}
		if ("".equals(groupType) && "".equals(subType)) {
			groupType = "购物";
			subType = "全部购物";
		}
		if ("time".equals(sortField)) sortField="incper";
			
		urlBuilder.append(new StringBuilder(
				"http://www.tuan.example/mobTuanHdr.html?city=")
				.append(urlEncode(city)).append("&type=")
				.append(urlEncode(groupType)).append("&subtype=")
				.append(urlEncode(subType)).append("&searchwd=")
				.append(urlEncode(searchWord)).append("&sa=")
				.append(page <= 1 ? "" : "next").toString());
		urlBuilder.append("&sortfield="+urlEncode(sortField)+"&sorttype="+urlEncode(sortType)+"&ppage="+page);
		return urlBuilder.toString();
	}

	/**
	 * Runs on a task's background thread and blocks on get() until the response for pageNumber
	 * arrives.
	 */
	private void fetchPage() throws NetException, ApiException {
		resultKey = (String) getCachedRefNoCache(listCacheKey,
				buildUrl(pageNumber), true).get();
		parseResult();
	}

	final void parseResult() {
		// Only a full refresh starts a new list; a load-more copies the earlier pages, so the list
		// the adapter shows is never changed off the UI thread.
		List page = resetList ? new ArrayList() : new ArrayList(items);
		dataStore.getGroupBuys(resultKey, page);
		items = page;
		// The counts are converted from the JSON fields with toInt.
		mainCount = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(resultKey,
				"maincnt"));
		pageCount = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(resultKey,
				"ppagecount"));
		currentPage = AppUtils.getInstance().toInt(JsonUtil.getInstance().getValue(resultKey,
				"ppage"));
		// Category map text that the first successful refresh parses into the middle tab.
		filter = AppUtils.getInstance().toText(JsonUtil.getInstance().getValue(resultKey,
				"filter"));
	}

	private void updateAdapter() {
		adapter.setItems(items, listCacheKey);
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the saved city changed while away, the list is cleared and reloaded for the new city.
		if (!city.equals("")
				&& !city.equals(getStringPref("city", "广州"))) {
			city = getStringPref("city", "广州");
			items = new ArrayList();
			updateTitle();
			listView.removeFooterView(loadMoreView);
			initEmpty();
		}
		// Unlike updateTitle, this title also adds the optional actionBarTitle extra.
		actionBar.setTitle(city
				+ withPrefix(groupType, "")
				+ "团购"
				+ getIntent().getExtras().getString("actionBarTitle", "")
				+ withPrefix(subType, "-"));
		if (needReload != AppUtils.getInstance().getPrefBoolean("1", true)){
			adapter.setItems(items, listCacheKey);
		}
		needReload = AppUtils.getInstance().getPrefBoolean("1", true);
		// Resumes the image loading that onPause stopped.
		imageLoader.setPauseWork(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onPause() {
		super.onPause();
		if (hideActionBar.equals("Y"))		
			overrideTransition(com.tools.garvario.R.anim.push_down_in, com.tools.garvario.R.anim.push_down_out);						
		// Stops background image loading while the activity is not in front.
		imageLoader.setPauseWork(true);
	}

	@Override
    public void onDestroy() {
    	super.onDestroy();
		if (dialog != null) { 
			dialog.dismiss(); 
		}						
	}

}
