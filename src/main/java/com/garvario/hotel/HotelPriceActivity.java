/*
 * Shows one hotel's room prices for the check-in and check-out dates passed in the starting
 * intent. initEmpty starts a PriceLoadTask. On a background thread it builds the request URL,
 * fetches the body and has HotelDataSource fill the task's own list. Its onPostExecute adopts that
 * list, binds it to the adapter and fills the header. Tapping the refresh row reruns initEmpty,
 * and a result reaches the screen only if its task is still the one held in loadTask.
 */
package com.garvario.hotel;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.HotelDataSource;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class HotelPriceActivity extends BaseActivity {

	HotelDataSource dataService = HotelDataSource.getInstance(); 
	private String requestTag = "";
	private String checkinDate = "";
	private String checkoutDate = "";
	private TextView checkinView;
	private TextView checkoutView;
	private ListView priceListView;
	private HotelPriceAdapter adapter;
	private TextView priceTitleView;
	private String hotelPgId = "";
	private String responseBody = "";
	private String hotelName = "";
	private String logTag = "HotelPriceActivity";

	private List priceList = new ArrayList();
	StringBuffer urlBuilder = new StringBuffer("");
	/**
	 * Created unstarted; initEmpty replaces it with a started task.
	 */
	private BackgroundTask loadTask = new PriceLoadTask();

	private void initEmpty() {
		// A running task is cancelled before a new one starts. If it still finishes, the identity
		// check in onPostExecute drops its result.
		if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new PriceLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotelpricelist);
		initRefreshView();
		// initialize variables
		hotelPgId = getIntent().getExtras().getString("hotelpgid");
		hotelName = getIntent().getExtras().getString("hotelname");
		checkinDate = getIntent().getExtras().getString("hcheckin");
		checkoutDate = getIntent().getExtras().getString("hcheckout");

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new BackAction());
		actionBar.setTitle(hotelName + "价格");
		initViews();
		initEmpty();
	}

	private void initViews() {
		checkinView = (TextView) findViewById(R.id.title_cin);
		checkoutView = (TextView) findViewById(R.id.title_cout);
		priceTitleView = (TextView) findViewById(R.id.title1);
		priceListView = (ListView) findViewById(R.id.dtprice);
		adapter = new HotelPriceAdapter(GarvarioApp.instance.getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_load_refresh:
			initEmpty();
			break;
		default:
			break;
		}
	}

	private void refreshAdapter() {
		adapter.setItems(priceList);
	}

	private void fetchPrices(List target) throws NetException, ApiException {
		String url;
		// The shared buffer is locked because fetchPrices runs on background threads, and a
		// cancelled task may still be building its URL while a new one starts.
		synchronized (urlBuilder) {
			urlBuilder.delete(0, urlBuilder.length());
			// The hotel id and both dates are URL-encoded before being joined into the query
			// string.
			urlBuilder.append("http://www.hotel-prices.example/mobhotelp.html?hoteluid=" + urlEncode(hotelPgId) + "&checkin=" + urlEncode(checkinDate) + "&checkout=" + urlEncode(checkoutDate));
			url = urlBuilder.toString();
		}
		String body = (String) getCachedRefNoCache(requestTag, url, true).get();
		responseBody = body;
		// Results go into target, the list owned by the calling task, so the list on screen stays
		// untouched until handleResult swaps it in.
		dataService.fillRoomInfo(body, target, hotelName, checkinDate, checkoutDate);
	}

	private void showHeader() {
		checkinView.setText(checkinDate);
		checkoutView.setText(checkoutDate);
		priceTitleView.setText("价格 " + priceList.size() + " 条");
	}

	@Override
	protected void onDestroy() {
		// Clearing loadTask makes the identity check in onPostExecute reject any result that still
		// arrives after destruction.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}

	private class PriceLoadTask extends BackgroundTask {

		/**
		 * One list per task, so an abandoned task never writes into the list being displayed.
		 */
		private final List loadedPrices = new ArrayList();

		/**
		 * 在后台获取数据
		 */
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchPrices(loadedPrices);
			} catch (NetException e) {
				// Network and API failures both map to -1; 0 means success.
				return -1;
			} catch (ApiException e) {
				return -1;
			}
			return 0;
		}

		/**
		 * 在调用Publish Task UI 执行数据绑定
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (this != loadTask) {
				return;
			}
			handleResult((Integer) result);
		}

		/**
		 * 初始化要执行后台程序
		 */
		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}

		protected void handleResult(Integer result) {
			if (result == 0) {
				// The task's list becomes the displayed list by reference, and the header count is
				// read from it afterwards.
				priceList = loadedPrices;
				refreshAdapter();
				showHeader();
				priceListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				hideRefresh();
			} else {
				// Any nonzero result shows the server-down message in the refresh area and leaves
				// the previous list in place.
				showRefreshError(getString(R.string.error_server_down));
			}
		}

	}

}
