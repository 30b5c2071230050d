/*
 * Builds the general hotel search form, where the city, dates, keyword and price and star filters
 * are chosen. Dates are picked on CalendarActivity, started for a result. onClick sends the
 * current day offset, and onActivityResult turns the returned "num" offset into new dates counted
 * from today. onResume reads the city from the "hscity" preference, resets the keyword filters
 * when the city changed, and converts the stored filters into request values. The search button
 * sends these to HotelListActivity, treating the nearby-hotels label as a location search.
 */
package com.garvario.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvario.base.CalendarActivity;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.AppUtils;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.Calendar;
import java.util.Date;

public class HotelSrhActivity extends BaseActivity {

	private TextView cityLabel;
	private TextView checkinLabel;
	private TextView checkoutLabel;
	private TextView priceLabel;
	private TextView keywordLabel;
	private Button searchButton;
	/**
	 * Set from "hscity" in each onResume and shown in cityView.
	 */
	private String cityName;

	private TextView cityView;
	TextView checkinView;
	TextView checkinDescView;
	TextView checkoutView;
	TextView checkoutDescView;
	private TextView priceView;
	private TextView keywordView;
	private String brandFilter = "";
	private String bzzoneFilter = "";
	private String priceFilter = "";
	private String starFilter = "";
	private String priceFrom = "";
	private String priceTo = "";
	/**
	 * City last acted on. initEmpty fills it from the "hcity" preference, but onResume compares it
	 * with "hscity", so the first resume resets the filters whenever those two preferences differ.
	 */
	private String cityFilter = "";
	private String searchWord = "";

	// for date picker
	int checkinYear;
	int checkinMonth;
	int checkinDay;

	int checkoutYear;
	int checkoutMonth;
	int checkoutDay;

	/**
	 * Used as the CalendarActivity request codes, which is how onActivityResult tells the two
	 * pickers apart.
	 */
	private final int checkinDialogId = 0;
	private final int checkoutDialogId = 1;

