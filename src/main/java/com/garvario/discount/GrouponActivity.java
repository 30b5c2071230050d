/*
 * Shows a city's group-buy deals as a single list or, when the "ismulti" extra is "Y", a
 * two-column grid, loading them a page at a time from a URL built from city, search word, category
 * and sort settings. RefreshTask and LoadMoreTask both call fetchPage on a background thread,
 * which stores the parsed page in loadedPage and the paging counts in fields; back on the UI
 * thread a refresh replaces resultList with that page, while a load-more appends it. initEmpty
 * cancels running tasks before refreshing, and loadMore starts nothing while a refresh runs, so
 * neither is launched beside a running one of the other. Reaching the grid's bottom, the load-more
 * view, a sort choice and a city change all lead into these two entry points.
 */
package com.garvario.discount;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.garvario.view.ExpandTabView;
import com.garvario.view.ViewMiddle;
import com.garvario.view.ViewRight;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.MultiColumnListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrouponActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, PLA_AbsListView.OnScrollListener {
	GrouponListAdapter listAdapter;
	private GrouponSubAdapter gridAdapter;
	private ExpandTabView expandTabView;
	ViewMiddle middleView;
	ViewRight rightView;
	/**
	 * imageLoader sizes thumbnails for the single list; gridImageLoader sizes them to about half
	 * the screen for the grid.
	 */
	private ImageLoader imageLoader,gridImageLoader;
	private View loadMoreView;
	MyListView listView;
	private MultiColumnListView gridView;
	private RelativeLayout loadMoreLayout, bottomLoadMore;
	private GroupBuyService dataManager = GroupBuyService.getInstance();
	private ProgressBar loadProgress;
	private String city = "";
	/**
	 * City plus a fixed suffix; onResume uses it as the key of the preference map loaded into
	 * extraData.
	 */
	String cityCacheKey = "";
	private String type = "";
	private String subType = "";
	private String filterInfo = "";
	private String response = "";
	/**
	 * Set in onCreate to "rt_groupon" plus the city; passed to the fetch and to both adapters.
	 */
	private String cacheTag = "";
	private String searchWord = "";
	private String uid = "";
	/**
	 * Starting values only: onCreate replaces both with saved preferences, and initViews may
	 * replace them with intent extras.
	 */
	String sortField = "qsold";
	String sortType = "1";
	private String hdbarFlag = "N";
	private String isMulti = "";
	private String shopName = "";
	/**
	 * Filled by parseResponse from "maincnt", "ppagecount" and "ppage"; paging stops once
	 * pageCount equals currentPage.
	 */
	int mainCount = 0, pageCount = 0, currentPage = 0;
	private boolean lastFlag = true;
	private ImageView filterImage;
	private AlertDialog filterDialog;
	LinearLayout filterLayout;
	/**
	 * Labels for the sort tab; onSortSelected maps each label, by exact text, to a sort field and
	 * direction.
	 */
	private final String[] sortOptions = { "\u4eca\u65e5\u53d1\u5e03", "\u6309\u70ed\u5ea6", "\u6309\u6298\u6263", "\u6309\u8d2d\u4e70\u4eba\u6570", "\u6309\u4ef7\u683c" };
	/**
	 * Dialog choices: the second, third and fifth of the sortOptions labels.
	 */
	final String[] filterOptions = { "\u6309\u70ed\u5ea6", "\u6309\u6298\u6263",  "\u6309\u4ef7\u683c" };
	/**
	 * Maps a sort field to its label so the sort tab can show the saved choice.
	 */
	private final HashMap sortNames = new HashMap();

	int pageOffset = 0;
	/**
	 * Next page to request: starts at 1, is reset by resetPagingIfNeeded, and rises by one after
	 * each successful page.
	 */
	private int pageNumber = 1;
	/**
	 * Stays -1 until the first successful refresh fills the category tab, then 0, so categories
	 * are parsed only once.
	 */
	private int listMode = -1;

	protected Handler uiHandler = new Handler();

	HashMap extraData = new HashMap();
	/**
	 * resultList is what the adapters show; loadedPage is written by parseResponse on the worker
	 * thread and read after the task completes.
	 */
	private List resultList = new ArrayList();
	private List loadedPage = new ArrayList();
	private StringBuffer urlBuilder = new StringBuffer("");
	private boolean refreshFlag = Boolean.TRUE;
	private boolean resetOnRefresh = Boolean.TRUE;

	private ActionBar actionBar = null;

	private ArrayList tabViews = new ArrayList();
	private ArrayList filterItems = new ArrayList();
	private SparseArray filterSparseItems = new SparseArray();

	private BackgroundTask refreshTask = new RefreshTask();
	BackgroundTask loadMoreTask = new LoadMoreTask();
	private Runnable initRunnable = new GrouponLoadRunnable(this);

	/**
	 * Cancels a running refresh, restarts from page 1 with an empty list, and sets refreshFlag, and
	 * the first parsed page replaces the list rather than being appended.
	 */
	final void initEmpty() {
		if (refreshTask != null && refreshTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			refreshTask.cancel(true);
		}
		if (loadMoreTask != null && loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
			// The progress bar belongs to load-more, so it is hidden with the cancelled task
			// rather than left showing during the refresh.
			loadProgress.setVisibility(View.GONE);
		}
		resetPagingIfNeeded();
		refreshFlag = true;
		refreshTask = new RefreshTask();
		refreshTask.execute();
	}

	/**
	 * If a load-more task is running, this call cancels it and starts nothing. Otherwise, unless a
	 * refresh is running, it fetches the next page with refreshFlag false, and the new rows are appended.
	 */
	final void loadMore() {
		if (loadMoreTask != null && loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
			loadProgress.setVisibility(View.GONE);
		} else if (refreshTask == null || refreshTask.getStatus() != BackgroundTask.TaskStatus.RUNNING) {
			// Shows the progress bar, which onLoaded hides whatever the outcome.
			refreshFlag = false;
			loadProgress.setVisibility(View.VISIBLE);
			loadMoreTask = new LoadMoreTask();
			loadMoreTask.execute();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.tools.garvario.R.layout.groupon_list_item);
		sortNames.put("time", "\u4eca\u65e5\u53d1\u5e03");
		sortNames.put("incper", "\u6309\u70ed\u5ea6");
		sortNames.put("dper", "\u6309\u6298\u6263");
		sortNames.put("qsold", "\u6309\u8d2d\u4e70\u4eba\u6570");
		sortNames.put("price", "\u6309\u4ef7\u683c");
		// Clears the shared category so buildUrl does not narrow this list by a category set
		// elsewhere.
		GarvarioApp.category = "";
		GarvarioApp.extraParam = "";
		city = AppUtils.getInstance().getPrefString("city", "\u5e7f\u5dde");
		cityCacheKey = city + "hisGroupon1.2.6";
		// All five read getIntent().getExtras(), which must not be null.
		uid = urlEncode(getIntent().getExtras().getString("uid"));
		searchWord = urlEncode(getIntent().getExtras().getString("searchwd"));
		shopName = urlEncode(getIntent().getExtras().getString("shopname"));
		isMulti = urlEncode(getIntent().getExtras().getString("ismulti"));
		hdbarFlag = urlEncode(getIntent().getExtras().getString("hdbar"));

		sortField = AppUtils.getInstance().getPrefString("grouponsortfield", "time");
		sortType = AppUtils.getInstance().getPrefString("grouponsorttype", "0");

		cacheTag = "rt_groupon" + city;

		uiHandler.removeCallbacks(initRunnable);
		// removeCallbacks before posting keeps initRunnable queued at most once; with zero delay
		// it runs after onCreate returns.
		uiHandler.postDelayed(initRunnable, 0);

		actionBar = (ActionBar) findViewById(com.tools.garvario.R.id.actionbar);
		actionBar.setHomeAction(new BackAction());
		actionBar.addAction(new FilterActionItem());

		
		ImageCache.Config configV = new ImageCache.Config("images");
		int memClass = DeviceUtils.getMemoryClassMb(this);
		// A third of the memory class, in bytes: a 48 MB class gives 1024 * 1024 * 48 / 3 =
		// 16,777,216. Both loaders take a cache built from this one config.
		configV.memoryCacheSize = 1024 * 1024 * memClass / 3;
		imageLoader = new ImageLoader(this, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
		imageLoader.setLoadingImage(com.tools.garvario.R.drawable.detail_pic_loading, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
		imageLoader.setImageCache(ImageCache.create(configV));
		
		// Grid cell size from the screen: a 720 x 1280 screen gives 350 x 490.
		gridImageLoader = new ImageLoader(this, GarvarioApp.screenWidth/2-10, GarvarioApp.screenHeight/2-150);
		gridImageLoader.setLoadingImage(com.tools.garvario.R.drawable.detail_pic_loading, GarvarioApp.screenWidth/2-10, GarvarioApp.screenHeight/2-150);
		gridImageLoader.setImageCache(ImageCache.create(configV));
		
		// initViews needs actionBar, set above, and must precede initEmpty, whose task fills its
		// adapters; initTabViews must precede setupExpandTabs, which adds middleView and
		// rightView.
		initRefreshView();
		initViews();
		initTabViews();
		setupExpandTabs();
		bindTabListeners();
		initEmpty();
	}

	private void initTabViews() {
		expandTabView = (ExpandTabView) findViewById(com.tools.garvario.R.id.expandtab_view);
		middleView = new ViewMiddle(this);
		rightView = new ViewRight(this);
		rightView.setItems(sortOptions);

	}

	private void setupExpandTabs() {
		tabViews.add(middleView);
		tabViews.add(rightView);
		ArrayList labels = new ArrayList();
		labels.add("\u7c7b\u522b");
		labels.add("\u6392\u5e8f");

		// Labels and views pair by index, 0 category and 1 sort, which indexOfView and
		// onSortSelected rely on.
		expandTabView.setValue(labels, tabViews);
		expandTabView.setTitle("\u5168\u90e8\u56e2\u8d2d", 0);
		// An unknown saved sortField gives a null title here.
		expandTabView.setTitle((String) sortNames.get(sortField), 1);
	}

	private void bindTabListeners() {
		middleView.setOnSelectListener(new GrouponMiddleTextListener(this));

		rightView.setOnSelectListener(new GrouponViewRightListener(this));
	}

	void onSortSelected(View targetView, String text) {
		// Collapses the open panel, then retitles the tab that fired if its title differs from the
		// chosen text.
		expandTabView.onPressBack();
		int index = indexOfView(targetView);
		if (index >= 0 && !expandTabView.getTitle(index).equals(text)) {
			expandTabView.setTitle(text, index);
		}

		// This local hides the sortType field, so the branches below assign this.sortType.
		// Example: the third label sets "dper" and "1".
		String sortType = expandTabView.getTitle(1);
		sortNames.put("0", "\u4eca\u65e5\u53d1\u5e03");
		sortNames.put("1", "\u6309\u70ed\u5ea6");
		sortNames.put("2", "\u6309\u6298\u6263");
		sortNames.put("3", "\u6309\u8d2d\u4e70\u4eba\u6570");
		sortNames.put("4", "\u6309\u4ef7\u683c");

		if ("\u4eca\u65e5\u53d1\u5e03".equals(sortType)) {
			sortField = "time";
			this.sortType = "0";

		} else if ("\u6309\u70ed\u5ea6".equals(sortType)) {
			sortField = "incper";
			this.sortType = "0";

		} else if ("\u6309\u6298\u6263".equals(sortType)) {
			sortField = "dper";
			this.sortType = "1";

		} else if ("\u6309\u8d2d\u4e70\u4eba\u6570".equals(sortType)) {
			sortField = "qsold";
			this.sortType = "0";

		} else if ("\u6309\u4ef7\u683c".equals(sortType)) {
			sortField = "price";
			this.sortType = "1";

		}

		// The choice is saved and the list restarts from page 1; a title matching no branch keeps
		// the old sort but still refreshes.
		putStringPref("grouponsortfield", sortField);
		putStringPref("grouponsorttype", this.sortType);

		initEmpty();
	}

	private int indexOfView(View targetView) {
		for (int i = 0; i < tabViews.size(); i++) {
			// Compared by identity; -1 means the view is not a tab, and no title is changed.
			if (tabViews.get(i) == targetView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open tab panel; the activity finishes only when onPressBack returns
		// false.
		if (!expandTabView.onPressBack()) {
			finish();
		}
	}

	private void initViews() {

		listAdapter = new GrouponListAdapter(GarvarioApp.instance.getApplicationContext(), imageLoader);
		gridAdapter = new GrouponSubAdapter(GarvarioApp.instance.getApplicationContext(), gridImageLoader);
		loadMoreView = getLayoutInflater().inflate(com.tools.garvario.R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(com.tools.garvario.R.id.rl_load_more);
		loadProgress = (ProgressBar) loadMoreView.findViewById(com.tools.garvario.R.id.rectangleProgressBar);
		bottomLoadMore = (RelativeLayout) findViewById(com.tools.garvario.R.id.rl_load_more_m);
		filterImage = (ImageView) findViewById(com.tools.garvario.R.id.filterimg);
		listView = (MyListView) findViewById(com.tools.garvario.R.id.g_list_item_sub);
		gridView = (MultiColumnListView) findViewById(com.tools.garvario.R.id.gmlist);
		filterLayout = (LinearLayout) findViewById(com.tools.garvario.R.id.llfilter);
		filterLayout.setVisibility(View.GONE);
		// With hdbar "Y" the action bar is hidden and push-up transitions are used, matched by
		// push-down ones in onPause.
		if (hdbarFlag.equals("Y")) {
			actionBar.setVisibility(View.GONE);
			overrideTransition(com.tools.garvario.R.anim.push_up_in, com.tools.garvario.R.anim.push_up_out);
		}
		// For a non-main list or hdbar "Y", the sub type and sort come from the extras, unencoded,
		// overriding the preference values from onCreate.
		if ("N".equals(urlEncode(getIntent().getExtras().getString("mainGroupon"))) || hdbarFlag.equals("Y")) {
			filterLayout.setVisibility(View.GONE);
			subType = urlEncode(getIntent().getExtras().getString("ssubtype"));
			sortField = getIntent().getExtras().getString("grouponsortfield");
			sortType = getIntent().getExtras().getString("grouponsorttype");
		}
		type = getStringPref("groupontype", "");
		// A search word or uid clears the category, so the query is not also narrowed by the saved
		// type.
		if (!"".equals(searchWord) || !"".equals(uid)) {
			type = "";
			subType = "";
		}
		if (!"".equals(searchWord)) {
			actionBar.setTitle(searchWord.replaceAll("%20", " "));
		}
		filterImage.setVisibility(View.GONE);
		loadMoreLayout.setOnClickListener(this);
		filterImage.setOnClickListener(this);
        // The grid reports scrolling to this activity's onScroll; the list uses its own listener.
        gridView.setOnScrollListener(this);
		listView.setOnScrollListener(new GrouponScrollListener(this));
	}

	public class FilterActionItem implements ActionBar.Action {

		@Override
		public int getDrawable() {
			return com.tools.garvario.R.drawable.ic_dialog;
		}

		@Override
		public void performAction(View view) {
			showFilterDialog();

		}

	}

	private void updateTitle() {
		// A zero total shows a message; the title then comes from the "actionBarTitle" extra,
		// falling back to searchWord.
		if (mainCount == 0) {
			showMessage("\u6682\u65f6\u6ca1\u6709\u6570\u636e");
		}
		actionBar.setTitle(urlEncode(getIntent().getExtras().getString("actionBarTitle", searchWord)).replaceAll("%20", " "));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.tools.garvario.R.id.bt_title_actionhome: {
			Bundle bundle = new Bundle();
			bundle.putString("suggtype", "groupon");
			startActivityNew(LifeSearchActivity.class, bundle);
			break;
		}
		case com.tools.garvario.R.id.rl_load_more:
			loadMore();
			break;
		case com.tools.garvario.R.id.rl_load_refresh:
			initEmpty();
			break;
		case com.tools.garvario.R.id.filterimg:
			showFilterDialog();
			break;
		}

	}

	private void showFilterDialog() {
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
		builder.setItems(filterOptions, new GrouponSortDialogListener(this));
		// Kept so onDestroy can dismiss it; the choice is handled by GrouponSortDialogListener.
		filterDialog = builder.show();
	}

	private class RefreshTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			onRefreshed((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			showRefresh(getString(com.tools.garvario.R.string.processmsg));

		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchPage();

			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}

			return 0;
		}

		protected void onRefreshed(Integer result) {
			if (result == 0) {
				resultList = loadedPage;
				// Exactly one result opens its detail page and closes this list.
				if (resultList != null && resultList.size() == 1) {
					// a single result opens its detail page directly
					Bundle b = new Bundle();
					AppUtils.getInstance().putGrouponExtras((HashMap) resultList.get(0), b, cacheTag, "");
					startActivityNew(GrouponInfoActivity.class, b);
					finish();
				} else {

					if (listMode == -1) {
						LifeDataSource.getInstance().parseCategoryMap(filterInfo, filterItems, filterSparseItems);
						middleView.setData(filterItems, filterSparseItems);
						listMode = 0;
					}
					// Adapter data is set before the adapter is attached and notified.
					updateListView();
					updateTitle();
					if ("Y".equals(isMulti)) {
						gridView.setAdapter(gridAdapter);
						gridAdapter.notifyDataSetChanged();
					}else{
						listView.setListAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					}
					hideRefresh();
					// After page 1, the next loadMore asks for page 2.
					pageNumber++;

				}
			} else {
				showRefreshError(getString(com.tools.garvario.R.string.error_server_down));
			}

		}

	}

	private void resetPagingIfNeeded() {
		if (resetOnRefresh) {
			resultList = new ArrayList();
			pageNumber = 1;
		}
	}

	private String buildUrl(int page) {
		urlBuilder.delete(0, urlBuilder.length());
		// The category chosen in the first tab narrows the query, as on the deals home.
		if (!"\u9644\u8fd1".equals(GarvarioApp.category) && !"".equals(GarvarioApp.category)) {
			type = GarvarioApp.category;
			subType = GarvarioApp.extraParam;
		}
		if ("Y".equals(isMulti)) {
			type = "\u8d2d\u7269";
		}
		urlBuilder.append("http://www.groupbuy.example/mobTuan.html?city=").append(urlEncode(city)).append("&uid=").append(urlEncode(uid))
				.append("&type=").append(urlEncode(type)).append("&subtype=").append(urlEncode(subType)).append("&searchwd=")
				.append(urlEncode(searchWord)).append("&sa=").append(page <= 1 ? "" : "next");
		urlBuilder.append("&shopname=" + (urlEncode(shopName)) + "&sortfield=" + urlEncode(sortField) + "&sorttype=" + urlEncode(sortType)
				+ "&ppage=" + page);

		return urlBuilder.toString();
	}

	private void fetchPage() throws NetException, ApiException {
		// Runs on the worker thread of whichever task called it and overwrites response before
		// parsing it.
		response = (String) getCachedRefNoCache(cacheTag, buildUrl(pageNumber), true).get();
		parseResponse();
	}

	private void parseResponse() {
		// The page is kept apart here and applied to the list on the UI thread.
		List page = new ArrayList();
		dataManager.getGroupBuyDetails(response, page);
		loadedPage = page;

		// Missing keys go through toInt; e.g. ppagecount 5 with ppage 2 means more pages remain.
		mainCount = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(response, "maincnt"));
		pageCount = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(response, "ppagecount"));
		currentPage = AppUtils.getInstance().toInt((Object) JsonUtil.getInstance().getValue(response, "ppage"));
		filterInfo = AppUtils.getInstance().toText((Object) JsonUtil.getInstance().getValue(response, "filter"));

	}

	private void updateListView() {
		// Both views are hidden first so only the one matching isMulti is visible.
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		
		if ("Y".equals(isMulti)) {
			gridView.setVisibility(View.VISIBLE);
			gridAdapter.setItems(resultList, cacheTag);
		} else {
			listView.setVisibility(View.VISIBLE);
			listAdapter.setData(resultList, cacheTag, extraData, false, hdbarFlag);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!city.equals("")) {
			// A city changed elsewhere since the last resume reloads everything: new cache key,
			// stored extras, empty list and a refresh.
			if (!city.equals(getStringPref("city", "\u5e7f\u5dde"))) {
				city = getStringPref("city", "\u5e7f\u5dde");
				cityCacheKey = city + "hisGroupon1.2.6";
				resultList = new ArrayList();
				extraData = getPrefMap(cityCacheKey);
				updateTitle();
				initEmpty();
			}
		}
		actionBar.setTitle(urlEncode(getIntent().getExtras().getString("actionBarTitle", searchWord)).replaceAll("%20", " "));
		// When preference "1" has flipped since the last resume, the adapters get their data again
		// so rows redraw; lastFlag then records the new value.
		if (lastFlag != AppUtils.getInstance().getPrefBoolean("1", true)) {
			if ("Y".equals(isMulti)) {
				gridAdapter.setItems(resultList, cacheTag);
			}else{
				listAdapter.setData(resultList, cacheTag, extraData, false, hdbarFlag);
			}
			
		}
		lastFlag = AppUtils.getInstance().getPrefBoolean("1", true);
		// Resumes image loading that onPause stopped.
		imageLoader.setPauseWork(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The all-zero callback sent before any rows exist is ignored.
		if (firstVisibleItem == 0 && visibleItemCount == 0 && totalItemCount == 0) {
			return;
		}

		// At the bottom, e.g. 10 + 5 == 15, another page is fetched only if pages remain and no
		// load-more is running; elsewhere the bottom indicator is hidden.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (pageCount != currentPage && (loadMoreTask == null || loadMoreTask.getStatus() != BackgroundTask.TaskStatus.RUNNING)) {
				bottomLoadMore.setVisibility(View.VISIBLE);
				loadMore();
			}
		} else {
			bottomLoadMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		int itemsLastIndex = listAdapter.getCount();
		int lastIndex = itemsLastIndex + 1;

	}

	private class LoadMoreTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			onLoaded((Integer) result);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchPage();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			} catch (Exception e) {
				return -1;
			}

			return 0;
		}

		protected void onLoaded(Integer result) {
			loadProgress.setVisibility(View.GONE);
			if (result == 0) {
				// The new page is appended; when the last page has arrived, the footer is removed
				// from the list.
				resultList.addAll(loadedPage);
				updateTitle();
				if (pageCount == currentPage)
					listView.removeFooterView(loadMoreView);
				pageNumber++;
				if ("Y".equals(isMulti)) {
					gridAdapter.notifyDataSetChanged();
					// The grid's bottom indicator is hidden after each appended page.
					bottomLoadMore.setVisibility(View.GONE);
				}else
				    listAdapter.notifyDataSetChanged();
			} else {
				showRefreshError(getString(com.tools.garvario.R.string.error_server_down));
			}
		}

	}

	
	@Override
	public void onPause() {
		super.onPause();
		if (hdbarFlag.equals("Y"))
			overrideTransition(com.tools.garvario.R.anim.push_down_in, com.tools.garvario.R.anim.push_down_out);
		// Stops image loading while the screen is paused; onResume starts it again.
		imageLoader.setPauseWork(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the filter dialog if it has been shown, as the activity is destroyed.
		if (filterDialog != null)
			filterDialog.dismiss();
	}

}
