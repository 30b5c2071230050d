/*
 * Shows one hotel order and lets the user cancel it. onCreate reads the order identifiers from the
 * intent extras, URL-encoding each, and starts LoadOrderTask. That task fetches the order on a
 * background thread and fills the text views from the first parsed row. The submit button opens a
 * confirmation dialog. startCancel runs CancelOrderTask, whose requestCancel treats only the code
 * "0000" as success. On success the screen closes; otherwise the server message and a failure note
 * are shown. Both tasks share response and urlBuilder, and their results reach the views only
 * through onPostExecute.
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

public class OrderHotelInfoActivity extends BaseActivity {

	private UserDataService dataStore = UserDataService.getInstance();
	private String orderId = "";
	private String orderNo = "";
	private String response = "";
	/**
	 * Holds the cancel message. After requestCancel it is the text after "|", or the whole string
	 * when the split does not give exactly two parts.
	 */
	private String result = "";
	private String mobile = "";
	/**
	 * The code part of the cancel reply. If the reply does not split into two parts, it keeps its
	 * earlier value, which is "" at first, so success cannot be reached.
	 */
	private String resultCode = "";
	private String hkey = "";
	private String domain = "";
	private List orderInfo = new ArrayList();
	private StringBuffer urlBuilder = new StringBuffer("");

	private TextView hotelName;
	private TextView roomName;
	private TextView payMode;
	private TextView amount;
	private TextView arriveTime;
	private TextView statusDesc;
	private TextView dateText;
	private TextView roomNum;
	private TextView orderName;
	private TextView orderMobile;
	private TextView bookName;
	private TextView bookMobile;
	private ScrollView scrollView;
	private Button submitButton;

	private BackgroundTask loadTask = new LoadOrderTask();
	private BackgroundTask cancelTask = new CancelOrderTask();

	private void initEmpty() {
		if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new LoadOrderTask();
		loadTask.execute(new Object[0]);
	}

	/**
	 * Works as a toggle. A call while a cancel is running stops it instead of sending a second
	 * request.
	 */
	final void startCancel() {
		if (cancelTask != null && cancelTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			cancelTask.cancel(true);
		} else {
			cancelTask = new CancelOrderTask();
			cancelTask.execute(new Object[0]);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_hotel_info_activity);
		initRefreshView();
		readIntentExtras();
		initEmpty();
	}

	private void readIntentExtras() {
		// Each value is encoded once here so the request builders can paste it straight into query
		// strings. orderNo is taken from the "mobid" extra.
		orderNo = urlEncode(getIntent().getExtras().getString("mobid"));
		orderId = urlEncode(getIntent().getExtras().getString("orderid"));
		hkey = urlEncode(getIntent().getExtras().getString("hkey"));
		domain = urlEncode(getIntent().getExtras().getString("domain"));
		hotelName = (TextView) this.findViewById(R.id.hotelname);
		roomName = (TextView) this.findViewById(R.id.roomname);
		payMode = (TextView) this.findViewById(R.id.paymode);
		amount = (TextView) this.findViewById(R.id.amount);
		arriveTime = (TextView) this.findViewById(R.id.arrivetime);
		statusDesc = (TextView) this.findViewById(R.id.stsdesc);
		statusDesc = (TextView) this.findViewById(R.id.stsdesc);
		dateText = (TextView) this.findViewById(R.id.hdate);
		roomNum = (TextView) this.findViewById(R.id.ticketnum);
		bookName = (TextView) this.findViewById(R.id.bookname);
		orderName = (TextView) this.findViewById(R.id.ordername);
		orderMobile = (TextView) this.findViewById(R.id.ordermob);
		bookMobile = (TextView) this.findViewById(R.id.bookmob);
		scrollView = (ScrollView) this.findViewById(R.id.sv);
		submitButton = (Button) this.findViewById(R.id.submitbtn);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("订单详情");
		actionBar.setHomeAction(new BackAction());
		submitButton.setOnClickListener(this);
	}

	private void bindOrderInfo() {
		// Returns with the scroll view left as it was when no rows were parsed.
		if (orderInfo.size() == 0 || orderInfo == null) {
			return;
		}
		scrollView.setVisibility(View.VISIBLE);
		HashMap orderitem = new HashMap();
		// Only the first parsed row is displayed.
		orderitem = (HashMap) orderInfo.get(0);
		hotelName.setText(toStr(orderitem.get("hotelname")));
		roomName.setText(toStr(orderitem.get("roomname")));
		payMode.setText("前台现付");
		amount.setText(toStr(orderitem.get("amount")));
		dateText.setText(toStr(orderitem.get("comedate")) + " 至  "
				+ toStr(orderitem.get("leavedate")));
		arriveTime.setText(toStr(orderitem.get("comez")) + " - "
				+ toStr(orderitem.get("comew")));
		statusDesc.setText(toStr(orderitem.get("statusdesc")));
		roomNum.setText(toStr(orderitem.get("roomnum")));
		orderName.setText(toStr(orderitem.get("contactname")));
		orderMobile.setText(toStr(orderitem.get("contactmobile")));
		bookName.setText(toStr(orderitem.get("guestname")));
		bookMobile.setText(toStr(orderitem.get("guestmobile")));
		// A status of "C" hides the cancel button.
		if ("C".equals(toStr(orderitem.get("status")))) {
			submitButton.setVisibility(View.GONE);
		}
	}

	private void fetchOrder() throws NetException, ApiException {

		urlBuilder.delete(0, urlBuilder.length());
		// Sends orderNo as orderid and the stored preference value as mobid.
		urlBuilder.append("http://www.travel-app.example/mobhotelorder.html?orderid="
				+ orderNo + "&mobid=" + getStringPref("", "") + "&domain="
				+ domain + "&hkey=" + hkey);

		response = (String) getCachedRefNoCache("", urlBuilder.toString(),
				true).get();

		dataStore.getHotelOrders(response, orderInfo);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_title_actionhome:
			finish();
			break;
		case R.id.submitbtn:
			confirmCancel();
			break;
		}
	}

	private void confirmCancel() {
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
		// setCancelable(false) means only the two buttons can close the dialog.
		builder.setTitle("取消" + orderNo + "订单").setCancelable(false)
				.setIcon(android.R.drawable.ic_menu_help)
				.setPositiveButton(R.string.okBtn, new OkDialogListener(this))
				.setNegativeButton(R.string.cancelBtn,
						new CancelDialogListener(this));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class CancelOrderTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		protected void handleResult(Integer resultCode) {
			if (resultCode == 0) {
				onCancelSuccess();
			} else {
				// Shows the message that requestCancel extracted from the server reply.
				promptCitySwitch(OrderHotelInfoActivity.this.result);
			}
		}

		@Override
		protected void onPreExecute() {
			showCancelProgress();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				requestCancel();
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

	private class LoadOrderTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Integer) result);
		}

		protected void handleResult(Integer resultCode) {
			if (resultCode == 0) {
				bindOrderInfo();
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
		protected Integer doInBackground(Object... params) {
			try {
				fetchOrder();
			} catch (NetException e) {
				return -1;
			} catch (ApiException e) {
				return -1;
			}
			return 0;
		}

	}

	private void requestCancel() throws NetException, ApiException {
		urlBuilder.delete(0, urlBuilder.length());
		// In this request, orderNo goes in orderid and orderId goes in mobid.
		urlBuilder.append("http://www.travel-app.example/choteltorder.html?orderid="
				+ orderNo + "&mobid=" + orderId + "&domain=" + domain
				+ "&hkey=" + hkey);
		response = (String) getCachedRefNoCache("", urlBuilder.toString(),
				true).get();
		result = dataStore.getOrderDesc(orderNo, response);
		// The result has the form "code|message".
		String[] split = result.split("\\|");
		if (split.length == 2) {
			resultCode = split[0];
			result = split[1];
		}
		boolean succeed = "0000".equals(resultCode);
		if (!succeed) {
			// The exception makes doInBackground return -1, which leads to promptCitySwitch.
			throw new HttpResponseException("error");
		}
	}

	private void showCancelProgress() {
		ShareHandler.create(1, this).showLoading("",
				getString(R.string.cancel_order_in));
	}

	private void promptCitySwitch(String errorMsg) {
		ShareHandler.create(1, this).showToast(errorMsg);
		// The toast shows the server message, and the screen message adds the order number.
		showMessage("订单" + orderNo + "取消失败");
	}


	private void onCancelSuccess(){ 
			// Hides the loading dialog opened by showCancelProgress before the screen closes.
			ShareHandler.create(1, this)
			.hideLoading("");
		showMessage("订单" + orderNo + "取消成功");
		finish();
	}
}