	/**
	 * Day offset from today last returned by CalendarActivity, or -1 when the result carried no
	 * "num".
	 */
	private int selectedIndex;
	private DatePickerDialog.OnDateSetListener checkinListener = new SrhCheckInDateListener(this);
	private DatePickerDialog.OnDateSetListener checkoutListener = new SrhCheckOutDateListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotelsrh);
		initEmpty();
	}

	private void initEmpty() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new BackAction());
		actionBar.setTitle("特价酒店");
		AppUtils.getInstance().clearSearchFilters();
		cityLabel = (TextView) findViewById(R.id.tv_hotel_city);
		checkinLabel = (TextView) findViewById(R.id.tv_hotel_checkin);
		checkoutLabel = (TextView) findViewById(R.id.tv_hotel_checkout);
		keywordLabel = (TextView) findViewById(R.id.tv_hotel_keyword);
		priceLabel = (TextView) findViewById(R.id.tv_hotel_price);
		cityView = (TextView) findViewById(R.id.hotel_city);
		checkinView = (TextView) findViewById(R.id.hotel_checkin);
		checkinDescView = (TextView) findViewById(R.id.hotel_checkin_desc);
		checkoutView = (TextView) findViewById(R.id.hotel_checkout);
		checkoutDescView = (TextView) findViewById(R.id.hotel_checkout_desc);
		keywordView = (TextView) findViewById(R.id.hotel_keyword);
		priceView = (TextView) findViewById(R.id.hotel_price);
		searchButton = (Button) findViewById(R.id.btn_search);
		cityFilter = getStringPref("hcity", "广州");
		AppUtils.getInstance().putPrefString("hchanged", "N");

		// Default stay: check-in today + 1 and check-out today + 2.
		updateCheckinDate(new Date(), 1);
		setDateText(checkinView, checkinDescView, checkinYear, checkinMonth, checkinDay);

		updateCheckoutDate(new Date(), 2);
		setDateText(checkoutView, checkoutDescView, checkoutYear, checkoutMonth, checkoutDay);

		cityLabel.setOnClickListener(this);
		checkinLabel.setOnClickListener(this);
		checkoutLabel.setOnClickListener(this);
		keywordLabel.setOnClickListener(this);
		priceLabel.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	/**
	 * Applies the offset to the given date, then splits it into year, zero-based month and day.
	 */
	private void updateCheckinDate(Date date, int offset) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(AppUtils.getInstance().addDays(date, offset));
		checkinYear = rightNow.get(Calendar.YEAR);
		checkinMonth = rightNow.get(Calendar.MONTH);
		checkinDay = rightNow.get(Calendar.DAY_OF_MONTH);
	}

	void updateCheckoutDate(Date date, int offset) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(AppUtils.getInstance().addDays(date, offset));
		checkoutYear = rightNow.get(Calendar.YEAR);
		checkoutMonth = rightNow.get(Calendar.MONTH);
		checkoutDay = rightNow.get(Calendar.DAY_OF_MONTH);
	}

	// updates the date in the TextView
	final void setDateText(TextView view, TextView descView, int year, int month, int day) {
		// Month gets +1 since Calendar months start at 0. descView shows weekdayOf of the same
		// string in parentheses.
		String datestr = year + "-" + AppUtils.getInstance().twoDigits(month + 1) + "-" + AppUtils.getInstance().twoDigits(day);
		view.setText(datestr);
		descView.setText("(" + AppUtils.getInstance().weekdayOf(datestr) + ")");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case checkinDialogId:
			d = new DatePickerDialog(this, checkinListener, checkinYear, checkinMonth, checkinDay);
			break;
		case checkoutDialogId:
			d = new DatePickerDialog(this, checkoutListener, checkoutYear, checkoutMonth, checkoutDay);
			break;
		}
		return d;
	}

	@Override
	public void onClick(View v) {
		Bundle mpl = new Bundle();
		switch (v.getId()) {
		case R.id.tv_hotel_city:
			startActivityNew(HotelCityActivity.class, mpl);
			break;
		case R.id.tv_hotel_checkin:
			mpl.putString("title", "入住日期选择");
			// currpos is the number of days from today's formatted date to the check-in date on
			// screen, so the calendar receives the current choice as an offset.
			mpl.putInt("currpos", AppUtils.getInstance().daysBetween(AppUtils.getInstance().formatDate(AppUtils.getInstance().now()), checkinView.getText().toString()));
			startActivityForResultCode(CalendarActivity.class, mpl, checkinDialogId);
			break;
		case R.id.tv_hotel_checkout:
			mpl.putString("title", "退房日期选择");
			mpl.putInt("currpos", AppUtils.getInstance().daysBetween(AppUtils.getInstance().formatDate(AppUtils.getInstance().now()), checkoutView.getText().toString()));
			startActivityForResultCode(CalendarActivity.class, mpl, checkoutDialogId);
			break;
		case R.id.tv_hotel_keyword:
			startActivityNew(HotelFilterActivityKW.class, mpl);
			break;
		case R.id.tv_hotel_price:
			mpl.putString("type", "price");
			startActivityNew(HotelFilterActivity.class, mpl);
			break;
		case R.id.btn_search:
			// The nearby-hotels label stands for no fixed city: hcity is sent empty with hloc "Y".
			// Any other city is sent by name with hloc "N".
			mpl.putString("hcity", "我附近的酒店".equals(cityView.getText().toString()) ? "" : cityView.getText().toString());
			mpl.putString("hcheckin", checkinView.getText().toString());
			mpl.putString("hcheckout", checkoutView.getText().toString());
			mpl.putString("hloc", "我附近的酒店".equals(cityView.getText().toString()) ? "Y" : "N");
			mpl.putString("hbrand", brandFilter);
			mpl.putString("hbzzone", bzzoneFilter);
			mpl.putString("hstar", starFilter);
			mpl.putString("hpricefrom", priceFrom);
			mpl.putString("hpriceto", priceTo);
			mpl.putString("searchwd", searchWord);
			// isAddr is "Y" only when a search word was entered.
			mpl.putString("isAddr", "".equals(searchWord) ? "N" : "Y");
			startActivityNew(HotelListActivity.class, mpl);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, as when the calendar screen closes without setting a result, changes
		// nothing.
		if (data != null) {
			// A missing "num" leaves both dates untouched. A 0 "num" (today) is accepted for check-in only.
			selectedIndex = AppUtils.getInstance().toInt(data.getExtras().getInt("num", -1));
			// Offsets count from today, not from the previous choice: num 3 sets check-in to today
			// + 3 and check-out to today + 4.
			switch (requestCode) {
			case checkinDialogId:
				if (selectedIndex >= 0) {
					updateCheckinDate(new Date(), selectedIndex);
					setDateText(checkinView, checkinDescView, checkinYear, checkinMonth, checkinDay);
					// checkout moves to the day after the new checkin
					updateCheckoutDate(new Date(), selectedIndex + 1);
					setDateText(checkoutView, checkoutDescView, checkoutYear, checkoutMonth, checkoutDay);
				}
				break;
			case checkoutDialogId:
				// Check-out moves only for offsets of 1 or more, and check-in is left as it was.
				if (selectedIndex > 0) {
					updateCheckoutDate(new Date(), selectedIndex);
					setDateText(checkoutView, checkoutDescView, checkoutYear, checkoutMonth, checkoutDay);
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {

		// When the city differs from the one last acted on, the brand, zone and star preferences
		// are reset and both summaries cleared before the filters are reread below.
		if (!cityFilter.equals("")) {
			if (!cityFilter.equals(getStringPref("hscity", "我附近的酒店"))) {
				cityFilter = getStringPref("hscity", "我附近的酒店");
				AppUtils.getInstance().putPrefString("hkeybrand", "");
				AppUtils.getInstance().putPrefString("hkeyhbrand", "");
				AppUtils.getInstance().putPrefString("hkeybzzone", "");
				AppUtils.getInstance().putPrefString("hkeystar", "星级不限");
				keywordView.setText("");
				priceView.setText("");
			}
		}
		// Read after the reset above, so the view shows the current city even when nothing
		// changed.
		cityName = AppUtils.getInstance().getPrefString("hscity", "我附近的酒店");
		cityView.setText(cityName);
		// The brand text joins two preferences. Commas in every stored list become spaces.
		brandFilter = AppUtils.getInstance().getPrefString("hkeybrand", "").replaceAll(",", " ") + AppUtils.getInstance().getPrefString("hkeyhbrand", "").replaceAll(",", " ");
		bzzoneFilter = AppUtils.getInstance().getPrefString("hkeybzzone", "").replaceAll(",", " ");
		searchWord = AppUtils.getInstance().getPrefString("hsearchwd", "").replaceAll(",", " ");
		priceFilter = AppUtils.getInstance().getPrefString("hkeyprice", "").replaceAll(",", " ");
		starFilter = AppUtils.getInstance().getPrefString("hkeystar", "").replaceAll(",", " ");

		// The summaries show raw filter text, and the star text follows the price range after a
		// tab.
		keywordView.setText(searchWord + brandFilter + bzzoneFilter);
		priceView.setText(GarvarioApp.priceRange + "\t" + starFilter);

		// Converted only after display, so the values sent on search can differ from the text
		// shown.
		bzzoneFilter = AppUtils.getInstance().normalizeDistrict(bzzoneFilter.trim());
		starFilter = AppUtils.getInstance().starLevelParam(starFilter.trim());
		// an unset lower bound becomes 1, the slider's top of 1000 becomes 10000
		priceFrom = String.valueOf(GarvarioApp.minPrice == 0 ? 1 : GarvarioApp.minPrice);
		priceTo = String.valueOf(GarvarioApp.maxPrice == 1000 ? 10000 : GarvarioApp.maxPrice);

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
