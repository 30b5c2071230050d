/*
 * Shows the user's recently viewed food shops for the current city, read from a stored preference
 * map, both as a flat filterable list and as a list grouped by subtype. onCreate builds the views
 * and adapters and starts LifeLoadTask through initEmpty. The task runs loadHistory to order the
 * entries into historyList and to build groupList and childLists, then feeds both adapters and
 * calls requestShopInfo, which sends one request naming every shop in the history. The reply goes
 * to HistoryLifeRefreshListener. The top tabs switch between the two lists, and typing in the
 * search box filters the flat list.
 */
package com.tools.garvario;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.garvario.base.MyListView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.life.LifeListAdapter;
import com.garvario.life.ShopExpandableAdapter;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.LifeDataSource;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistroyLifeActivity extends BaseActivity implements TextWatcher {

	// 上方按钮
	private LinearLayout topLayout;
	private RadioButton leftTab, rightTab;
	// 搜索框
	private LinearLayout searchLayout;
	private EditText keywordInput;
	// 排序、筛选按钮
	private LinearLayout filterLayout;

	// 列表数据
	LifeDataSource config = LifeDataSource.getInstance();
	private String cityName = "";
	/**
	 * Preference key for this city's history: the city name, with a default when none is stored,
	 * plus a fixed suffix.
	 */
	String cacheKey = "";
	private ImageLoader imageLoader;
	int pageCount = 0;

	/**
	 * extras and filterText are passed unchanged to both adapters on every setData call.
	 */
	Map extras = new HashMap();
	// 展示列表
	MyListView listView;
	private ExpandableListView expandableList;

	LifeListAdapter listAdapter;
	ShopExpandableAdapter expandAdapter;

	List historyList = new ArrayList();
	HashMap historyMap = new HashMap();
	List groupList = new ArrayList();
	List childLists = new ArrayList();

	private RelativeLayout loadMoreLayout;
	private AlertDialog dialog;
	private View loadMoreView;

	String filterText = "";
	private BackgroundTask loadTask = new LifeLoadTask();

	/**
	 * Cancels a load that is still running and starts a new one, so loadTask always refers to the
	 * latest load.
	 */
	private void initEmpty() {
		if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new LifeLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_list_item);
		initImageLoader();
		
		View ll = getLayoutInflater().inflate(R.layout.search_input_content, null);
		
		cityName = AppUtils.getInstance().getPrefString("city", "广州");
		cacheKey = cityName + "hisLife1.2.6";
		
		listAdapter = new LifeListAdapter(this, imageLoader);
		expandAdapter = new ShopExpandableAdapter(this);

		// 加载更多
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.rl_load_more);

		listView = (MyListView) findViewById(R.id.life_list_item_sub);
		expandableList = (ExpandableListView) findViewById(R.id.plist1);
		
		topLayout = (LinearLayout) findViewById(R.id.ll1);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("最近浏览(美食)");
		actionBar.setHomeAction(new BackAction());
		
		// 搜索框
		searchLayout = (LinearLayout) ll.findViewById(R.id.sic);
		// 筛选
		filterLayout = (LinearLayout) findViewById(R.id.filter);
		// 由搜索框
		keywordInput = (EditText) ll.findViewById(R.id.please_input_keywords);
		// 上方按钮
		leftTab = (RadioButton) findViewById(R.id.top_btn_left);
		rightTab = (RadioButton) findViewById(R.id.top_btn_right);
		leftTab.setTextColor(Color.WHITE);
		searchLayout.setVisibility(View.VISIBLE);
		filterLayout.setVisibility(View.VISIBLE);
		listView.setDivider(null);
		// The inflated search view becomes the list header; searchLayout and keywordInput were
		// looked up inside it, not in the activity layout.
		listView.addHeaderView(ll);
		initRefreshView();
		initEmpty();
		
		loadMoreLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		keywordInput.addTextChangedListener(this);
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		listView.setOnScrollListener(new ScrollLoadListener(this));
	}
	
	// 初始化图片缓存
	private void initImageLoader() {
		ImageCache.Config imageCacheConfig = new ImageCache.Config("images");
		// One third of the app's memory class goes to the in-memory image cache; for a 48 MB class
		// that is 48 * 1024 * 1024 / 3 = 16,777,216 bytes.
		imageCacheConfig.memoryCacheSize = DeviceUtils.getMemoryClassMb(this)
				* 1024 * 1024 / 3;
		imageLoader = new ImageLoader(this, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
		imageLoader.setImageCache(ImageCache.create(imageCacheConfig));
	}

	private String requestUrl = "";
	private TaskManager.ResultCallback callback = new HistoryLifeRefreshListener(this);
	private Runnable refreshTask = new LifeRefreshTask(this);

	/**
	 * Must run after loadHistory has filled historyList. Shop names are joined in list order with
	 * a space after each, so shops X and Y give "X Y ", and the result is URL-encoded together
	 * with the city name.
	 */
	private void requestShopInfo() {
		StringBuffer keywordBuffer = new StringBuffer("");
		keywordBuffer.append("");
		keywordBuffer.delete(0, keywordBuffer.length());
		for (int i = 0; i < historyList.size(); ++i) {
			keywordBuffer.append(((Map) historyList.get(i)).get("shop")).append(
					" ");
		}
		requestUrl = "http://www.dealfinder.example/mobTuanShop.html?city="
				+ urlEncode(cityName) + "&shopname="
				+ urlEncode(keywordBuffer.toString());
		// The fetched text is delivered to the HistoryLifeRefreshListener created for this
		// activity.
		TaskManager.getInstance().fetchString(requestUrl, callback);
	}

	private void resetTabColors() {
		leftTab.setTextColor(Color.GRAY);
		rightTab.setTextColor(Color.GRAY);
	}

	private class LifeLoadTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			onResult(((Integer) result).intValue());
		}

		/**
		 * On success, refreshAdapters fills both adapters, the lists are attached and filled
		 * again, and the shop request goes out only after that. A code of -1 from a failed load
		 * shows the server error text instead, and no shop request is made.
		 */
		protected void onResult(int resultCode) {
			if (resultCode == 0) {
				refreshAdapters();
				listView.setListAdapter(listAdapter);
				listAdapter.setData(historyList, extras, filterText,
						historyMap, true);
				expandableList.setAdapter(expandAdapter); // 设置适配对象
				expandAdapter.setData(groupList, childLists, extras, filterText);
				requestShopInfo();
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
		protected Integer doInBackground(Object... args) {
			try {
				loadHistory();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}
			return 0;
		}
	}

	private void loadHistory() throws NetException, ApiException {
		HashMap timeMap = new HashMap();
		Map subtypeMap = new HashMap();
		historyList = new ArrayList();
		// Unlike the group-buy history, no entries are dropped by end date; every stored entry is
		// loaded.
		historyMap = getPrefMap(cacheKey);

		Iterator iter = historyMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Each entry map is the key and its histimestamp the value, so entries whose maps are
			// equal collapse into one key; historyList then takes the keys in the iteration order
			// of the map that sortByValueDesc returns.
			timeMap.put(entry.getValue(),
					((Map) entry.getValue()).get("histimestamp"));
		}
		Map timeMap2 = AppUtils.getInstance().sortByValueDesc(timeMap);
		Iterator iter2 = timeMap2.entrySet().iterator();
		while (iter2.hasNext()) {
			Map.Entry entry = (Map.Entry) iter2.next();
			historyList.add((Map) entry.getKey());
		}
		Iterator iter3 = historyMap.entrySet().iterator();
		while (iter3.hasNext()) {
			Map.Entry entry = (Map.Entry) iter3.next();
			// One group per distinct non-empty subtype. Despite the indentation, the typeMap
			// creation and groupList.add sit inside the non-empty check, so an entry with an empty
			// subtype adds no group.
			if (!subtypeMap.containsKey(((Map) entry.getValue()).get("subtype"))) {
				if (!"".equals(toStr(((Map) entry.getValue()).get("subtype")))) {
					subtypeMap.put(
							toStr(((Map) entry.getValue()).get("subtype")),
							((Map) entry.getValue()).get("subtype"));
				Map typeMap = new HashMap();
				typeMap.put("group", ((Map) entry.getValue()).get("subtype"));
				groupList.add(typeMap);
			}
			}
		}
		// childLists[i] collects every entry whose subtype equals the value of groupList[i], found
		// by scanning all of historyMap once per group.
		for (int i = 0; i < groupList.size(); ++i) {
			Map tempMap = (Map) groupList.get(i);
			List childList = new ArrayList();
			Iterator iter4 = historyMap.entrySet().iterator();
			while (iter4.hasNext()) {
				Map.Entry entry = (Map.Entry) iter4.next();
				if (tempMap.get("group").equals(
						((Map) entry.getValue()).get("subtype"))) {
					childList.add((Map) entry.getValue());
				}
			}
			childLists.add(childList);
		}
	}

	private void refreshAdapters() {
		expandAdapter.setData(groupList, childLists, extras, filterText);
		listAdapter.setData(historyList, extras, filterText, historyMap, true);
	}

	@Override
	public void onClick(View view) {
		// Each tab greys both labels, then whitens its own and shows one list while hiding the
		// other.
		switch (view.getId()) {
			case R.id.top_btn_left:
				resetTabColors();
				leftTab.setTextColor(Color.WHITE);
				listView.setVisibility(View.VISIBLE);
				expandableList.setVisibility(View.GONE);
				break;
			case R.id.top_btn_right:
				resetTabColors();
				rightTab.setTextColor(Color.WHITE);
				listView.setVisibility(View.GONE);
				expandableList.setVisibility(View.VISIBLE);
				break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Image loading resumes here and is paused in onPause, so thumbnails load only while the
		// screen is in the foreground.
		imageLoader.setPauseWork(false);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		imageLoader.setPauseWork(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if one is held, so no dialog window stays open once the activity is
		// destroyed.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start,
				int before, int count) {
		// Each change to the search text is run through the list adapter's filter as a plain
		// string, and the list is then told to redraw.
		listAdapter.getFilter().filter(s.toString());
		listAdapter.notifyDataSetChanged();
	}
}
