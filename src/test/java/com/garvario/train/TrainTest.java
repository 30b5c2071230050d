/*
 * Drives the train screens in Robolectric against the local backend: picking a city in the search
 * form, listing and filtering timetable results, searching by station and date, and showing a
 * train's stops. A screen is started from the intent that the screen before it would send, and
 * each test waits on App.waitFor until the background load has filled the adapter. Each test
 * starts the backend server and rebinds the preference singleton before any screen is built.
 */
package com.garvario.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;
import com.tools.garvario.SuggActivity;

import host.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrainTest {

	@Before
	public void setUp() throws Exception {
		backend.StubServer.start();
		// Robolectric makes a new Application per test; the app's preference holder keeps the first.
		AppUtils.getInstance().init();
	}

	/**
	 * Points the intent at the given class within the test application and runs the activity
	 * through create, start and resume, so screens start the way they would from another screen.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	@Test
	public void searchFormPicksCityThroughSuggAndSearchesTrains() {
		// Clicking the first search slot opens SuggActivity, and the inittype extra tells it which
		// search type the pick is for.
		ActivityController<TrainActivity> form = Robolectric.buildActivity(TrainActivity.class).setup();
		form.get().findViewById(R.id.train_sk_1).performClick();
		Intent pick = shadowOf(form.get()).getNextStartedActivity();
		assertEquals(SuggActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("shike", pick.getStringExtra("inittype"));

		// Typing 南 filters the suggestions; clicking the first one should hand back 南京 and close
		// the picker.
		SuggActivity sugg = start(SuggActivity.class, pick);
		((TextView) sugg.findViewById(R.id.sugg_input)).setText("南");
		ListView list = sugg.findViewById(R.id.sugg_list);
		shadowOf(list).populateItems();
		assertEquals("南京", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		assertTrue(sugg.isFinishing());

		// Stopping and resuming the form makes it read the picked city again, as it does when the
		// picker closes on a device.
		form.pause().stop().restart().start().resume();
		assertEquals("南京", ((TextView) form.get().findViewById(R.id.train_sk_fromcity)).getText().toString());
		form.get().findViewById(R.id.train_sk_btn_search).performClick();
		Intent search = shadowOf(form.get()).getNextStartedActivity();
		// The search carries the from and to cities as extras; the destination city comes from the
		// form's own default.
		assertEquals(TrainTimesheetActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("南京", search.getStringExtra("fromcity"));
		assertEquals("上海", search.getStringExtra("tocity"));
	}

	@Test
	public void timesheetListsFiltersAndOpensTrain() {
		Intent intent = new Intent().putExtra("fromcity", "北京").putExtra("tocity", "上海").putExtra("date", "2026-12-18");
		TrainTimesheetActivity sheet = start(TrainTimesheetActivity.class, intent);
		// The first page shows 4 rows while the title gives the total of 5, so the title counts
		// across pages.
		assertTrue(App.waitFor(() -> sheet.resultAdapter != null && sheet.resultAdapter.getCount() == 4, 10000));
		assertEquals("经过0项筛选,共5条结果", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
		// The footer loads page 2.
		sheet.loadMoreView.findViewById(R.id.rl_load_more).performClick();
		assertTrue(App.waitFor(() -> sheet.resultAdapter.getCount() == 5, 10000));

		// Filter: high-speed trains only.
		sheet.findViewById(R.id.train_dropdwn_filter).performClick();
		// The filter opens as a dialog, so its views are found through the dialog window's decor
		// view; row 0 of plist1 is the high-speed type and btn1 confirms it.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ListView types = dialog.findViewById(R.id.plist1);
		shadowOf(types).populateItems();
		shadowOf(types).performItemClick(0);
		dialog.findViewById(R.id.btn1).performClick();
		assertTrue(App.waitFor(() -> sheet.resultAdapter.getCount() == 3, 10000));
		// The title now reports one active filter and the 3 trains that match it.
		assertEquals("经过1项筛选,共3条结果", ((TextView) sheet.findViewById(R.id.title)).getText().toString());

		shadowOf(sheet.listView).populateItems();
		// Item positions count the list's header views, so the first train row sits right after
		// them.
		int first = sheet.listView.getHeaderViewsCount();
		shadowOf(sheet.listView).performItemClick(first);
		Intent open = shadowOf(sheet).getNextStartedActivity();
		assertEquals(TrainCheciActivity.class.getName(), open.getComponent().getClassName());
		// The opened train screen gets the train number and the boarding station of the clicked
		// row.
		assertEquals("G101", open.getStringExtra("checi"));
		assertEquals("北京南", open.getStringExtra("fromstation"));
	}

	@Test
	public void trainsThroughAStationAndDateChange() {
		// As TrainActivity's station search sends it: the station only.
		TrainTimesheetActivity sheet = start(TrainTimesheetActivity.class, new Intent().putExtra("station", "南京"));
		assertTrue(App.waitFor(() -> sheet.resultAdapter != null && sheet.resultAdapter.getCount() == 4, 10000));
		// Only the station extra is sent, so the list comes from the by-station query, whose first
		// train is D321.
		assertEquals("D321", ((java.util.Map) sheet.trainList.get(0)).get("trainno"));

		Intent intent = new Intent().putExtra("fromcity", "北京").putExtra("tocity", "上海").putExtra("date", "2026-12-18");
		TrainTimesheetActivity route = start(TrainTimesheetActivity.class, intent);
		// Dialog id 0 is the date picker.
		route.showDialog(0);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 11 is the twelfth month.
		picker.updateDate(2026, 11, 20);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the click handling queued on the main looper before the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The picked date is saved under train_sk_date, and the list is then reloaded for it.
		assertEquals("2026-12-20", AppUtils.getInstance().getPrefString("train_sk_date", ""));
		assertTrue(App.waitFor(() -> route.resultAdapter != null && route.resultAdapter.getCount() == 4, 10000));
	}

	/** The stops of K51, opened for the user's section 武汉 to 广州, once its 6 stops are listed. */
	private TrainCheciActivity openK51Stops() {
		Intent intent = new Intent().putExtra("checi", "K51").putExtra("fromstation", "武汉")
				.putExtra("tostation", "广州").putExtra("rootname", "rt_shike武汉广州");
		TrainCheciActivity stops = start(TrainCheciActivity.class, intent);
		ListView list = stops.findViewById(R.id.list1);
		// Blocks until all 6 stops of K51 are in the list adapter, so the callers can read the
		// rows at once.
		assertTrue(App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6, 10000));
		return stops;
	}

	@Test
	public void stopsOfATrainWithTheUsersSectionColoured() {
		TrainCheciActivity stops = openK51Stops();
		ListView list = stops.findViewById(R.id.list1);
		shadowOf(list).populateItems();
		// Row 0 is the origin station, before the user's section, and row 3 is 武汉, where the
		// user's section starts.
		TextView origin = list.getChildAt(0).findViewById(R.id.stationname);
		TextView wuhan = list.getChildAt(3).findViewById(R.id.stationname);
		assertEquals("北京西", origin.getText().toString());
		assertEquals(Color.BLACK, origin.getCurrentTextColor());
		assertEquals("武汉", wuhan.getText().toString());
		// Stations inside the user's section are drawn blue, and stops before it stay black.
		assertEquals(Color.BLUE, wuhan.getCurrentTextColor());
	}

	@Test
	public void stopsRetryDoesNotDuplicateStops() {
		TrainCheciActivity stops = openK51Stops();
		ListView list = stops.findViewById(R.id.list1);
		// Clearing the adapter puts the screen in the state of a load that gave no list.
		list.setAdapter(null);
		View retry = new View(stops);
		retry.setId(R.id.rl_load_refresh);
		// onClick tells the retry apart only by view id, so a bare View with that id takes the
		// retry path.
		stops.onClick(retry);
		assertTrue(App.waitFor(() -> list.getAdapter() != null, 10000));
		// A retry that added to the stops it already held would give 12 here, not 6.
		assertEquals(6, list.getAdapter().getCount());
	}
}
