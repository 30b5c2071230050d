/*
 * Collects a hotel booking form and submits it to the server as one GET URL. initViews reads the
 * booking details from the launching intent's extras and URL-encodes the ones that go into the
 * request. It also builds the arrival time slots and shows the total price. The submit button
 * validates the form, then runs SubmitOrderTask: its background step calls submitOrder, and its UI
 * step shows either a confirmation popup or a toast. orderId, result and errorMessage pass state
 * from the background step to the UI step, and urlBuilder is reused for both the request URL and
 * the popup text.
 */
package com.garvario.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderHotelInfoSubmitActivity extends BaseActivity {
	private UserDataService dataManager = UserDataService.getInstance();
	// 业务需要数据配置
	private String response = "";
	private String orderId = "";
	private String result = "";
	private String errorMessage = "";
	private String domain;
	private String checkIn;
	private String checkOut;
	private String bandwidth;
	private String hotelName;
	private String roomType;
	private String roomId;
	private String hotelId;
	private String guarantee;
	private String payMode;
	private String guaranteeTime;
	int price;
	// 订单联系人信息
	private String mobId = "";// 手机Id
	private String bookName = "";// 预定人名称
	private String orderName = "";
	private String orderMob = "";
	private String num = "";// 房间数量
	private String arriveTime;// 到店时间

	private EditText orderNameEdit;
	private EditText orderMobEdit;
	private EditText bookNameEdit;
	private EditText ticketNumEdit;// 房间数量
	private TextView bookMobView;

	private TextView dateView;
	private TextView hotelNameView;// 酒店名称
	private TextView roomNameView;// 房型带宽
	private TextView payModeView;// 支付方式
	private TextView amountDescView;// 房间价格详细描述
	TextView amountView;// 房间总价格
	TextView arriveTimeView;
	private Button submitButton;// 提交按钮
	private LinearLayout timeLayout;

	/**
	 * Initial date for the DatePickerDialog, taken from the check-out date in initViews; the month
	 * is zero-based as Calendar returns it.
	 */
	int dateDay, dateMonth, dateYear;// 时间选择对话框年、月、日限定数
	/**
	 * minHour..maxHour is the loop range for timeSlots, and a slot starting at hour h is added
	 * only if checkoutHour >= h + 3.
	 */
	private int minHour, maxHour, checkoutHour;// 到达时间的小时限定区间
	/**
	 * Index into timeSlots that the slot dialog preselects.
	 */
	private int selectedSlot;
	private List timeSlots = new ArrayList();

	private final int DATE_DIALOG_ID = 0;
	/**
	 * Shared buffer: submitOrder builds the request URL in it and showPopup builds the
	 * confirmation text; each use clears it first.
	 */
	private StringBuffer urlBuilder = new StringBuffer("");
	private BackgroundTask submitTask = new SubmitOrderTask();;

	/**
	 * Cancels a submission that is still running, then starts a fresh SubmitOrderTask instance
	 * rather than re-executing the previous one.
	 */
	private void initEmpty() {
		if (submitTask != null
				&& submitTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			submitTask.cancel(true);
		}
		submitTask = new SubmitOrderTask();
		submitTask.execute();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_hotel_info_submit_activity);

		// The stored preference value is the default booker name and mobile shown in the form.
		mobId = getStringPref("", "");
		bookName = mobId;
		initViews();
	}

	private void initViews() {
		hotelNameView = (TextView) findViewById(R.id.hotelname);
		roomNameView = (TextView) findViewById(R.id.roomname);
		payModeView = (TextView) findViewById(R.id.paymode);

		amountView = (TextView) findViewById(R.id.amount);
		amountDescView = (TextView) findViewById(R.id.amountdesc);
		arriveTimeView = (TextView) findViewById(R.id.arrivetime);
		dateView = (TextView) findViewById(R.id.hdate);
		bookNameEdit = (EditText) findViewById(R.id.bookname);
		ticketNumEdit = (EditText) findViewById(R.id.ticketnum);

		orderNameEdit = (EditText) findViewById(R.id.ordername);
		orderMobEdit = (EditText) findViewById(R.id.ordermob);
		bookMobView = (TextView) findViewById(R.id.bookmob);

		submitButton = (Button) findViewById(R.id.submitbtn);
		timeLayout = (LinearLayout) findViewById(R.id.ll2);
		// Values that go straight into the request URL are URL-encoded once here; roomType stays
		// raw because submitOrder encodes it, and bandwidth is only displayed.
		hotelName = urlEncode(this.getIntent().getExtras().getString(
				"hotelname"));
		roomType = this.getIntent().getExtras().getString("roomtype");
		bandwidth = this.getIntent().getExtras().getString("adsl");
		checkIn = urlEncode(this.getIntent().getExtras().getString("hcheckin"));
		checkOut = urlEncode(this.getIntent().getExtras()
				.getString("hcheckout"));
		hotelId = urlEncode(this.getIntent().getExtras().getString("hotelid"));
		roomId = urlEncode(this.getIntent().getExtras().getString("hotelroom"));
		domain = urlEncode(this.getIntent().getExtras().getString("webdomain"));
		guarantee = urlEncode(this.getIntent().getExtras().getString("danbao"));
		price = this.getIntent().getExtras().getInt("price");
		payMode = urlEncode(this.getIntent().getExtras().getString("paymode"));
		guaranteeTime = urlEncode(this.getIntent().getExtras()
				.getString("danbaotime"));

		dateView.setText(checkIn + " 至  " + checkOut);
		// The raw extras are displayed here because hotelName and payMode now hold encoded text.
		hotelNameView.setText(this.getIntent().getExtras().getString("hotelname"));
		roomNameView.setText(roomType + " 宽带" + bandwidth);
		payModeView.setText(this.getIntent().getExtras().getString("paymode"));
		bookNameEdit.setText(mobId);
		bookMobView.setText(bookName);

		// Without a time range, the window is 6 to 21 with checkoutHour 24, which gives 17 slots
		// from 06:00-09:00 to 00:00-06:00. Otherwise the text is split on '-', with the first hour
		// taken as maxHour and the second as minHour. For example, '18:00-12:00' gives hours 12 to
		// 18 and checkoutHour 18, so only starts 12 to 15 pass the h + 3 check and four slots
		// result.
		if (!AppUtils.getInstance().isTimeRange(guaranteeTime)) {
			minHour = 6;
			maxHour = 21;
			checkoutHour = 24;
		} else {
			String[] timeSlot = guaranteeTime.split("-");
			maxHour = AppUtils.getInstance().toInt(
					timeSlot[0].replace(":00", ""));
			minHour = AppUtils.getInstance().toInt(
					timeSlot[1].replace(":00", ""));
			checkoutHour = maxHour;
		}

		// Preselects the slot starting at min(maxHour, 12), counted from the 06:00 slot; with the
		// default window, 12 - 6 = 6 selects '12:00-15:00'.
		selectedSlot = maxHour >= 12 ? 12 : maxHour;
		selectedSlot = selectedSlot - 6;
		// Slots are added in ascending start order, so list indexes follow the start hour; hour 21
		// adds two entries, with the overnight one last.
		for (int h = minHour; h <= maxHour; h++) {
			switch (h) {
			case 21:
				if (checkoutHour >= 24) {
					timeSlots.add("21:00-00:00");
					timeSlots.add("00:00-06:00");
				}
				break;
			case 20:
				if (checkoutHour >= 23) {
					timeSlots.add("20:00-23:00");
				}
				break;
			case 19:
				if (checkoutHour >= 22) {
					timeSlots.add("19:00-22:00");
				}
				break;
			case 18:
				if (checkoutHour >= 21) {
					timeSlots.add("18:00-21:00");
				}
				break;
			case 17:
				if (checkoutHour >= 20) {
					timeSlots.add("17:00-20:00");
				}
				break;
			case 16:
				if (checkoutHour >= 19) {
					timeSlots.add("16:00-19:00");
				}
				break;
			case 15:
				if (checkoutHour >= 18) {
					timeSlots.add("15:00-18:00");
				}
				break;
			case 14:
				if (checkoutHour >= 17) {
					timeSlots.add("14:00-17:00");
				}
				break;
			case 13:
				if (checkoutHour >= 16) {
					timeSlots.add("13:00-16:00");
				}
				break;
			case 12:
				if (checkoutHour >= 15) {
					timeSlots.add("12:00-15:00");
				}
				break;
			case 11:
				if (checkoutHour >= 14) {
					timeSlots.add("11:00-14:00");
				}
				break;
			case 10:
				if (checkoutHour >= 13) {
					timeSlots.add("10:00-13:00");
				}
				break;
			case 9:
				if (checkoutHour >= 12) {
					timeSlots.add("09:00-12:00");
				}
				break;
			case 8:
				if (checkoutHour >= 11) {
					timeSlots.add("08:00-11:00");
				}
				break;
			case 7:
				if (checkoutHour >= 10) {
					timeSlots.add("07:00-10:00");
				}
				break;
			case 6:
				if (checkoutHour >= 9) {
					timeSlots.add("06:00-09:00");
				}
				break;
			default:
				break;
			}
		}

		// addDays with 0 keeps the parsed check-out date; only its year, month and day are kept,
		// for the date picker.
		Calendar cal = Calendar.getInstance();
		cal.setTime(AppUtils.getInstance().addDays(
				AppUtils.getInstance().parseDate(checkOut), 0));
		dateYear = cal.get(Calendar.YEAR);
		dateMonth = cal.get(Calendar.MONTH);
		dateDay = cal.get(Calendar.DAY_OF_MONTH);

		// 刷新房间数量和价格
		refreshAmount();

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("订单填写");
		actionBar.setHomeAction(new BackAction());

		// The activity itself handles clicks on the submit button and the arrival-time row; see
		// onClick.
		submitButton.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		ticketNumEdit.addTextChangedListener(ticketWatcher);
	}

	TextWatcher ticketWatcher = new TicketNumWatcher(this);

	/**
	 * The total is rooms × nights × unit price: rooms comes from ticketNumEdit via toInt, and
	 * nights from daysBetween(checkIn, checkOut). For 2 rooms, 3 nights and a price of 150, the
	 * description reads '( 2间×3晚×￥150 )' and the total reads '￥900'.
	 */
	private void updateAmount(int unitPrice, TextView amountV) {
		int amount = 0;
		int day = 0;
		amount = AppUtils.getInstance().toInt(
				ticketNumEdit.getText().toString());
		day = AppUtils.getInstance().daysBetween(checkIn, checkOut);
		amountDescView.setText("( " + amount + "间×" + day + "晚×￥" + unitPrice + " )");
		amount = amount * day * unitPrice;
		amountV.setText("￥" + AppUtils.getInstance().toText(amount));
	}

	// 提交订单到服务器处理
	private void submitOrder() throws NetException, ApiException {
		// bookName is read twice, and the value from bookNameEdit below replaces this one; onClick
		// has already set both views to the contact mobile.
		bookName = bookMobView.getText().toString();
		orderName = orderNameEdit.getText().toString();
		orderMob = orderMobEdit.getText().toString();
		num = ticketNumEdit.getText().toString();

		bookName = bookNameEdit.getText().toString();
		arriveTime = arriveTimeView.getText().toString();
		// 业务订单参数设置
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("http://www.travel-site.example/genhotelorder.html?"
				+"refid="+AppUtils.getInstance().getPartnerId(domain));
		// User-entered text is encoded here; checkIn, checkOut, hotelId, roomId, guarantee, domain
		// and hotelName were encoded in initViews and are appended as they are.
		urlBuilder.append("&bname=").append(urlEncode(bookName)).append("&mobid=")
				.append(urlEncode(mobId)).append("&tname=").append(urlEncode(orderName));
		urlBuilder.append("&tmobile=").append(urlEncode(orderMob)).append("&checkin=")
				.append(checkIn).append("&checkout=").append(checkOut);
		urlBuilder.append("&hotelid=").append(hotelId).append("&roomid=")
				.append(roomId).append("&roomnum=")
				.append(num);
		urlBuilder.append("&cometype=").append(arriveTime).append("&gflag=")
				.append(guarantee).append("&domain=").append(domain);
		// amount carries the unit price from the extras, not the total shown in amountView.
		urlBuilder.append("&amount=").append(price).append("&hotelname=")
				.append(hotelName).append("&roomname=").append(urlEncode(roomType));
		urlBuilder.append("&fuid=").append(getStringPref("", ""));

		response = (String) getCachedRefNoCache("", urlBuilder
				.toString(), true).get();

		// The answer is split on '|'. With exactly two parts, the second becomes orderId and the
		// first stays in result; otherwise result keeps the whole string and orderId is unchanged.
		result = dataManager.getOrderDesc(orderId, response);
		String str[] = result.split("\\|");
		if (str.length == 2) {
			orderId = str[1];
			result = str[0];
		}
		// An empty orderId is raised as HttpResponseException, so doInBackground shows result as
		// the error message.
		if ("".equals(orderId)) {
			// 抛一个http异常
			throw new HttpResponseException("error");
		}
	}

	private void showSubmittingDialog() {
		ShareHandler.create(1, this).showLoading("",
				getString(R.string.submit_hotel_order_in));
	}

	private void promptCitySwitch(final String text) {
		ShareHandler.create(1, this).showToast(text);
	}

	// 提交数据成功执行动作
	private void onSubmitSuccess() {
		ShareHandler.create(1, this).hideLoading("");
		// 显示提交成功的提示框
		showPopup();
	}

	private AlertDialog popupDialog2;

	@Override
	public void showPopup() {
		// The URL buffer is reused for the message text; the request has already completed when
		// this runs from onPostExecute.
		urlBuilder.delete(0, urlBuilder.length());
		urlBuilder.append("恭喜，您的订单已成功提交 !\r\n").append("订单号:").append(orderId)
				.append(" !\r\n").append("请等待确认短信 !\r\n").append("你也可以去 '个人中心' 查看订单!");

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup, null);

		TextView webhtml = (TextView) layout.findViewById(R.id.test);
		Button cancelBtn = (Button) layout.findViewById(R.id.btn);
		cancelBtn.setVisibility(View.VISIBLE);
		webhtml.setTextSize(Float.valueOf("18.0"));
		webhtml.setText(urlBuilder.toString());

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the popup also closes the booking form.
				finish();
			}
		});

		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
		popupDialog2 = builder.create();
		// The negative top spacing pulls the custom layout up inside the dialog.
		popupDialog2.setView(layout, 0, -13, 0, 0);
		popupDialog2.show();
	}

	// 界面点击事件设置
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_title_actionhome:
			this.finish();
			break;
		case R.id.ll2:
			showTimeSlotDialog();
			break;
		case R.id.submitbtn:
			// Before validation, the contact mobile becomes mobId and the booker name, both in the
			// fields and in the views; submitOrder later reads these views back.
			mobId = orderMobEdit.getText().toString();
			bookName = mobId;
			bookNameEdit.setText(mobId);
			bookMobView.setText(bookName);
			if (validateInput()) {
				initEmpty();
			}
			break;
		default:
			break;
		}
	}

	private void showTimeSlotDialog() {
		AlertDialog.Builder ad = DeviceUtils.createDialogBuilder(this);
		// The single-choice list preselects selectedSlot, and ItemClickListener is given the same
		// array of slot texts.
		final String[] slots = (String[]) timeSlots.toArray(new String[timeSlots
				.size()]);
		ad.setSingleChoiceItems(slots, selectedSlot,
				new ItemClickListener(this, slots));
		ad.show();
	}

	// 验证数据输入
	private boolean validateInput() {
		// Returns true only when room count, booker name, contact mobile and contact name are
		// non-blank, the count is not exactly '0', and isMobileNumber accepts the trimmed mobile.
		// Each failure shows a message and returns false.
		boolean flag = false;
		if ("".equals(ticketNumEdit.getText().toString().trim())
				|| "0".equals(ticketNumEdit.getText().toString().trim())
				|| "".equals(bookNameEdit.getText().toString().trim())
				|| "".equals(orderMobEdit.getText().toString().trim())
				|| "".equals(orderNameEdit.getText().toString().trim())) {
			showMessage("请填写完整订单内容");
		} else {
			if (!AppUtils.getInstance().isMobileNumber(orderMobEdit.getText().toString()
					.trim())) {
				showMessage("请输入正确的手机号");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Only DATE_DIALOG_ID builds a dialog, opened on the check-out date; any other id returns
		// null.
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, dateYear,
					dateMonth, dateDay);
			break;
		default:
			break;
		}
		return dialog;
	}

	// 选择时间的事件监听器
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DateSetListener(this);

	final void refreshAmount() {
		updateAmount(price, amountView);
	}

	// 后台提交订单的任务
	private class SubmitOrderTask extends BackgroundTask {
		@Override
		protected void onPreExecute() {
			showSubmittingDialog();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				submitOrder();
			} catch (NetException e) {
				// submitOrder throws HttpResponseException when no order id came back, and in that
				// case result holds the server's description.
				if (e instanceof HttpResponseException) {
					errorMessage = result;
				} else {
					errorMessage = e.getMessage();
				}
				return -1;
			} catch (ApiException e) {
				errorMessage = e.getMessage();
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Object status) {
			handleResult((Integer) status);
		}

		protected void handleResult(Integer status) {
			if (status == 0) {
				onSubmitSuccess();
			} else {
				promptCitySwitch(errorMessage);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (submitTask != null
				&& submitTask.getStatus() == BackgroundTask.TaskStatus.RUNNING) {
			submitTask.cancel(true);
		}
		// Dismissing the popup here keeps it from outliving the activity.
		if (popupDialog2 != null) {
			popupDialog2.dismiss();
		}
	}
}
