/*
 * Collects a ticket order form and submits it. onCreate takes the stored mobile id as the default
 * booker. initViews reads the destination, price, ticket and scenery ids and the payment mode from
 * the intent extras, and presets the travel date to the date one day after now. Tapping submit
 * copies the entered mobile number into the booker fields, validates the form and runs
 * SubmitOrderTask. That task builds the order URL, splits the reply into a payment URL and an
 * order number, and on success either opens the payment page or shows a popup with the order
 * number.
 */
package com.garvario.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvario.imagecache.DeviceUtils;
import com.garvario.model.ApiException;
import com.garvario.model.BackgroundTask;
import com.garvario.model.ShareHandler;
import com.garvario.net.HttpResponseException;
import com.garvario.net.NetException;
import com.garvario.service.UserDataService;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;
import com.tools.garvario.WebViewActivity;

import java.util.Calendar;
import java.util.Date;

public class OrderTicketInfoSubmitActivity extends BaseActivity {

	private EditText orderNameEdit;
	private EditText orderMobEdit;
	private EditText bookNameEdit;
	private EditText ticketNumEdit;
	private Button submitButton;
	private TextView destNameView;
	private TextView ticketTypeView;
	private TextView ticketPriceView;
	private TextView ticketDateView;
	private TextView bookMobView;
	private UserDataService service = UserDataService.getInstance();

	private String mobId = "";
	private String bookMob = "";

	private String response = "";
	private String orderNo = "";
	/**
	 * Holds the whole service result until it is split; on an HttpResponseException it becomes the
	 * error text.
	 */
	private String payUrl = "";
	private String payMode = "";

	private String destName = "";
	private String ticketName = "";
	private String price = "";
	private String ticketId = "";
	private String sceneryId = "";
	/**
	 * Text shown as a toast when SubmitOrderTask fails.
	 */
	private String errorMessage = "";

	private String orderName = "";
	private String orderMobile = "";
	private String travelDate = "";
	private String ticketNum = "";
	/**
	 * The success popup; onDestroy dismisses it if it was created.
	 */
	private AlertDialog dialog;

	private final int initialValue = 0;

	private StringBuffer urlBuilder = new StringBuffer("");
	private BackgroundTask submitTask = new SubmitOrderTask();

