/*
 * Builds the nearby-hotel search form. initEmpty records the "hcity" preference, fills check-in
 * with tomorrow and check-out with the day after, and wires the labels and search button to
 * onClick. The price and keyword labels open filter screens. onResume then reads back what those
 * screens left in preferences and in GarvarioApp's static price fields, shows the raw text and
 * converts it into request values. The date labels open DatePickerDialogs seeded from the date
 * fields, and the search button sends the displayed dates and converted filters to
 * HotelListActivity.
 */
package com.garvario.hotel;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.Calendar;
import java.util.Date;

public class HotelNearSrhActivity extends BaseActivity {

	private TextView checkinLabel;
	private TextView checkoutLabel;
	private TextView priceLabel;
	private TextView keywordLabel;
	private Button searchButton;
	/**
	 * Last city seen in the "hcity" preference; onResume compares it with the current preference
	 * to detect a city change.
	 */
	private String cityName = "";

	/**
	 * Package-private, unlike most fields, so other classes in com.garvario.hotel can reach these
	 * views and the date fields below.
	 */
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
	private String distFilter = "";
	private String searchWord = "";

	// for date picker
	int checkinYear;
	/**
	 * Keeps Calendar's zero-based month; setDateText adds 1 when formatting.
	 */
	int checkinMonth;
	int checkinDay;

	int checkoutYear;
	int checkoutMonth;
	int checkoutDay;

	/**
	 * Ids shared by showDialog in onClick and the switch in onCreateDialog, so the two must stay
	 * distinct.
	 */
	private final int checkinDialogId = 0;
	private final int checkoutDialogId = 1;

	private DatePickerDialog.OnDateSetListener checkinListener = new CheckInDateListener(this);
	private DatePickerDialog.OnDateSetListener checkoutListener = new CheckOutDateListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotelnearsrh);
		initEmpty();
	}

	private void initEmpty() {
		AppUtils.getInstance().clearSearchFilters();
		checkinLabel = (TextView) findViewById(R.id.tv_hotel_checkin);
		checkoutLabel = (TextView) findViewById(R.id.tv_hotel_checkout);
		priceLabel = (TextView) findViewById(R.id.tv_hotel_price);
		keywordLabel = (TextView) findViewById(R.id.tv_hotel_keyword);
		checkinView = (TextView) findViewById(R.id.hotel_checkin);
		checkinDescView = (TextView) findViewById(R.id.hotel_checkin_desc);
		checkoutView = (TextView) findViewById(R.id.hotel_checkout);
		checkoutDescView = (TextView) findViewById(R.id.hotel_checkout_desc);
		priceView = (TextView) findViewById(R.id.hotel_price);
		keywordView = (TextView) findViewById(R.id.hotel_keyword);
		searchButton = (Button) findViewById(R.id.btn_search);
		cityName = getStringPref("hcity", "广州");
		AppUtils.getInstance().putPrefString("hchanged", "N");

		// Offsets count from today: check-in is today + 1 and check-out today + 2, a one-night
		// stay by default.
		updateCheckinDate(new Date(), 1);
		setDateText(checkinView, checkinDescView, checkinYear, checkinMonth, checkinDay);

		updateCheckoutDate(new Date(), 2);
		setDateText(checkoutView, checkoutDescView, checkoutYear, checkoutMonth, checkoutDay);

		checkinLabel.setOnClickListener(this);
		checkoutLabel.setOnClickListener(this);
		priceLabel.setOnClickListener(this);
		keywordLabel.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	/**
	 * Applies the offset in days to the given date, then splits the result into year, zero-based
	 * month and day for setDateText and the check-in dialog.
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
		// Month gets +1 because Calendar months start at 0, so month 0 is written as the first
		// month. The same year-month-day string goes to weekdayOf, whose result is shown in
		// parentheses.
		String datestr = year + "-" + AppUtils.getInstance().twoDigits(month + 1) + "-" + AppUtils.getInstance().twoDigits(day);
		view.setText(datestr);
		descView.setText("(" + AppUtils.getInstance().weekdayOf(datestr) + ")");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		// Each dialog opens at the date held in the matching fields; any other id yields null.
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
		// A new Bundle is made per click, and only the price and search branches put extras into
		// it.
		Bundle map = new Bundle();
		switch (v.getId()) {
		case R.id.tv_hotel_checkin:
			showDialog(checkinDialogId);
			break;
		case R.id.tv_hotel_checkout:
			showDialog(checkoutDialogId);
			break;
		case R.id.tv_hotel_keyword:
			startActivityNew(HotelFilterActivityKW.class, map);
			break;
		case R.id.tv_hotel_price:
			map.putString("type", "price");
			map.putString("isdist", "Y");  //是否需要距离条件
			startActivityNew(HotelFilterActivity.class, map);
			break;
		case R.id.btn_search:
			// The dates are taken from the text on screen, not from the year/month/day fields.
			map.putString("hcheckin", checkinView.getText().toString());
			map.putString("hcheckout", checkoutView.getText().toString());
			// hloc is fixed to "Y" here, the same value HotelSrhActivity sends for its
			// nearby-hotels choice. The filter values were already converted in onResume.
			map.putString("hloc", "Y");
			map.putString("hbrand", brandFilter);
			map.putString("hbzzone", bzzoneFilter);
			map.putString("hstar", starFilter);
			map.putString("hpricefrom", priceFrom);
			map.putString("hpriceto", priceTo);
			map.putString("hdist", distFilter);
			map.putString("searchwd", searchWord);
			startActivityNew(HotelListActivity.class, map);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// After a city change, the brand, zone and star preferences are reset and both summaries
		// are cleared, so filters picked for one city do not carry over to another.
		if (!cityName.equals("")) {
			if (!cityName.equals(getStringPref("hcity", "广州"))) {
				cityName = getStringPref("hcity", "广州");
				AppUtils.getInstance().putPrefString("hkeybrand", "");
				AppUtils.getInstance().putPrefString("hkeyhbrand", "");
				AppUtils.getInstance().putPrefString("hkeybzzone", "");
				AppUtils.getInstance().putPrefString("hkeystar", "星级不限");
				keywordView.setText("");
				priceView.setText("");
			}
		}

		// The brand text joins two preferences. Commas in every stored list become spaces.
		brandFilter = AppUtils.getInstance().getPrefString("hkeybrand", "").replaceAll(",", " ") + AppUtils.getInstance().getPrefString("hkeyhbrand", "").replaceAll(",", " ");
		bzzoneFilter = AppUtils.getInstance().getPrefString("hkeybzzone", "").replaceAll(",", " ");
		searchWord = AppUtils.getInstance().getPrefString("hsearchwd", "").replaceAll(",", " ");
		priceFilter = AppUtils.getInstance().getPrefString("hkeyprice", "").replaceAll(",", " ");
		starFilter = AppUtils.getInstance().getPrefString("hkeystar", "").replaceAll(",", " ");
		distFilter = AppUtils.getInstance().getPrefString("hkeydist", "").replaceAll(",", " ");

		// The summaries use the raw text from before the conversions below, which change only the
		// values sent on search.
		keywordView.setText(searchWord + brandFilter + bzzoneFilter);
		priceView.setText(GarvarioApp.priceRange);

		// The distance, district and star text are turned into request parameters only after being
		// shown.
		distFilter = AppUtils.getInstance().distanceParam(distFilter.trim());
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
