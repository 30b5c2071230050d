/*
 * Shows the current user's ticket orders in a pull-to-refresh list, following the same flow as the
 * hotel order list but with a different URL, parser and row keys. onCreate sets up the list and
 * starts LoadTicketOrderTask. That task fetches the orders for the stored mobile id in the
 * background and has UserDataService fill orderList; on success it binds the list through a new
 * SimpleAdapter. Tapping a row passes the order id and mobile id shown in that row to
 * OrderTicketInfoActivity.
 */
package com.garvario.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garvario.base.MyListView;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.net.NetException;
import com.garvario.service.UserDataService;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity {
	private UserDataService dataManager = UserDataService.getInstance();
	private String response = "";
	private String mobId = "";// 手机Id
	private String title="";
	int pageIndex = 0;
	private int pageNumber = 1;

	MyListView orderListView;
	List orderList = new ArrayList();

	SimpleAdapter adapter;

	// 界面点击事件设置
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_actionhome:
			this.finish();
			break;
		}
	}

	private BackgroundTask loadTask = new LoadTicketOrderTask();
	private StringBuffer urlBuilder = new StringBuffer("");

	/**
	 * Cancels a running load and starts a new task instance; onCreate calls it for the first load.
	 */
	final void initEmpty() {
		if (loadTask != null
				&& loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new LoadTicketOrderTask();
		loadTask.execute();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_activity);
		initRefreshView();
		initViews();
		initEmpty();
	}

	private void initViews() {
		mobId = getStringPref("", "");
		orderListView = (MyListView) findViewById(R.id.order_list);
		title="景点门票订单";
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);;
		actionBar.setTitle(title);
		actionBar.setHomeAction(new BackAction());

		orderListView.setOnItemClickListener(this);
		orderListView
				.setOnRefreshListener(new OrderListRefreshListener(this));
		orderListView
				.setOnScrollListener(new OrderListScrollListener(this));
	}

	private void loadOrders() throws NetException, ApiException {
		// 业务数据参数设置
		urlBuilder.delete(0, urlBuilder.length());
		// The mobile id comes from stored preferences on each load, not from the mobId field.
		urlBuilder.append("http://www.travel-site.example/mobticketorder.html?mobid=" + getStringPref("", ""));
		response = (String) getCachedRefNoCache("", urlBuilder.toString(), true).get();

		// getOrderList fills the shared orderList that buildAdapter later binds.
		dataManager.getOrderList(response, orderList);
	}

	private class LoadTicketOrderTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {
			showRefresh(getString(R.string.processmsg));
		}
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				loadOrders();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}
			return 0;
		}
		@Override
		protected void onPostExecute(Object status) {
			handleResult((Integer) status);
		}
		/**
		 * On success a new adapter replaces the old one and the refresh header is closed.
		 */
		protected void handleResult(Integer status) {
			if (status == 0) {
				buildAdapter();
				orderListView.setListAdapter(adapter);
				orderListView.refreshComplete(false,"updtimeOrder");
				hideRefresh();
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}
		}
	}

	// 定义订单表单ListView的事件监听
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		LinearLayout layout = (LinearLayout) view;
		Bundle bundle = new Bundle();
		switch (parent.getId()) {
		case R.id.order_list:
			TextView orderid = (TextView) layout.getChildAt(0).findViewById(
					R.id.orderid);
			TextView mobid = (TextView) layout.getChildAt(0).findViewById(
					R.id.mobid);
			// The ids are read from the row's views, so their keys must stay among those bound in
			// buildAdapter.
			bundle.putString("orderid", orderid.getText().toString());
			bundle.putString("mobid", mobid.getText().toString());
			startActivityNew(OrderTicketInfoActivity.class, bundle);
			break;
		}
	}

	private void buildAdapter() {
		// Each map in orderList is read by these six keys and shown in the view ids at the same
		// positions; SimpleAdapter shows empty text for a missing key.
		adapter = new SimpleAdapter(GarvarioApp.instance.getApplicationContext(),
				orderList, R.layout.order_list_ticket_activity,
				new String[] { "destname", "traveldate", "amount", "orderstsdesc","mobid","orderid" },
				new int[] { R.id.destname, R.id.traveldate, R.id.price,
						R.id.desc,R.id.mobid,R.id.orderid });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