	/**
	 * Calendar fields for the travel date; month is zero-based, as Calendar uses. They seed both
	 * the date picker and setDefaultDate.
	 */
	int year;
	int month;
	int day;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.order_ticket_info_submit_activity);
		mobId = getStringPref("", "");
		bookMob = mobId;
		initViews();
	}

	/**
	 * Cancels a still-running submit before starting a new task, so a repeated tap does not leave
	 * two submissions running.
	 */
	private void initEmpty() {

		if (submitTask != null
				&& submitTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			submitTask.cancel(true);
		}
		submitTask = new SubmitOrderTask();
		submitTask.execute(new Object[0]);
	}

	private void initViews() {

		// The date comes from AppUtils.addDays(new Date(), 1), and only its year, month and day
		// are kept.
		final Calendar cal = Calendar.getInstance();
		final Date date = AppUtils.getInstance()
				.addDays(new Date(), 1);
		cal.setTime(date);

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		destNameView = (TextView) findViewById(R.id.destname);
		ticketTypeView = (TextView) findViewById(R.id.tickettype);
		ticketPriceView = (TextView) findViewById(R.id.ticketprice);
		bookNameEdit = (EditText) findViewById(R.id.bookname);
		bookMobView = (TextView) findViewById(R.id.bookmob);
		ticketDateView = (TextView) findViewById(R.id.ticketdate);

		ticketNumEdit = (EditText) findViewById(R.id.ticketnum);
		orderNameEdit = (EditText) findViewById(R.id.ordername);
		orderMobEdit = (EditText) findViewById(R.id.ordermob);
		submitButton = (Button) findViewById(R.id.submitbtn);

		// These extras must be present; a missing bundle makes getString throw, and missing keys
		// leave null strings.
		Bundle bundle = getIntent().getExtras();
		destName = bundle.getString("destname");
		price = bundle.getString("price");
		ticketName = bundle.getString("ticketname");
		ticketId = bundle.getString("ticketid");
		sceneryId = bundle.getString("sceneryid");
		payMode = bundle.getString("paymode");

		ActionBar bar = (ActionBar) this.findViewById(R.id.actionbar);
		bar.setTitle("订单填写");
		bar.setHomeAction(new BackAction());

		destNameView.setText(destName);
		ticketTypeView.setText(ticketName);
		ticketPriceView.setText(price + "元");
		// The booker field starts with the stored mobile id and is overwritten from the order
		// mobile on each submit tap.
		bookNameEdit.setText(mobId);
		bookMobView.setText(bookMob);

		setDefaultDate();

		submitButton.setOnClickListener(this);
		ticketDateView.setOnClickListener(this);
	}

	/**
	 * 
	 * @throws HttpResponseException
	 */
	private void requestSubmit() throws NetException, ApiException {

		// bookMob is assigned twice below; the later read from bookNameEdit wins and is sent as
		// bname.
		bookMob = bookMobView.getText().toString();
		orderName = orderNameEdit.getText().toString();
		orderMobile = orderMobEdit.getText().toString();
		travelDate = ticketDateView.getText().toString();
		ticketNum = ticketNumEdit.getText().toString();
		bookMob = bookNameEdit.getText().toString();

		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder
				.append("http://www.ticketapp.example/genticketorder.html?refid=YOUR_REF_ID&sceneryid=")
				.append(urlEncode(sceneryId)).append("&ticketid=")
				.append(urlEncode(ticketId));
		urlBuilder.append("&bname=").append(urlEncode(bookMob))
				.append("&mobid=").append(urlEncode(mobId)).append("&tname=")
				.append(urlEncode(orderName));
		urlBuilder.append("&tmobile=").append(urlEncode(orderMobile))
				.append("&tdate=").append(urlEncode(travelDate))
				.append("&tnum=").append(urlEncode(ticketNum));
		urlBuilder.append("&destname=").append(urlEncode(destName))
				.append("&amount=").append(urlEncode(price)).append("&fuid=")
				.append(urlEncode(getStringPref("", "")))
				.append("&paymode=").append(urlEncode(payMode));

		response = (String) getCachedRefNoCache("", urlBuilder.toString(), true)
				.get();

		// Example: a result of "url|123" gives payUrl "url" and orderNo "123"; a result without
		// exactly one "|" keeps the whole string in payUrl and leaves orderNo unchanged.
		payUrl = service.getOrderDesc(orderNo, response);
		String[] str = payUrl.split("\\|");
		if (str.length == 2) {
			orderNo = str[1];
			payUrl = str[0];
		}

		// An empty order number counts as failure; runInBackground then reports payUrl as the
		// message.
		if ("".equals(orderNo)) {
			throw new HttpResponseException("error");
		}
	}

	private void showSubmitProgress() {
		ShareHandler.create(1, this)
				.showLoading("", getString(R.string.submit_ticket_order_in));
	}

	private void promptCitySwitch(String error) {
		ShareHandler.create(1, this).showToast(
				error);
	}

	private void onSubmitSuccess() {
		ShareHandler.create(1, this)
				.hideLoading("");
		// Only when payMode equals this literal does the screen open payUrl in WebViewActivity
		// with the bar hidden; any other mode shows the popup.
		if ("在线支付".equals(payMode)) {
			Bundle b = new Bundle();
			b.putString("weburl", payUrl);
			b.putString("actionBarTitle", destName);
			b.putString("isHiddenBar", "Y");
			startActivityNew(WebViewActivity.class, b);
		} else {
			showPopup();
		}
	}

	@Override
	public void showPopup() {

		// Reuses the URL builder to assemble the popup text, so it is cleared first.
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("恭喜，您的订单已成功提交 !\r\n").append("订单号:").append(orderNo)
				.append(" !\r\n").append("请等待确认短信 !\r\n你也可以去 '个人中心' 查看订单!");

		final LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.popup, null);
		final TextView popupText = (TextView) layout.findViewById(R.id.test);
		final Button btn = (Button) layout.findViewById(R.id.btn);
		btn.setVisibility(Button.VISIBLE);

		popupText.setTextSize(Float.valueOf("18"));
		popupText.setText(urlBuilder.toString());

		btn.setOnClickListener(new TicketCloseClickListener(this));

		dialog = DeviceUtils.createDialogBuilder(this).create();

		dialog.setView(layout, 0, -13, 0, 0);
		dialog.show();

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

			// The entered order mobile number becomes the booker for both the form and the
			// request, before validation runs.
			mobId = orderMobEdit.getText().toString();
			bookMob = mobId;
			bookNameEdit.setText(mobId);
			bookMobView.setText(bookMob);
			// The request starts only if every required field is filled and the order mobile
			// passes isMobileNumber.
			if (validateInput()) {
				initEmpty();
			}
			break;

		case R.id.ticketdate:
			// Id 0 is the one id that onCreateDialog maps to the date picker.
			showDialog(0);

			break;

		}
	}

	private boolean validateInput() {
		boolean isSuccess = false;
		// Fields are trimmed, so whitespace-only input counts as empty.
		if ("".equals(ticketNumEdit.getText().toString().trim())
				|| "".equals(bookNameEdit.getText().toString().trim())
				|| "".equals(orderMobEdit.getText().toString().trim())
				|| "".equals(orderNameEdit.getText().toString().trim())) {
			showMessage("请填写完整订单内容");
		} else if (!AppUtils.getInstance().isMobileNumber(
				orderMobEdit.getText().toString().trim())) {
			showMessage("请输入正确的手机号");
		} else {
			isSuccess = true;
		}

		return isSuccess;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Any id other than 0 returns null.
		switch (id) {
		case 0:
			dialog = new DatePickerDialog(this, dateListener, year, month, day);
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener dateListener = new TicketDateSetListener(this);

	final void setDefaultDate() {
		// The +1 turns the zero-based Calendar month into a calendar month number, so January,
		// stored as 0, is written as 1.
		String date = year + "-" + twoDigits(month + 1) + "-"
				+ twoDigits(day);
		ticketDateView.setText(date);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops a running submit and closes the popup, so neither outlives the activity.
		if (submitTask != null
				&& submitTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			submitTask.cancel(true);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private class SubmitOrderTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			onSubmitResult((Integer) result);
		}

		protected void onSubmitResult(Integer result) {
			if (result == 0) {
				onSubmitSuccess();
			} else {
				promptCitySwitch(errorMessage);
			}
		}

		@Override
		protected void onStart() {
			showSubmitProgress();
		}

		@Override
		protected Integer runInBackground(Object... params) {
			try {
				requestSubmit();
			} catch (NetException e) {
				// An HttpResponseException from requestSubmit reports the raw result held in
				// payUrl; other exceptions report their own message.
				if (e instanceof HttpResponseException)
					errorMessage = payUrl;
				else
					errorMessage = e.getMessage();
				return -1;
			} catch (ApiException e) {
				errorMessage = e.getMessage();
				return -1;
			}
			return 0;
		}
	}
}
