/*
 * Robolectric tests of the settings, backgrounds, about, more, city switch and feedback screens.
 * Before each test the stub server is started, the app's preference holder is reinitialised, and
 * the city preference in the "setting" file is reset to 广州. Screens are driven by clicks on their
 * views, started intents are captured and replayed into new activities, and results are read back
 * from the preferences and the views. Asynchronous loads are awaited with App.waitFor, which polls
 * a condition until a timeout.
 */
package com.garvario.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvario.util.AppUtils;
import com.garvario.util.ImageResources;
import com.tools.garvario.R;

import host.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/**
	 * The "setting" file the screens write to; tests read it back to see what a click saved.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		backend.StubServer.start();
		// Robolectric makes a new Application per test; the app's preference holder keeps the first.
		AppUtils.getInstance().init();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
		// commit writes synchronously, so activities built afterwards read 广州.
		prefs.edit().putString("city", "广州").commit();
	}

	@Test
	public void settingsToggleAndAnimationChoice() {
		ConfActivity conf = Robolectric.buildActivity(ConfActivity.class).setup().get();
		ToggleButton wifi = conf.findViewById(R.id.btn1);
		assertFalse(wifi.isChecked());
		// The click goes to the row, not the toggle, yet it saves key "1" as true and checks the
		// button too.
		conf.findViewById(R.id.ll_1).performClick();
		assertTrue(prefs.getBoolean("1", false));
		assertTrue(wifi.isChecked());

		conf.findViewById(R.id.ll_2).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// List item 3 is stored as animType 3 and labelled 无动画.
		shadowOf(dialog.getListView()).performItemClick(3);
		assertEquals(3, prefs.getInt("animType", -1));
		assertEquals("无动画", ((TextView) conf.findViewById(R.id.tv_2)).getText().toString());
	}

	@Test
	public void firstTapOnExitPromptRowTurnsItOff() {
		ConfActivity conf = Robolectric.buildActivity(ConfActivity.class).setup().get();
		ToggleButton exitPrompt = conf.findViewById(R.id.btn4);
		assertTrue(exitPrompt.isChecked());
		conf.findViewById(R.id.ll_7).performClick();
		// The default passed is true, so this fails unless the tap actually wrote false.
		assertFalse(prefs.getBoolean("isexitwarning", true));
		assertFalse(exitPrompt.isChecked());
	}

	@Test
	public void backgroundsShowTheDownloadedImagesAndStopLoading() {
		BGActivity bg = Robolectric.buildActivity(BGActivity.class).setup().get();
		GridView grid = bg.findViewById(R.id.bg);
		// Waits up to 10000 ms for an adapter with four items; the boolean result is asserted.
		assertTrue(App.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4, 10000));
		AtomicInteger changes = new AtomicInteger();
		// Counts change notifications from this point on.
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes.incrementAndGet();
			}
		});
		// The loader hands out its placeholder at once; a tile of another size shows the download.
		int placeholder = ImageResources.loadingBitmap.getWidth();
		// A tile is done when its bitmap width differs from the placeholder's; all four must get
		// there within 10 s.
		assertTrue(App.waitFor(() -> IntStream.range(0, 4)
				.allMatch(i -> ((BitmapDrawable) tile(grid, i)).getBitmap().getWidth() != placeholder), 10000));
		int settled = changes.get();
		// The condition is always false, so this just waits the full second; the count must not
		// move, showing loading stopped.
		App.waitFor(() -> false, 1000);
		assertEquals(settled, changes.get());
	}

	private static Drawable tile(GridView grid, int index) {
		// Lays out the grid's children so getChildAt can return a view for the index.
		shadowOf(grid).populateItems();
		return grid.getChildAt(index).findViewById(R.id.bgimg).getBackground();
	}

	@Test
	public void aboutShowsVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.2.6", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void cityPickedFromSearchShowsOnMoreScreen() {
		// The controller is kept so this screen can later be taken through pause, stop, restart,
		// start and resume.
		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
		more.get().findViewById(R.id.more_switch_city).performClick();
		// Captures the intent the click started; Robolectric does not launch it.
		Intent intent = shadowOf(more.get()).getNextStartedActivity();
		SwitchCityActivity sw = Robolectric.buildActivity(SwitchCityActivity.class, intent).setup().get();
		((EditText) sw.findViewById(R.id.please_input_keywords)).setText("杭");
		ListView sugg = sw.findViewById(R.id.lv_switch_city_sugg);
		// The wait result is not asserted; the visibility check below (0 is View.VISIBLE) confirms
		// the suggestion panel appeared.
		App.waitFor(() -> sugg.getAdapter().getCount() == 1, 5000);
		assertEquals(0, sw.findViewById(R.id.ll_switch_city_sugg_content).getVisibility());
		shadowOf(sugg).populateItems();
		shadowOf(sugg).performItemClick(0);
		assertTrue(sw.isFinishing());
		assertEquals("杭州", prefs.getString("city", ""));
		// Running the lifecycle again makes the screen show the city picked while it was stopped.
		more.pause().stop().restart().start().resume();
		assertEquals("杭州", ((TextView) more.get().findViewById(R.id.more_city)).getText().toString());
	}

	@Test
	public void cityPickedOnSwitchCityShowsOnTheHomeScreen() throws Exception {
		ActivityController<? extends Activity> main = App.launcher();
		// The launcher is an ActivityGroup; the home screen is its current child activity.
		Activity home = ((ActivityGroup) main.get()).getLocalActivityManager().getCurrentActivity();
		// A fix in Guangzhou, which the switch screen must show as the located city.
		App.locate(23.1291, 113.2644);
		home.findViewById(R.id.wcity).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SwitchCityActivity.class.getName(), intent.getComponent().getClassName());
		// Stops the host as if the user had left it for the switch screen.
		main.pause().stop();
		SwitchCityActivity sw = Robolectric.buildActivity(SwitchCityActivity.class, intent).setup().get();
		// The city located from the device's fix.
		assertEquals("广州", ((TextView) sw.findViewById(R.id.tv_located_city_data)).getText().toString());
		ListView cities = sw.findViewById(R.id.lv_switch_city);
		shadowOf(cities).populateItems();
		// Position 4 of the city list holds 杭州, which is then clicked.
		assertEquals("杭州", cities.getItemAtPosition(4));
		shadowOf(cities).performItemClick(4);
		assertTrue(sw.isFinishing());
		// Back on the home screen: the host restarts the tab activity's group.
		main.restart().resume();
		assertEquals("杭州", ((TextView) home.findViewById(R.id.wloccity)).getText().toString());
	}

	@Test
	public void feedbackNeedsText() {
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) fb.findViewById(R.id.more_sugg_et)).setText("   ");
		fb.findViewById(R.id.more_sugg_bt_send).performClick();
		assertFalse(fb.isFinishing());
		((EditText) fb.findViewById(R.id.more_sugg_et)).setText("地图很好用");
		fb.findViewById(R.id.more_sugg_bt_send).performClick();
		assertTrue(fb.isFinishing());
		assertEquals(fb.getString(R.string.sendSuccess), ShadowToast.getTextOfLatestToast());
	}
}
