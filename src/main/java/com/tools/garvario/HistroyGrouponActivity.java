/*
 * Shows the user's recently viewed group-buy deals for the current city, read from a stored
 * preference map, both as a flat list and as a list grouped by subtype. onCreate builds the views
 * and adapters, then starts GrouponLoadTask through initEmpty. The task runs loadHistory, which
 * drops expired entries, orders the rest into historyList and builds groupList and childLists; its
 * result step hands these to both adapters. The two top tabs switch which list is visible. Tapping
 * a row opens GrouponInfoActivity with the row's fields, and a long press offers to delete that
 * row.
 */
package com.tools.garvario;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvario.base.MyListView;
import com.garvario.discount.GrouponExpandableAdapter;
import com.garvario.discount.GrouponInfoActivity;
import com.garvario.discount.GrouponListAdapter;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistroyGrouponActivity extends BaseActivity implements TextWatcher {

	// 上方按钮
	private LinearLayout topLayout;
	private RadioButton leftTab, rightTab;
	// 搜索框
	private LinearLayout searchLayout;
	private EditText keywordInput;
	// 排序、筛选按钮
	private LinearLayout filterLayout;
	// 列表数据
	private String cityName = "";
	/**
	 * Preference key for this city's history, built in onCreate as the city name plus a fixed
	 * suffix, so each city keeps its own history.
	 */
	private String cacheKey = "";
	private String rootName = "";

	private int pageCount = 0;
	int pageIndex = 0;
	MyListView listView;
	private ExpandableListView expandableList;
	private ImageLoader imageLoader;

	private String logTag = "HistroyGrouponActivity";
	/**
	 * The delete dialog offers only this one choice, at item index 0.
	 */
	private final String[] deleteOptions = new String[] { "删除该项" };

	/**
	 * historyList holds the non-expired entry maps in the order given by sortByValueDesc and feeds
	 * the flat list; historyMap holds those same entries under their preference keys. loadHistory
	 * replaces both on each run.
	 */
	List historyList = new ArrayList();
	HashMap historyMap = new HashMap();
	/**
	 * Parallel lists: groupList[i] is a map whose "group" value is one subtype, and childLists[i]
	 * holds every history entry with that subtype.
	 */
	private List groupList = new ArrayList();
	private List childLists = new ArrayList();

	GrouponListAdapter groupAdapter;
	private GrouponExpandableAdapter expandAdapter;
	private RelativeLayout loadMoreLayout;
	private View loadMoreView;

	private StringBuffer keywordBuffer = new StringBuffer("");
	private BackgroundTask loadTask = new GrouponLoadTask();

	/**
	 * Cancels a load that is still running and starts a new one, so loadTask always refers to the
	 * latest load.
	 */
	private void initEmpty() {
		if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new GrouponLoadTask();
		loadTask.execute();
	}

	/**
	 * onPreExecute shows the progress view, doInBackground runs loadHistory and returns 0, or -1
	 * on a NetException or ApiException, and onPostExecute unboxes that code into onResult.
	 */
	private class GrouponLoadTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			onResult(((Integer) result).intValue());
		}

		protected void onResult(int resultCode) {
			if (resultCode == 0) {
				refreshAdapters();
				// The load-more footer is added only when pageCount is above one.
				if (pageCount > 1) {
					listView.addFooterView(loadMoreView); // 设置列表底部视图
				}
				listView.setListAdapter(groupAdapter);
				groupAdapter.notifyDataSetChanged();
				
				// The adapter is attached before setData so the expandable list shows the new
				// groups and children.
				expandableList.setAdapter(expandAdapter); // 设置适配对象
				expandAdapter.setData(groupList, childLists, rootName);
				
				hideRefresh();
			} else {
				// Any non-zero code, which here is only -1 from a failed load, leaves the lists as
				// they were and shows the server error text.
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

	/**
	 * Only long presses on the flat list open the delete dialog; returning true consumes every
	 * long press, so Android does not also deliver a click for it.
	 */
	public boolean onItemLongClick(AdapterView parent, View itemView,
			int position, long id) {
		switch (parent.getId()) {
			case R.id.g_list_item_sub:
				showDeleteDialog(position);
				break;
			default:
		}
		return true;
	}

	private void showDeleteDialog(int position) {
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
		builder.setTitle("删除");
		builder.setItems(deleteOptions,
				new DeleteItemListener(this, position));
		builder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.groupon_list_item);
		initImageLoader();
		
		// The search header is inflated on its own; searchLayout and keywordInput are looked up
		// inside it, not in the activity layout, and it becomes the list header at addHeaderView
		// below.
		View ll = getLayoutInflater().inflate(R.layout.search_input_content, null);
		
		cityName = AppUtils.getInstance().getPrefString("city", "广州");
		// If no city preference is stored, the default city given here is used, so the key is
		// still well formed.
		cacheKey = cityName + "hisGroupon1.2.6";
		
		initRefreshView();
		rootName = "";

		groupAdapter = new GrouponListAdapter(this, imageLoader);
		expandAdapter = new GrouponExpandableAdapter(this, imageLoader);
		
		// 加载更多
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView
				.findViewById(R.id.rl_load_more);
		
		listView = (MyListView) findViewById(R.id.g_list_item_sub);
		expandableList = (ExpandableListView) findViewById(R.id.plist1);
		
		topLayout = (LinearLayout) findViewById(R.id.ll1);
		// 搜索框
		searchLayout = (LinearLayout) ll.findViewById(R.id.sic);
		// 筛选
		filterLayout = (LinearLayout) findViewById(R.id.filter);
		// 上方按钮
		leftTab = (RadioButton) findViewById(R.id.top_btn_left);
		rightTab = (RadioButton) findViewById(R.id.top_btn_right);
		leftTab.setTextColor(Color.WHITE);
		// 由搜索框
		keywordInput = (EditText) ll.findViewById(R.id.please_input_keywords);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("最近浏览(团购)");
		actionBar.setHomeAction(new BackAction());

		
		searchLayout.setVisibility(View.VISIBLE);
		filterLayout.setVisibility(View.VISIBLE);
		listView.setDivider(null);
		listView.addHeaderView(ll);
		// The adapters and views above must already exist, because the load's result step calls
		// into them.
		initEmpty();

		loadMoreLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		keywordInput.addTextChangedListener(this);
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
		listView.setOnScrollListener(new GrouponScrollListener(this));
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

	@Override
	public void onItemClick(AdapterView parent, View itemView, int position,
			long id) {
		LinearLayout ll = (LinearLayout) itemView;
		Bundle sourceInfo = new Bundle();
		switch (parent.getId()) {
			case R.id.g_list_item_sub:
				// Every field is read from the TextViews inside the row's first child. A row that
				// has no gtitle view breaks out before anything is read, so no activity is started
				// for it.
				TextView gtitle = (TextView) ll.getChildAt(0).findViewById(
						R.id.gtitle);
				if (gtitle == null) {
					break;
				}
				TextView genddt = (TextView) ll.getChildAt(0).findViewById(
						R.id.genddt);
				TextView gdesc = (TextView) ll.getChildAt(0).findViewById(
						R.id.gdesc);
				TextView gtips = (TextView) ll.getChildAt(0).findViewById(
						R.id.gtips);
				TextView price = (TextView) ll.getChildAt(0).findViewById(
						R.id.gprice);
				TextView value = (TextView) ll.getChildAt(0).findViewById(
						R.id.gvalue);
				TextView gimgpath = (TextView) ll.getChildAt(0).findViewById(
						R.id.gimgpath);
				TextView gdealurl = (TextView) ll.getChildAt(0).findViewById(
						R.id.gdealurl);
				sourceInfo.putString("title", gtitle.getText().toString());
				sourceInfo.putString("enddate", genddt.getText().toString());
				sourceInfo.putString("tuandesc", gdesc.getText().toString());
				sourceInfo.putString("tips", gtips.getText().toString());
				sourceInfo.putString("price", price.getText().toString());
				sourceInfo.putString("value", value.getText().toString());
				sourceInfo.putString("gimgpath", gimgpath.getText().toString());
				sourceInfo.putString("dealmoburl", gdealurl.getText()
						.toString());
				// rootName is passed along with the deal fields; onCreate sets it to the empty
				// string.
				sourceInfo.putString("rootname", rootName);
				startActivityNew(GrouponInfoActivity.class, sourceInfo);
				break;
			default:

		}
	}

	private void resetTabColors() {
		leftTab.setTextColor(Color.GRAY);
		rightTab.setTextColor(Color.GRAY);
	}

	// 按钮点击
	@Override
	public void onClick(View view) {
		// Each tab first greys both labels, then whitens its own and shows one list while hiding
		// the other, so exactly one of the two lists is visible.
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

	private void loadHistory() throws NetException, ApiException {
		HashMap timeMap = new HashMap();
		HashMap changedTime = new HashMap();
		Map subtypeMap = new HashMap();
		historyList = new ArrayList();
		// The map loaded here is a fresh read of the stored history; entries are maps holding at
		// least enddate, histimestamp and ssubtype.
		historyMap = getPrefMap(cacheKey);

		// 只保留未过期的团购
		Iterator iter0 = historyMap.entrySet().iterator();
		while (iter0.hasNext()) {
			Map.Entry entry = (Map.Entry) iter0.next();
			Map val = (Map) entry.getValue();
			String currentDate = AppUtils.getInstance().formatDate(new Date());
			// An entry is kept when daysBetween, from today to its enddate, returns zero or more;
			// entries with a negative result are dropped from historyMap, but they are not removed
			// from the stored preference.
			int val2 = AppUtils.getInstance().daysBetween(currentDate,
					toStr(val.get("enddate")));
			if (val2 >= 0) {
				changedTime.put(entry.getKey(), (Map) entry.getValue());
			}
		}
		historyMap = changedTime;

		Iterator iter = historyMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Each entry map itself is the key and its histimestamp the value, so two entries
			// whose maps are equal collapse into a single key under HashMap equality.
			timeMap.put(entry.getValue(),
					((Map) entry.getValue()).get("histimestamp"));
		}
		Map timeMap2 = AppUtils.getInstance()
				.sortByValueDesc(timeMap);
		Iterator iter2 = timeMap2.entrySet().iterator();
		// historyList takes the keys in the iteration order of the map returned by
		// sortByValueDesc.
		while (iter2.hasNext()) {
			Map.Entry entry = (Map.Entry) iter2.next();
			historyList.add((Map) entry.getKey());
		}

		Iterator iter3 = historyMap.entrySet().iterator();
		while (iter3.hasNext()) {
			Map.Entry entry = (Map.Entry) iter3.next();
			// Builds one group per distinct non-empty ssubtype. For entries with subtypes A, B, A
			// and "", groupList gets groups A and B in hash-iteration order, and the "" entry
			// appears only in the flat list.
			if (!subtypeMap.containsKey(((Map) entry.getValue()).get("ssubtype"))) {
				if (!"".equals(toStr(((Map) entry.getValue()).get("ssubtype")))) {
					subtypeMap.put(
							toStr(((Map) entry.getValue()).get("ssubtype")),
							((Map) entry.getValue()).get("ssubtype"));
					Map typeMap = new HashMap();
					typeMap.put("group", ((Map) entry.getValue()).get("ssubtype"));
					groupList.add(typeMap);
				}
			}
		}
		// For each group, scans all of historyMap again and collects the entries with a matching
		// ssubtype; for the example above, childLists becomes the two A entries and the one B
		// entry.
		for (int i = 0; i < groupList.size(); ++i) {
			Map tempMap = (Map) groupList.get(i);
			List childList = new ArrayList();
			Iterator iter4 = historyMap.entrySet().iterator();
			while (iter4.hasNext()) {
				Map.Entry entry = (Map.Entry) iter4.next();
				if (tempMap.get("group").equals(
						((Map) entry.getValue()).get("ssubtype"))) {
					childList.add((Map) entry.getValue());
				}
			}
			childLists.add(childList);
		}
	}

	private void refreshAdapters() {
		groupAdapter.setData(historyList, rootName, historyMap, true, "H");
		expandAdapter.setData(groupList, childLists, rootName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Image loading resumes here and is paused in onPause, so thumbnails load only while the
		// screen is in the foreground.
		imageLoader.setPauseWork(false);
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		imageLoader.setPauseWork(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typing in the search box only asks the adapter to redraw its current data.
		groupAdapter.notifyDataSetChanged();
	}
}
