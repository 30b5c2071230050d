/*
 * Loads and lists the ticket prices of one scenic spot, named by the "sceneryid" extra.
 * PriceLoadTask runs fetchPrices on a background thread, which builds the price URL, reads the
 * response and lets the service parse it into a new list. onPriceResult then gives that list and
 * destName to TicketPriceAdapter and attaches the adapter to the list view. initEmpty cancels a
 * running task before starting a new one.
 */
package com.garvario.destticket;

import android.os.Bundle;
import android.widget.ListView;

import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.BackgroundTask.TaskStatus;
import com.garvario.net.NetException;
import com.garvario.service.ScenicTicketService;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class TicketPriceActivity extends BaseActivity {

	private ListView priceList;
	private ScenicTicketService cache = ScenicTicketService.getInstance();
	private String cacheKey = "";
	private String response ="";
	private String destName = "";
	private String sceneryId = "";
	private String tag = "TicketPriceActivity";
	private TicketPriceAdapter priceAdapter;
	private List prices = new ArrayList();
	private StringBuffer urlBuilder = new StringBuffer("");
	private BackgroundTask loadTask = new PriceLoadTask();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketpricelist);
		initRefreshView();
		sceneryId = getIntent().getExtras().getString("sceneryid");
		destName = getIntent().getExtras().getString("destname");
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(destName+"门票价格");
		actionBar.setHomeAction(new BackAction());
		priceList = (ListView) findViewById(R.id.dtprice);
		// The adapter holds the application context, which is why its order listener adds
		// FLAG_ACTIVITY_NEW_TASK.
		priceAdapter = new TicketPriceAdapter(GarvarioApp.instance.getApplicationContext());
		initEmpty();

	}

	private void bindAdapter() {
		// fetchPrices replaces prices with a new list, so each bind hands the adapter the latest
		// result.
		priceAdapter.setData(prices, destName);
	}

	private void initEmpty() {
		if (loadTask != null && loadTask.getStatus() == TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new PriceLoadTask();
		loadTask.execute();
	}

	private class PriceLoadTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				fetchPrices();
			} catch (NetException e) {
				return -1;
			} catch (ApiException ex) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Object result) {
			onPriceResult((Integer) (result));
		}

		protected void onPriceResult(Integer taskResult) {
			if (taskResult == 0) {
				bindAdapter();
				priceList.setAdapter(priceAdapter);
				priceAdapter.notifyDataSetChanged();
				hideRefresh();
			} else {
				// A -1 from any network or API exception shows the server-down message in place of
				// the list.
				showRefreshError(getString(R.string.error_server_down));
			}
		}

	}

	/**
	 * Runs on the task's background thread and fills a new prices list through the service.
	 */
	private void fetchPrices() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		// The scenery id is URL-encoded because it is placed inside the query string.
		urlBuilder.append("http://api.ticketsite.example/ticketp.html?sceneryid=" + urlEncode(sceneryId));
		response = (String) getCachedRefNoCache(cacheKey,urlBuilder.toString(),true).get();
		List loaded = new ArrayList();
		cache.getTickets(response, loaded);
		// Assigned only after getTickets returns, so an exception during the fetch or the parse
		// leaves the previous list in place.
		prices = loaded;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
