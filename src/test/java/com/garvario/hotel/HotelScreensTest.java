package com.garvario.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.garvario.util.PriceRangeBar;
import com.tools.garvario.R;

import java.util.HashMap;
import java.util.Map;

import host.App;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The hotel screens, each started with the extras the program sends, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HotelScreensTest {

	@BeforeClass
	public static void server() throws Exception {
		backend.StubServer.start();
	}

	/** AppUtils keeps its preferences across tests: each test starts in 广州 with no filters chosen. */
	@Before
	public void noFilters() {
		AppUtils.getInstance().putPrefString("hcity", "广州");
		AppUtils.getInstance().clearSearchFilters();
		AppUtils.getInstance().putPrefString("hchanged", "N");
	}

	/** The price range lives in GarvarioApp's statics, which a new process would start afresh. */
	@After
	public void noPriceRange() {
		GarvarioApp.minPrice = 0;
		GarvarioApp.maxPrice = 1000;
		GarvarioApp.priceRange = "价格不限";
	}

	private static Intent intent(Class<?> type, Bundle extras) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The home tile (HotelEntryListener, empty bundle): the chosen city and default dates go to the list. */
	@Test
	public void searchFormSendsCityDatesAndFilters() {
		AppUtils.getInstance().putPrefString("hscity", "广州");
		HotelSrhActivity a = Robolectric.buildActivity(HotelSrhActivity.class, intent(HotelSrhActivity.class, new Bundle())).setup().get();
		a.findViewById(R.id.btn_search).performClick();
		Intent list = next();
		assertEquals(HotelListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("广州", list.getStringExtra("hcity"));
		assertEquals("N", list.getStringExtra("hloc"));
		String tomorrow = AppUtils.getInstance().formatDate(AppUtils.getInstance().addDays(new java.util.Date(), 1));
		assertEquals(tomorrow, list.getStringExtra("hcheckin"));
		assertEquals("1", list.getStringExtra("hpricefrom"));
		assertEquals("10000", list.getStringExtra("hpriceto"));
	}

	private static PriceRangeBar bar(View view) {
		if (view instanceof PriceRangeBar)
			return (PriceRangeBar) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (bar(((ViewGroup) view).getChildAt(i)) != null)
				return bar(((ViewGroup) view).getChildAt(i));
		return null;
	}

	private static void touch(View window, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The form's 价格 opens the price filter; dragging the bar's low end to a fifth makes the search ask from ￥200. */
	@Test
	public void priceBarSetsTheSearchedPriceRange() {
		ActivityController<HotelSrhActivity> form = Robolectric.buildActivity(HotelSrhActivity.class, intent(HotelSrhActivity.class, new Bundle())).setup();
		form.get().findViewById(R.id.tv_hotel_price).performClick();
		HotelFilterActivity filter = Robolectric.buildActivity(HotelFilterActivity.class, next()).setup().get();
		View list = filter.findViewById(R.id.plist1);
		assertTrue(App.waitFor(() -> bar(list) != null && bar(list).getWidth() > 0, 10000));
		PriceRangeBar bar = bar(list);
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		float radius = bar.getHeight() / 2f, y = at[1] + radius;
		View window = filter.getWindow().getDecorView();
		touch(window, MotionEvent.ACTION_DOWN, at[0] + radius, y);
		touch(window, MotionEvent.ACTION_UP, at[0] + radius + (bar.getWidth() - 2 * radius) / 5, y);
		assertEquals("￥200---价格不限", ((TextView) filter.findViewById(R.id.group02)).getText().toString());
		filter.findViewById(R.id.btn1).performClick();

		form.pause().resume();
		form.get().findViewById(R.id.btn_search).performClick();
		Intent search = next();
		assertEquals("200", search.getStringExtra("hpricefrom"));
		assertEquals("10000", search.getStringExtra("hpriceto"));
	}

	/** The city picker writes the tapped city to hcity and hscity. */
	@Test
	public void cityPickerSavesTheCity() {
		HotelCityActivity a = Robolectric.buildActivity(HotelCityActivity.class, intent(HotelCityActivity.class, new Bundle())).setup().get();
		android.widget.ListView list = a.findViewById(R.id.hotel_city);
		list.performItemClick(null, 1, 1);
		String city = list.getItemAtPosition(1).toString();
		assertEquals(city, AppUtils.getInstance().getPrefString("hcity", ""));
		assertEquals(city, AppUtils.getInstance().getPrefString("hscity", ""));
	}

	/** Keyword groups come from the city's brands and zones; a retry does not duplicate them. */
	@Test
	public void keywordGroupsAndPickedZoneIsSaved() {
		AppUtils.getInstance().putPrefString("hcity", "广州");
		HotelFilterActivityKW a = Robolectric.buildActivity(HotelFilterActivityKW.class, intent(HotelFilterActivityKW.class, new Bundle())).setup().get();
		assertTrue(App.waitFor(() -> a.keywordAdapter.getGroupCount() == 3, 15000));
		View retry = new View(a);
		retry.setId(R.id.rl_load_refresh);
		a.onClick(retry);
		assertTrue(App.waitFor(() -> a.keywordAdapter.getGroupCount() == 3 && a.hotelItems.size() == 3, 15000));

		ExpandableListView list = a.findViewById(R.id.plist1);
		View zone = a.keywordAdapter.getChildView(2, 0, false, null, list);
		new KeywordFilterChildClickListener(a).onChildClick(list, zone, 2, 0, 0);
		assertEquals("天河体育中心,", AppUtils.getInstance().getPrefString("hkeybzzone", ""));
	}

	/** Price and star filter from the list: a star pick marks the list for reload, no change does not. */
	@Test
	public void starPickMarksTheListChanged() {
		Bundle b = new Bundle();
		b.putString("type", "base");
		b.putString("isneedflag", "Y");
		HotelFilterActivity a = Robolectric.buildActivity(HotelFilterActivity.class, intent(HotelFilterActivity.class, b)).setup().get();
		assertTrue(App.waitFor(() -> a.filterAdapter.getGroupCount() == 2, 10000));
		a.findViewById(R.id.btn1).performClick();
		assertEquals("N", AppUtils.getInstance().getPrefString("hchanged", ""));

		HotelFilterActivity again = Robolectric.buildActivity(HotelFilterActivity.class, intent(HotelFilterActivity.class, b)).setup().get();
		assertTrue(App.waitFor(() -> again.filterAdapter.getGroupCount() == 2, 10000));
		ExpandableListView list = again.findViewById(R.id.plist1);
		View star = again.filterAdapter.getChildView(1, 3, false, null, list);
		new FilterChildClickListener(again).onChildClick(list, star, 1, 3, 0);
		assertEquals("4星,", AppUtils.getInstance().getPrefString("hkeystar", ""));
		again.findViewById(R.id.btn1).performClick();
		assertEquals("Y", AppUtils.getInstance().getPrefString("hchanged", ""));
	}

	/** City results: after the geocoder, page 1 of the city's hotels, cheapest first, then page 2 on load more. */
	@Test
	public void cityResultsListTheCityHotelsByPrice() throws Exception {
		Bundle b = new Bundle();
		b.putString("hcity", "广州");
		b.putString("hcheckin", "2026-12-17");
		b.putString("hcheckout", "2026-12-18");
		b.putString("hloc", "N");
		b.putString("hbrand", "");
		b.putString("hbzzone", "");
		b.putString("hstar", "");
		b.putString("hpricefrom", "1");
		b.putString("hpriceto", "10000");
		b.putString("searchwd", "");
		b.putString("isAddr", "N");
		HotelListActivity a = Robolectric.buildActivity(HotelListActivity.class, intent(HotelListActivity.class, b)).setup().get();
		assertTrue(App.waitFor(() -> a.hotelAdapter.getCount() > 0, 15000));
		assertEquals(10, a.hotelList.size());
		double last = -1;
		for (Object row : a.hotelList) {
			double price = AppUtils.getInstance().toDouble(((Map) row).get("lowestprice"));
			assertTrue(price >= last);
			last = price;
		}
		// The summary shows the distance filter (pref hkeydist).
		assertTrue(((TextView) a.findViewById(R.id.title1)).getText().toString().contains("距离不限"));
		a.loadMore();
		// Page 2 is parsed off the UI thread; the list shows it only once the UI thread hands it over.
		for (int i = 0; i < 750 && a.hotelList.size() < 12; i++)
			Thread.sleep(20);
		assertEquals(10, a.hotelAdapter.getCount());
		assertTrue(App.waitFor(() -> a.hotelAdapter.getCount() == 12, 15000));
	}

	/** Room prices of a hotel (from InfoActivity); a full room only toasts, a free one opens the order form. */
	@Test
	public void roomPricesAndBooking() {
		Bundle b = new Bundle();
		b.putString("type", "modHotel");
		b.putString("hotelname", "如家酒店(天河店)");
		b.putString("hotelpgid", "5001");
		b.putString("hcheckin", "2026-12-17");
		b.putString("hcheckout", "2026-12-18");
		b.putString("rootname", "rt_hotel广州");
		HotelPriceActivity a = Robolectric.buildActivity(HotelPriceActivity.class, intent(HotelPriceActivity.class, b)).setup().get();
		TextView title = a.findViewById(R.id.title1);
		assertTrue(App.waitFor(() -> "价格 3 条".equals(title.getText().toString()), 15000));
		android.widget.ListView list = a.findViewById(R.id.dtprice);
		HotelPriceAdapter adapter = (HotelPriceAdapter) list.getAdapter();
		adapter.openBooking((HashMap) adapter.getItem(2));
		assertEquals("抱歉，该房型已满", ShadowToast.getTextOfLatestToast());
		adapter.openBooking((HashMap) adapter.getItem(0));
		Intent order = next();
		assertEquals("com.garvario.profile.OrderHotelInfoSubmitActivity", order.getComponent().getClassName());
		assertEquals(168, order.getIntExtra("price", 0));
	}

	/** A retry of the room prices shows each room once, not appended to the rooms already shown. */
	@Test
	public void roomPricesRetryDoesNotDuplicateRooms() {
		Bundle b = new Bundle();
		b.putString("hotelname", "如家酒店(天河店)");
		b.putString("hotelpgid", "5001");
		b.putString("hcheckin", "2026-12-17");
		b.putString("hcheckout", "2026-12-18");
		HotelPriceActivity a = Robolectric.buildActivity(HotelPriceActivity.class, intent(HotelPriceActivity.class, b)).setup().get();
		TextView title = a.findViewById(R.id.title1);
		assertTrue(App.waitFor(() -> "价格 3 条".equals(title.getText().toString()), 15000));
		title.setText("");
		View retry = new View(a);
		retry.setId(R.id.rl_load_refresh);
		a.onClick(retry);
		assertTrue(App.waitFor(() -> title.getText().length() > 0, 15000));
		assertEquals("价格 3 条", title.getText().toString());
		assertEquals(3, ((android.widget.ListView) a.findViewById(R.id.dtprice)).getAdapter().getCount());
	}

	/** Check-in picked as today on the calendar is what the search sends. */
	@Test
	public void checkinTodayIsSent() {
		HotelSrhActivity a = Robolectric.buildActivity(HotelSrhActivity.class, intent(HotelSrhActivity.class, new Bundle())).setup().get();
		a.findViewById(R.id.tv_hotel_checkin).performClick();
		Intent pick = next();
		com.garvario.base.CalendarActivity calendar = Robolectric.buildActivity(com.garvario.base.CalendarActivity.class, pick).setup().get();
		android.widget.GridView grid = calendar.findViewById(R.id.list);
		String today = AppUtils.getInstance().formatDate(new java.util.Date());
		for (int i = 0; i < grid.getCount(); i++)
			if (today.equals(AppUtils.getInstance().formatDate((java.util.Date) ((Map) grid.getItemAtPosition(i)).get("text"))))
				grid.performItemClick(null, i, i);
		shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		a.findViewById(R.id.btn_search).performClick();
		assertEquals(today, next().getStringExtra("hcheckin"));
	}

	/** HotelActivity (declared for the host) holds both forms; the nearby one searches around the device. */
	@Test
	public void nearbyTabSearchesAroundTheDevice() {
		HotelActivity host = Robolectric.buildActivity(HotelActivity.class, intent(HotelActivity.class, new Bundle())).setup().get();
		host.findViewById(R.id.top_radio_button1).performClick();
		HotelNearSrhActivity a = (HotelNearSrhActivity) host.getLocalActivityManager().getActivity("1");
		a.findViewById(R.id.btn_search).performClick();
		Intent list = next();
		assertEquals(HotelListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("Y", list.getStringExtra("hloc"));
		assertEquals("15.0", list.getStringExtra("hdist"));
	}

	/** A hotel row opens the one-tab wrapper, whose tab is InfoActivity for that hotel (modHotel). */
	@Test
	public void hotelDetailTabIsTheHotelsInfo() {
		Bundle b = new Bundle();
		b.putString("hotelbxpos", "23.1315");
		b.putString("hotelbypos", "113.3214");
		b.putString("hcheckin", "2026-12-17");
		b.putString("hcheckout", "2026-12-18");
		b.putString("hotelpgid", "5001");
		b.putString("hotelname", "如家酒店(天河店)");
		b.putInt("commcnt", 3);
		b.putInt("imgcnt", 1);
		b.putString("basename", "http://image.example/hotels/5001.jpg");
		b.putString("lowestprice", "168元");
		b.putString("rootname", "rt_hotel广州");
		HotelInfoActivity a = Robolectric.buildActivity(HotelInfoActivity.class, intent(HotelInfoActivity.class, b)).setup().get();
		Intent tab = a.getLocalActivityManager().getActivity("1").getIntent();
		assertEquals("modHotel", tab.getStringExtra("type"));
		assertEquals("5001", tab.getStringExtra("hotelpgid"));
		assertEquals("2026-12-17", tab.getStringExtra("hcheckin"));
	}

	/** Nearby results (HotelNearSrhActivity's extras): the hotels within hdist of the device's position. */
	@Test
	public void nearbyResultsAreTheHotelsAroundTheDevice() {
		assertTrue(App.locate(23.1375, 113.3254));
		Bundle b = new Bundle();
		b.putString("hcheckin", "2026-12-17");
		b.putString("hcheckout", "2026-12-18");
		b.putString("hloc", "Y");
		b.putString("hbrand", "");
		b.putString("hbzzone", "");
		b.putString("hstar", "");
		b.putString("hpricefrom", "1");
		b.putString("hpriceto", "10000");
		b.putString("hdist", "1.0");
		b.putString("searchwd", "");
		HotelListActivity a = Robolectric.buildActivity(HotelListActivity.class, intent(HotelListActivity.class, b)).setup().get();
		// The position is polled every 3 s until the location chain has stored it.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500));
		assertTrue(App.waitFor(() -> a.hotelAdapter.getCount() > 0, 15000));
		assertEquals(5, a.hotelList.size());
		StringBuilder names = new StringBuilder();
		for (Object row : a.hotelList)
			names.append(((Map) row).get("hotelname"));
		assertTrue(names.toString().contains("希尔顿逸林酒店"));
		assertTrue(!names.toString().contains("珠江宾馆"));
	}
}
