/*
 * Shows the recently viewed tickets for the current city, newest first, under a search box that
 * filters them as the user types. onCreate builds the views and calls initEmpty, which starts a
 * LoadHistoryTask. The task's background step runs loadHistory, which reads the city's stored
 * history map and orders it into historyList. Its result step then binds the list and map to the
 * adapter on success, or shows an error. The image loader is paused in onPause and resumed in
 * onResume.
 */
package com.tools.garvario;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvario.base.MyListView;
import com.garvario.destticket.DestTicketAdapter;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistroyTicketActivity extends BaseActivity implements
	TextWatcher {

	MyListView ticketList;

	private String city = "";
	private String cacheKey = "";

	private EditText keywordInput;
	private LinearLayout searchLayout;

	DestTicketAdapter adapter;
	private View loadMoreView;
	private ImageLoader imageLoader;
	int pageNumber = 0;
	private String tag = "HistroyTicketActivity";

	/**
	 * historyList holds the stored entry maps in descending "histimestamp" order, and historyMap
	 * is the raw stored map. loadHistory replaces both, and bindAdapter hands both to the adapter.
	 */
	private List historyList = new ArrayList();
	private HashMap historyMap = new HashMap();

	/**
	 * initEmpty swaps this instance for a fresh one before each run, so every load executes a new
	 * task object.
	 */
	private BackgroundTask loadTask = new LoadHistoryTask();

	private LinearLayout contentLayout;

	private RelativeLayout loadMoreLayout;

	/**
	 * Cancels a load that is still running before starting a new one, so two tasks never race to
	 * replace historyList.
	 */
	private void initEmpty() {
		if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new LoadHistoryTask();
		loadTask.execute();
	}

	private void initImageLoader() {
		ImageCache.Config config = new ImageCache.Config("images");
		// A third of the app's memory class, in bytes. For example, a 48 MB class gives 48 * 1024
		// * 1024 / 3 = 16,777,216 bytes.
		config.memoryCacheSize = DeviceUtils.getMemoryClassMb(this) * 1024 * 1024 / 3;
		imageLoader = new ImageLoader(this, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading, GarvarioApp.thumbWidth,
			GarvarioApp.thumbHeight);
		imageLoader.setImageCache(ImageCache.create(config));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destticket_list_item);
		initImageLoader();

		// Inflated without a parent because it becomes the list's header view below, so the search
		// box scrolls with the rows.
		View searcContent = this.getLayoutInflater().inflate(
			R.layout.search_input_content, null);

		city = AppUtils.getInstance().getPrefString("city", "广州");
		// The key is built from the city, so each city keeps its own history. With no saved city,
		// the default city string is used.
		cacheKey = city + "hisTicket1.2.6";

		initRefreshView();

		adapter = new DestTicketAdapter(this, imageLoader);
		loadMoreView = this.getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreLayout = (RelativeLayout) loadMoreView.findViewById(R.id.rl_load_more);

		ticketList = (MyListView) findViewById(R.id.destticket_list_item_sub);
		contentLayout = (LinearLayout) findViewById(R.id.ll1);
		searchLayout = (LinearLayout) searcContent.findViewById(R.id.sic);
		keywordInput = (EditText) searcContent
			.findViewById(R.id.please_input_keywords);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("最近浏览(门票)");
		actionBar.setHomeAction(new BackAction());

		searchLayout.setVisibility(View.VISIBLE);

		ticketList.setDivider(null);
		// The header is added here, but the adapter is only set later in handleResult, after the
		// load finishes.
		ticketList.addHeaderView(searcContent);

		initEmpty();

		loadMoreLayout.setOnClickListener(this);

		ticketList.setOnItemClickListener(this);

		ticketList.setOnItemLongClickListener(this);

		keywordInput.addTextChangedListener(this);

		ticketList.setOnScrollListener(new HistoryTicketScrollListener(this));

	}

	/**
	 * Runs on the background thread. It builds a map from each stored entry's value map to that
	 * entry's "histimestamp", sorts it with sortByValueDesc, and copies the keys into historyList
	 * in iteration order. For example, entries with timestamps 300, 100 and 200 end up as [300,
	 * 200, 100].
	 */
	private void loadHistory() throws NetException, ApiException {

		HashMap tempMaplist = new HashMap();
		Map m = null;
		// A new list is made on each call, so a reload replaces the history instead of appending
		// to it.
		this.historyList = new ArrayList();

		historyMap = getPrefMap(cacheKey);

		Set set = historyMap.entrySet();

		// Map each stored entry to its history timestamp so they can be sorted by it.
		Iterator i = set.iterator();
		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			m = (Map) me.getValue();
			// The entry map itself is the key, so the sorted result yields the maps directly, with
			// no second lookup.
			tempMaplist.put(me.getValue(), m.get("histimestamp"));
		}

		Set s = AppUtils.getInstance().sortByValueDesc(tempMaplist)
			.entrySet();

		Iterator iter1 = s.iterator();
		while (iter1.hasNext()) {
			Map.Entry me = (Map.Entry) iter1.next();
			m = (Map) me.getKey();
			this.historyList.add(m);
		}

	}

	/**
	 * Reports 0 on success and -1 when loadHistory throws NetException or ApiException. Only those
	 * two exceptions are turned into the error result.
	 */
	private class LoadHistoryTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		/**
		 * The order matters: data goes into the adapter, then the adapter is attached, refreshed,
		 * and the progress shown in onPreExecute is hidden.
		 */
		protected void handleResult(Integer result) {
			if (result == 0) {
				bindAdapter();

				ticketList.setListAdapter(adapter);
				adapter.notifyDataSetChanged();
				hideRefresh();

			} else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {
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

	private void bindAdapter() {
		adapter.setData(historyList, historyMap, true);
	}

	@Override
	public void onResume() {

		super.onResume();
		// Lets queued image loads continue and redraws rows that may have changed while the
		// activity was paused.
		imageLoader.setPauseWork(false);
		adapter.notifyDataSetChanged();
	}

	public void onPause() {
		super.onPause();

		// Stops the loader's work while the activity is not visible. onResume undoes this.
		imageLoader.setPauseWork(true);
	}

	@Override
	protected void onDestroy() {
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

		// Every keystroke runs the adapter's filter on the whole current text, not just on the
		// changed characters.
		adapter.getFilter().filter(s.toString());
		adapter.notifyDataSetChanged();

	}

}
