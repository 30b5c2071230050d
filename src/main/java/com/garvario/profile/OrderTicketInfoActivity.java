/*
 * Shows the details of one ticket order and lets the user cancel it. onCreate reads orderid and
 * mobid from the intent extras, binds the views and starts QueryOrderTask. That task fetches the
 * order in the background, lets UserDataService fill the orders list, and then fills the scroll
 * view from the first entry. The submit button opens a confirmation dialog, and the
 * package-visible cancelOrder runs CancelOrderTask against the cancel endpoint. Both tasks write
 * the same urlBuilder and response fields.
 */
package com.garvario.profile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvario.imagecache.DeviceUtils;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.ShareHandler;
import com.garvario.net.HttpResponseException;
import com.garvario.net.NetException;
import com.garvario.service.UserDataService;
import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderTicketInfoActivity extends BaseActivity {

	private UserDataService service = UserDataService.getInstance();

	private String mobId = "";

	private String orderId = "";

	/**
	 * Raw body of the most recent request, whether query or cancel; each request overwrites it.
	 */
	private String response = "";

	/**
	 * After a cancel request, holds the service result or its second part, and is shown as the
	 * toast text when cancelling fails.
	 */
	private String orderNo = "";

	/**
	 * First part of the cancel result; any value other than "0000" makes requestCancelOrder throw.
	 */
	private String resultCode = "";

	private String errorMessage = "";

	/**
	 * Passed to getOrderList to be filled; showOrderInfo reads only index 0, as a HashMap.
	 */
	private List orders = new ArrayList();

	private StringBuffer urlBuilder = new StringBuffer("");

	private TextView orderIdView;
	private TextView orderDescView;
	private TextView destNameView;
	private TextView ticketTypeView;
	private TextView ticketNumView;
	private TextView ticketPriceView;
	private TextView ticketDateView;
	private TextView orderNameView;
	private TextView orderMobView;
	private TextView bookNameView;
	private TextView bookMobView;

	private ScrollView scrollView;
	private Button submitButton;

	private BackgroundTask queryTask = new QueryOrderTask();
	private BackgroundTask cancelTask = new CancelOrderTask();

	/**
	 * Cancels a query that is still running so its result does not land after the new one, then
	 * starts a fresh task object.
	 */
	private void initEmpty() {

		if (queryTask != null
				&& queryTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			queryTask.cancel(true);
		}

		queryTask = new QueryOrderTask();
		queryTask.execute(new Object[0]);
	}

	/**
	 * Acts as a toggle: a call while a cancel is running aborts it instead of sending a second
	 * request.
	 */
	final void cancelOrder() {
		if (cancelTask != null
				&& cancelTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			cancelTask.cancel(true);
		} else {
			cancelTask = new CancelOrderTask();
			cancelTask.execute(new Object[0]);
		}
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.order_ticket_info_activity);
		// Runs before initEmpty, whose task calls showRefresh in onStart.
		initRefreshView();
		initViews();
		initEmpty();
	}

	private void initViews() {

		// The intent must carry extras; without them getExtras returns null and the next line
		// throws.
		Bundle bundle = getIntent().getExtras();
		// Stored URL-encoded; requestCancelOrder appends both unchanged, and the dialog title and
		// messages show this encoded orderId.
		orderId = urlEncode(bundle.getString("orderid"));
		mobId = urlEncode(bundle.getString("mobid"));

		orderIdView = (TextView) findViewById(R.id.orderid);
		orderDescView = (TextView) findViewById(R.id.orderdesc);

		destNameView = (TextView) findViewById(R.id.destname);
		ticketTypeView = (TextView) findViewById(R.id.tickettype);

		ticketNumView = (TextView) findViewById(R.id.ticketnum);

		ticketPriceView = (TextView) findViewById(R.id.ticketprice);
		ticketDateView = (TextView) findViewById(R.id.ticketdate);

		orderNameView = (TextView) findViewById(R.id.ordername);
		orderMobView = (TextView) findViewById(R.id.ordermob);

		bookNameView = (TextView) findViewById(R.id.bookname);
		bookMobView = (TextView) findViewById(R.id.bookmob);

		scrollView = (ScrollView) findViewById(R.id.sv);

		submitButton = (Button) findViewById(R.id.submitbtn);

		// The activity is its own listener; onClick dispatches on the view id.
		submitButton.setOnClickListener(this);

		ActionBar bar = (ActionBar) this.findViewById(R.id.actionbar);
		bar.setTitle("订单详情");
		bar.setHomeAction(new BackAction());
	}

	private void showOrderInfo() {

		// With no orders the method returns early and the scroll view keeps its layout visibility.
		if (null == orders || 0 == orders.size()) {
			return;
		}

		scrollView.setVisibility(ScrollView.VISIBLE);

		HashMap order = new HashMap();

		// Replaces the empty map made just above; any entries after the first are ignored.
		order = (HashMap) orders.get(0);

		orderIdView.setText(toStr(order.get("orderid")));
		orderDescView.setText(toStr(order.get("orderstsdesc")));

		destNameView.setText(toStr(order.get("destname")));
		ticketTypeView.setText(toStr(order.get("ticketname")));

		ticketNumView.setText(toStr(order.get("ticketnum")));
		ticketPriceView.setText(toStr(order.get("amount")));
		ticketDateView.setText(toStr(order.get("traveldate")));

		orderNameView.setText(toStr(order.get("travelname")));
		orderMobView.setText(toStr(order.get("travelmobile")));
		bookNameView.setText(toStr(order.get("bookname")));
		bookMobView.setText(toStr(order.get("bookmobile")));

		// An order with status "C" loses its cancel button.
		if ("C".equals(toStr(order.get("ordersts")))) {
			submitButton.setVisibility(Button.GONE);
		}

	}

	private void requestOrderInfo() throws NetException, ApiException {

		// Clears the shared builder, which may still hold the previous request's URL.
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.ticketapp.example/mobticketorder.html?orderid=")
				.append(orderId).append("&mobid=")
				.append(urlEncode(getStringPref("", "")));

		response = (String) getCachedRefNoCache("", urlBuilder.toString(), true)
				.get();

		service.getOrderList(response, orders);

	}

	/**
	 * 处理不同点击按钮
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_title_actionhome:
			finish();
			break;
		case R.id.submitbtn:
			showCancelDialog();
			break;
		}
	}

	private void showCancelDialog() {

		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
		// Non-cancelable, so the dialog closes only through one of its two buttons; both listeners
		// receive this activity.
		builder.setTitle("取消" + orderId + "订单").setCancelable(false)
				.setIcon(android.R.drawable.ic_menu_help)
				.setPositiveButton(R.string.okBtn,
						new OrderTicketConfirmListener(this))
				.setNegativeButton(R.string.cancelBtn,
						new OrderTicketCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 
	 * @throws HttpResponseException
	 */
	private void requestCancelOrder() throws NetException, ApiException {

		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.ticketapp.example/cticketorder.html?orderid=")
				.append(orderId).append("&mobid=").append(mobId);

		response = (String) getCachedRefNoCache("", urlBuilder.toString(), true)
				.get();

		// Example: a result of "0000|A1" splits into resultCode "0000" and orderNo "A1"; a result
		// without exactly one "|" leaves resultCode at its previous value.
		orderNo = service.getOrderDesc(orderId, response);
		String[] str = orderNo.split("\\|");
		if (str.length == 2) {
			resultCode = str[0];
			orderNo = str[1];
		}

		if (!"0000".equals(resultCode)) {
			throw new HttpResponseException("error");
		}

	}

	private void showCancelProgress() {
		ShareHandler.create(1, this)
				.showLoading("", getString(R.string.cancel_order_in));
	}

	/**
	 * Shows the given text as a toast, then a failure message naming the order.
	 */
	private void promptCitySwitch(String error) {
		ShareHandler.create(1, this).showToast(
				error);

		showMessage("订单" + orderId + "取消失败");
	}

	/**
	 * Hides the loading indicator opened in showCancelProgress and closes the screen after
	 * reporting success.
	 */
	private void onCancelSuccess() {
		ShareHandler.create(1, this).hideLoading("");

		showMessage("订单" + orderId + "取消成功");
		finish();
	}

	private class CancelOrderTask extends BackgroundTask {
		@Override
		protected void onPostExecute(Object result) {
			onCancelResult((Integer) result);
		}

		protected void onCancelResult(Integer result) {

			if (result == 0) {
				onCancelSuccess();
			} else {
				promptCitySwitch(orderNo);
			}

		}

		@Override
		protected void onStart() {
			showCancelProgress();
		}

		@Override
		protected Integer runInBackground(Object... params) {
			// Every exception maps to -1, so onCancelResult shows orderNo, which holds whatever
			// the service returned.
			try {
				requestCancelOrder();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			} catch (Exception e) {

				return -1;
			}
			return 0;
		}

	}

	private class QueryOrderTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			onQueryResult((Integer) result);
		}

		protected void onQueryResult(Integer result) {

			// On 0 the details are shown and the refresh indicator hidden; any other value shows
			// the server error in the refresh view.
			if (result == 0) {
				showOrderInfo();
				hideRefresh();
			} else {
				showRefreshError(getString(R.string.error_server_down));
			}

		}

		@Override
		protected void onStart() {
			showRefresh(getString(R.string.processmsg));
		}

		/**
		 * Only NetException and ApiException become -1; any other exception propagates out of
		 * runInBackground.
		 */
		@Override
		protected Integer runInBackground(Object... params) {
			try {
				requestOrderInfo();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {

				return -1;
			}

			return 0;
		}
	}
}
