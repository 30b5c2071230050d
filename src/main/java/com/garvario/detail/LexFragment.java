/*
 * Shows a paged list of activities for the chosen city, filtered by time, area and type dropdowns.
 * restartLoad cancels any running task and starts InitTask, which fetches through loadPage unless
 * needReload is false. After the first success InitTask builds the dropdowns; on each success it
 * shows the list, queues a background request for page 1 handled by refreshCallback, and advances
 * the shared "page" preference. LoadMoreTask fetches the page that preference names and appends
 * it. resetList decides whether parsePage starts over or appends, and refreshList saves a
 * non-empty list under fileKey before handing it to the adapter.
 */
package com.garvario.detail;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.GroupBuyService;
import com.garvario.service.LifeServiceData;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseFragment;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.garvario.util.RequestExecutor;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class LexFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
	
	private View rootView = null;
	public final String tag = "LexActivity";
	LifeServiceData dataManager = LifeServiceData.getInstance();
	LinearLayout filterLayout;
	CityAdapter adapter;
	private ImageView filterImage;
	TextView titleText;
	MyListView listView;
	private ImageLoader imageLoader;
	private boolean showImages;
	private String pageContent = "";
	/**
	 * parsePage always builds a new list, so the list already given to the adapter is not changed
	 * until refreshList passes the new one.
	 */
	List dataList;
	private StringBuffer urlBuilder;
	private String city = "";
	private String uid = "";
	private String bzzone = "";
	String bzzoneName = "";
	String miles = "";
	private String type = "";
	private String time = "";

	private String flag = "";
	private BackgroundTask initTask;
	private TextView selectedText;
	private BackgroundTask loadMoreTask;
	/**
	 * Filled by parsePage from the maincnt, ppagecount and ppage fields of each response.
	 */
	private int mainCount = 0;
	private int pageCount = 0;
	private int currentPageIndex = 0;
	/**
	 * True makes parsePage discard earlier rows; loadMore sets it false, and restartLoad sets it
	 * true only when it cancels a running InitTask.
	 */
	boolean resetList;
	/**
	 * -1 until the first successful InitTask has built the dropdowns.
	 */
	private int dropdownState = -1;
	private int savedScrollPos = 0;
	private int currentPage = 1;
	String cacheKey = "";
	/**
	 * Last chosen position for each dropdown, used to ignore a repeat selection of the same entry.
	 */
	private int timeSelection = 0;
	private int bzzoneSelection = 0;
	private int typeSelection = 0;
	/**
	 * False means a saved time or type was restored at dropdown setup; the next change on that
	 * dropdown then only sets the flag back to true without reloading, and resetFilter acts only
	 * while both flags are true.
	 */
	private boolean timeFilterPending;
	private boolean typeFilterPending;
	/**
	 * InitTask fetches only while this is true and clears it after a successful fetch; resetFilter
	 * and a city change in onResume set it again.
	 */
	private boolean needReload;
	private View loadMoreView;
	private String currKey;
	private String fileKey;
	RequestExecutor.RequestListener refreshCallback;

	int lastTop = 0;
	int lastPosition = 0;
	// distance labels
	final String[] distanceLabels = { "500米", "1千米", "2千米", "5千米", "全城" };
	/**
	 * Pairs by index with distanceLabels: index 2 pairs the 2 km label with "2.0", and the last,
	 * whole-city label pairs with an empty value.
	 */
	final String[] distanceValues = { "0.5", "1.0", "2.0", "5.0", "" };
	private RelativeLayout loadMoreLayout;
	private ProgressBar loadMoreProgress;

	/**
	 * Creates both tasks and the refresh callback up front so restartLoad and onDestroy always
	 * find task objects to check or cancel.
	 */
	public LexFragment() {
		showImages = true;
		dataList = new ArrayList();
		urlBuilder = new StringBuffer("");
		resetList = Boolean.TRUE;
		timeFilterPending = Boolean.TRUE;
		typeFilterPending = Boolean.TRUE;
		needReload = Boolean.TRUE;
		currKey = "LexFragment:CURR_KEY_CONTENT";
		fileKey = "LexFragment:FILE_KEY_CONTENT";
		initTask = new InitTask();
		loadMoreTask = new LoadMoreTask();
		refreshCallback = new LoadCallback(this);
	}

	/**
	 * Cancels a running InitTask, switching to replace mode, and a running LoadMoreTask; it then
	 * empties the list when a reload is due and starts a fresh InitTask.
	 */
	final void restartLoad() {
		if (initTask != null
				&& initTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			resetList = true;
			initTask.cancel(true);
		}
		if (loadMoreTask != null
				&& loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
			// loadMoreProgress exists only after initViews, which onCreateView runs before its own
			// restartLoad call.
			loadMoreProgress.setVisibility(View.GONE);
		}
		// When needReload is false the current dataList is kept and InitTask only redisplays it.
		if (needReload) {
			dataList = new ArrayList();
			refreshList();
		}
		initTask = new InitTask();
		initTask.execute();
	}

	/**
	 * Calling it while a page is still loading cancels that load instead of starting another.
	 */
	final void loadMore() {
		if (loadMoreTask != null
				&& loadMoreTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadMoreTask.cancel(true);
		} else {
			resetList = false;
			loadMoreProgress.setVisibility(View.VISIBLE);
			loadMoreTask = new LoadMoreTask();
			loadMoreTask.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		city = getPrefString("city", "广州");
		// The cache key is per city: "rt_cactivity" followed by the city name.
		cacheKey = "rt_cactivity" + city;
		time = AppUtils.getInstance().getPrefString("lexactime", "");
		type = AppUtils.getInstance().getPrefString("lexactype", "");
		// currentPage is 1 here, so the first loadPage asks for page 1.
		AppUtils.getInstance().putPrefInt("page", currentPage);
		ImageCache.Config config = new ImageCache.Config("images");
		// The memory class in MB is converted to bytes and a third goes to the memory cache; 48 MB
		// gives 50331648 bytes and a 16777216-byte cache.
		int maxmem = DeviceUtils.getMemoryClassMb(getActivity()) * 1048576;
		config.memoryCacheSize = maxmem / 3;
		imageLoader = new ImageLoader(getActivity(), 85, 110);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading, 85, 110);
		imageLoader.setImageCache(ImageCache.create(config));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This cached list survives only if needReload is already false; otherwise restartLoad
		// below replaces it with an empty list.
		dataList = loadCacheList(fileKey);
		rootView = inflater.inflate(R.layout.act_per_activity, container, false);
		savedScrollPos = getPrefInt(currKey, 0);
		initRefreshView(rootView, inflater);
		initViews(inflater, container);
		restartLoad();
		return rootView;
	}

	/**
	 * Empty or null lists are never written, so an empty result leaves the last saved list in
	 * place.
	 */
	private void saveList() {
		if (dataList != null && dataList.size() > 0) {
			saveCacheList(dataList, fileKey);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(LayoutInflater inflater, ViewGroup container) {
		adapter = new CityAdapter(GarvarioApp.instance.getApplicationContext(),
				imageLoader);
		loadMoreView = inflater.inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView
				.findViewById(R.id.rl_load_more);
		loadMoreProgress = (ProgressBar) loadMoreView
				.findViewById(R.id.rectangleProgressBar);

		listView = (MyListView) rootView.findViewById(R.id.perlist1);
		filterLayout = (LinearLayout) rootView.findViewById(R.id.llfilter);
		filterImage = (ImageView) rootView.findViewById(R.id.filterimg);
		titleText = (TextView) rootView.findViewById(R.id.title);
		listView.setOnItemClickListener(this);
		loadMoreLayout.setOnClickListener(this);
		filterImage.setOnClickListener(this);
		titleText.setOnClickListener(this);
		listView.setOnRefreshListener(new RefreshListener(this));
		listView.setOnScrollListener(new ScrollListener(this));
	}

	final void saveScrollPosition() {
		putPrefInt(currKey, lastPosition);
	}

	@Override
	public String getPrefString(String key, String defaultValue) {
		return AppUtils.getInstance().getPrefString(key, defaultValue);
	}

	@Override
	public void putPrefString(String key, String value) {
		AppUtils.getInstance().putPrefString(key, value);
	}

	/**
	 * Options come from the keys dyntime, dynbzzone and dyntypename of pageContent, so this needs
	 * a response already loaded; the current time, area and type are passed as the selection.
	 */
	private void setupFilters() {
		setupSpinner(
				R.id.g_dropdwn_time,
				GroupBuyService.getInstance().resolveCategories(pageContent, "dyntime", "全部时间",
						"tuanList"), time, rootView)
				.setOnItemSelectedListener(this);
		setupSpinner(
				R.id.g_dropdwn_bzzone,
				GroupBuyService.getInstance().resolveCategories(pageContent, "dynbzzone", "全部地区",
						"tuanList"), bzzone, rootView)
				.setOnItemSelectedListener(this);
		setupSpinner(
				R.id.g_dropdwn_type,
				GroupBuyService.getInstance().resolveCategories(pageContent, "dyntypename",
						"全部类型", "tuanList"), type, rootView)
				.setOnItemSelectedListener(this);
	}

	/**
	 * Acts only when neither saved filter is still waiting to be restored: it drops the footer
	 * when several pages exist, marks a reload and sets the page preference back to 1.
	 */
	final void resetFilter() {
		if (pageCount > 1 && timeFilterPending && typeFilterPending) {
			listView.removeFooterView(loadMoreView);
		}
		if (timeFilterPending && typeFilterPending) {
			needReload = Boolean.TRUE;
			AppUtils.getInstance().putPrefInt("page", 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_load_more:
			loadMore();
			break;
		case R.id.rl_load_refresh:
			restartLoad();
			break;
		case R.id.title:
		case R.id.filterimg:
			toggleFilter();
			break;
		default:
			break;
		}
	}

	private void toggleFilter() {
		if (filterLayout.getVisibility() == 0) {
			filterLayout.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
		} else if (filterLayout.getVisibility() == View.GONE) {
			filterLayout.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
		}
	}

	private void showDistanceDialog() {
		AlertDialog.Builder builder = DeviceUtils
				.createDialogBuilder(getActivity());
		builder.setTitle("设置");
		builder.setSingleChoiceItems(distanceLabels, -1,
				new DialogClickListener(this));
		builder.show();
	}

	/**
	 * Each dropdown ignores a repeat of its last position; otherwise it stores the chosen text,
	 * storing the all-entries label as empty, and reloads. With timeSelection 0, choosing position
	 * 2 saves the time preference, reloads unless a restored value is being absorbed, and sets
	 * timeSelection to 2.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		String selected = parent.getItemAtPosition(position).toString();
		switch (parent.getId()) {
		case R.id.g_dropdwn_time:
			if (timeSelection == position) {
			} else {
				time = "全部时间".equals(selected) ? "" : selected;
				selectedText = (TextView) view;
				selectedText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				timeSelection = 0;
				resetFilter();
				putPrefString("lexactime", time);
				if (!timeFilterPending) {
					timeFilterPending = Boolean.TRUE;
				} else {
					restartLoad();
				}
			}
			timeSelection = position;
			return;

		case R.id.g_dropdwn_bzzone:
			if (bzzoneSelection == position) {
			} else {
				miles = "";
				bzzone = "全部地区".equals(selected) ? "" : selected;
				selectedText = (TextView) view;
				selectedText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				// Choosing the current location opens the distance dialog instead of reloading;
				// miles was cleared just before.
				if ("当前位置".equals(selected)) {
					bzzoneSelection = 0;
					showDistanceDialog();
				} else {
					bzzoneSelection = 0;
					resetFilter();
					restartLoad();
				}
			}
			bzzoneSelection = position;
			return;

		case R.id.g_dropdwn_type:
			if (typeSelection == position) {
			} else {
				type = "全部类型".equals(selected) ? "" : selected;
				selectedText = (TextView) view;
				selectedText.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);

				typeSelection = 0;
				resetFilter();
				putPrefString("lexactype", type);
				if (!typeFilterPending) {
					typeFilterPending = Boolean.TRUE;
				} else {
					restartLoad();
				}
			}
			typeSelection = position;
			return;
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Only spaces are escaped: "a b" becomes "a%20b" and other characters pass unchanged.
	 */
	public String encodeUrl(String str) {
		return AppUtils.getInstance().toText(str).replaceAll(" ", "%20");
	}

	/**
	 * Page 1 sends an empty sa and later pages send sa=next, so page 3 ends with
	 * "&sa=next&ppage=3"; the position preferences gxpos and gypos are appended unescaped.
	 */
	String buildUrl(int page) {
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.appsite.example/mobcactivity.html?bxpos="
						+ getPrefString("gxpos", "")
						+ "&miles="
						+ encodeUrl(miles)
						+ "&bypos="
						+ getPrefString("gypos", "")
						+ "&city="
						+ encodeUrl(city)
						+ "&time="
						+ encodeUrl(time)
						+ "&uid="
						+ encodeUrl(uid)
						+ "&bzzone=" + encodeUrl(bzzone) + "&type="
						+ encodeUrl(type) + "&flag=" + encodeUrl(flag)
						+ "&sa=" + (page <= 1 ? "" : "next") + "&ppage=");
		urlBuilder.append(page);
		return urlBuilder.toString();
	}

	/**
	 * Runs inside the tasks' doInBackground; the page number comes from the shared "page"
	 * preference rather than an argument.
	 */
	private void loadPage() throws NetException, ApiException {
		currentPage = AppUtils.getInstance().getPrefInt("page", 1);
		pageContent = (String) getCacheRef(cacheKey, buildUrl(currentPage),
				true).get();
		parsePage(pageContent);
	}

	/**
	 * Builds a fresh list or a copy of the current one, then appends the parsed rows and updates
	 * the page counters.
	 */
	final void parsePage(String json) {
		ArrayList items = new ArrayList();
		if (resetList) {
			dataList = new ArrayList();
		} else {
			dataList = new ArrayList(dataList);
		}

		dataManager.addGroupBuys(json, items);
		mainCount = AppUtils.getInstance().toInt(
				JsonUtil.getInstance().getValue(json, "maincnt"));
		pageCount = AppUtils.getInstance().toInt(
				JsonUtil.getInstance().getValue(json, "ppagecount"));
		currentPageIndex = AppUtils.getInstance().toInt(
				JsonUtil.getInstance().getValue(json, "ppage"));

		dataList.addAll(items);
	}

	/**
	 * Saves before handing over so the cache holds what the adapter shows, unless the list is
	 * empty.
	 */
	final void refreshList() {
		saveList();
		adapter.setItems(dataList);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, 1, 0,
				com.tools.garvario.R.string.omenu_city).setIcon(
				android.R.drawable.ic_menu_add);
		(AppUtils.getInstance().getPrefBoolean("1", true) ? menu
				.add(0, 6, 0,
						com.tools.garvario.R.string.omenu_showimg) : menu.add(
				0, 6, 0, com.tools.garvario.R.string.omenu_hideimg))
				.setIcon(android.R.drawable.ic_menu_upload_you_tube);
		super.onCreateOptionsMenu(menu, inflater);
	}

	private class InitTask extends BackgroundTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}

		@Override
		protected Integer doInBackground(Object... args) {
			try {
				// Clears the reload flag after a successful load, so a restart with no filter
				// change shows dataList again without fetching.
				if (needReload) {
					loadPage();
					needReload = Boolean.FALSE;
				}
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onResult(Integer resultCode) {
			if (resultCode == 0) {
				// Only the first successful load builds the dropdowns; a saved non-empty time or
				// type marks that dropdown as waiting for its restored selection.
				if (dropdownState == -1) {
					setupFilters();
					dropdownState = 0;

					if (!time.equals(""))
						timeFilterPending = Boolean.FALSE;
					if (!type.equals(""))
						typeFilterPending = Boolean.FALSE;

				}
				// With no time, area "X" with an empty bzzoneName and no type, this gives the
				// all-times label, then "X", then the all-types label, joined by "+".
				titleText.setText(("".equals(time) ? "时间全部" : time)
						+ "+"
						+ ("".equals(bzzone) ? "地区全部" : bzzone + bzzoneName)
						+ "+" + ("".equals(type) ? "类型全部" : type));
				refreshList();
				// Removing before adding keeps a single footer, shown only when more than one page
				// exists.
				listView.removeFooterView(loadMoreView);
				if (pageCount > 1) {
					listView.addFooterView(loadMoreView);
				}
				
				listView.setListAdapter(adapter);
				listView.setSelection(savedScrollPos);
				putPrefInt(currKey, savedScrollPos);
				listView.refreshComplete(true,"updtimeLex");
				
				hideRefresh();
				// Queues page 1 again with the flag false; refreshCallback handles the reply.
				RequestExecutor.getInstance().enqueueRequest(
						cacheKey,
						buildUrl(1),
						false,
						refreshCallback);
				
				// After loading page 1 the next load-more asks for page 2; when no fetch ran,
				// currentPage keeps its last value.
				AppUtils.getInstance().putPrefInt("page", currentPage + 1);
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}
	}

	private class LoadMoreTask extends BackgroundTask<Object, Void, Integer> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Object... args) {
			try {
				loadPage();
				return 0;
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			} catch (Exception e) {
				return -1;
			}
		}

		@Override
		protected void onResult(Integer resultCode) {
			loadMoreProgress.setVisibility(View.GONE);
			if (resultCode == 0) {
				// The footer is removed once the current page equals the page count, as with page
				// 5 of 5.
				if (pageCount == currentPageIndex) {
					listView.removeFooterView(loadMoreView);
				}
				refreshList();
				AppUtils.getInstance().putPrefInt("page", currentPage + 1);
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A changed city preference resets paging to page 1 and forces a reload.
		if (!city.equals("") && !city.equals(getPrefString("city", "广州"))) {
			city = getPrefString("city", "广州");
			AppUtils.getInstance().putPrefInt("page", 1);
			needReload = Boolean.TRUE;
			restartLoad();
		}
		// A changed show-images preference rebinds the list.
		if (showImages != AppUtils.getInstance().getPrefBoolean("1", true)) {
			refreshList();
		}
		showImages = AppUtils.getInstance().getPrefBoolean("1", true);
		imageLoader.setPauseWork(false);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		imageLoader.setPauseWork(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the saved scroll position and deletes the cached list, so a new instance starts
		// at the top without the old rows.
		putPrefInt(currKey, 0);
		initTask.cancel(true);
		loadMoreTask.cancel(true);
		dataList = null;
		deleteCache(fileKey);
	}
}
