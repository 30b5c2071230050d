/*
 * Drives the city events screens: HDTest's movie pager, HDTabActivity's city activity list with
 * its filters, and HDActivity's tab host. Before each test, setUp starts backend.StubServer and
 * stores city 广州 and switchCity N, so lists load that city first. Tests reach into fragments'
 * adapters and list views, call their handlers directly and read started intents through next().
 * next() and title() are package-private so DetailScreensTest can import them. Where a fragment is
 * attached after setup, an App.waitFor whose condition is never true spends its 200 ms limit as a
 * pause before the lookup.
 */
package com.garvario.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import host.App;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HDTestTest {

	@Before
	public void setUp() throws Exception {
		backend.StubServer.start();
		AppUtils.getInstance().putPrefString("city", "广州");
		AppUtils.getInstance().putPrefString("switchCity", "N");
	}

	/**
	 * Returns and removes the next intent queued on the application's shadow. It is null when
	 * nothing was started.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The action bar's child at index 1 holds the title text.
	 */
	static String title(android.app.Activity a) {
		return ((TextView) ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(1)).getText().toString();
	}

	/** The home tile's intent: "<city>活动" with the movies now showing, those coming, and a movie opened. */
	@Test
	public void moviesOfTheCity() {
		HDTest a = Robolectric.buildActivity(HDTest.class, new Intent().putExtras(new Bundle())).setup().get();
		assertEquals("广州活动", title(a));
		// FragmentPagerAdapter tags its pages as android:switcher, the pager id and the position,
		// so this finds the movie list on page 0.
		final MovieListFragment f = (MovieListFragment) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		// movieAdapter is null until the first load, so it is checked before counting the 4
		// showing movies.
		assertTrue(App.waitFor(() -> f.movieAdapter != null && f.movieAdapter.getCount() == 4, 20000));
		View row = f.movieAdapter.getView(0, null, f.movieListView);
		// The poster comes from the movie's own image host.
		ImageView poster = row.findViewById(R.id.movieimg);
		// The getClass equality accepts only a plain BitmapDrawable, not a subclass.
		assertTrue(App.waitFor(() -> poster.getDrawable() instanceof TransitionDrawable
				|| poster.getDrawable().getClass() == BitmapDrawable.class, 10000));
		// Calls the item click handler directly for position 1. The id must be one of the four
		// movies, m1001 to m1004.
		f.onItemClick(f.movieListView, row, 1, 1);
		Intent info = next();
		assertEquals(MovieInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("modMovie", info.getStringExtra("type"));
		String id = info.getStringExtra("movieid");
		assertTrue(id, id.matches("m100[1-4]"));
		// Default 1 makes a missing diffday fail. In movieDetail, release 12-13 and date 12-16
		// give -3.
		assertTrue(info.getIntExtra("diffday", 1) <= 0);

		// Coming soon: the movie without actors is left out.
		f.onClick(f.getView().findViewById(R.id.top_btn_right));
		// The coming list has 2 movies.
		assertTrue(App.waitFor(() -> f.movieAdapter.getCount() == 2, 20000));
		View later = f.movieAdapter.getView(0, null, f.movieListView);
		String wait = ((TextView) later.findViewById(R.id.waitday)).getText().toString();
		assertTrue(wait.matches("还有 (5|12) 天"));
		// The label names the release day: its weekday, or its date when further off.
		LocalDate release = LocalDate.now().plusDays(Integer.parseInt(wait.replaceAll("\\D", "")));
		String label = ((TextView) later.findViewById(R.id.movierelease)).getText().toString();
		// The label is either the ISO date plus 上映 or ends with a weekday name. The index
		// getValue() % 7 maps Monday 1 to 1 and Sunday 7 to 0, so weekdayNames starts with Sunday.
		assertTrue(label, label.equals(release + "上映")
				|| label.endsWith(AppUtils.getInstance().weekdayNames[release.getDayOfWeek().getValue() % 7] + "上映"));
	}

	/** A showing movie's row, recycled for a coming movie, shows want-see and no rate or cinemas. */
	@Test
	public void comingMovieInARecycledRow() {
		HDTest a = Robolectric.buildActivity(HDTest.class, new Intent().putExtras(new Bundle())).setup().get();
		final MovieListFragment f = (MovieListFragment) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		assertTrue(App.waitFor(() -> f.movieAdapter != null && f.movieAdapter.getCount() == 4, 20000));
		View row = f.movieAdapter.getView(0, null, f.movieListView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.movierate).getVisibility());
		f.onClick(f.getView().findViewById(R.id.top_btn_right));
		assertTrue(App.waitFor(() -> f.movieAdapter.getCount() == 2, 20000));
		// Passing the showing row as convertView makes the adapter reuse it. The coming movie must
		// then show want-see and hide the rate and cinema views left from the showing layout.
		View later = f.movieAdapter.getView(0, row, f.movieListView);
		assertEquals(View.VISIBLE, later.findViewById(R.id.wantsee).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.movierate).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.llmoviecinema).getVisibility());
	}

	/** HDActivity's tab intent for city activities: the filtered list, paging, a city change and an activity opened. */
	@Test
	public void cityActivities() {
		// Tab 2 opens the city activities list.
		ActivityController<HDTabActivity> c = Robolectric.buildActivity(HDTabActivity.class,
				new Intent().putExtra("tab", 2)).setup();
		App.waitFor(() -> false, 200);
		// The list fragment sits in the activity's content view.
		final LexFragment f = (LexFragment) c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(App.waitFor(() -> f.adapter != null && f.adapter.getCount() == 4, 20000));
		// The title joins the time, area and type filters with +, each 全部 at first.
		assertEquals("时间全部+地区全部+类型全部", f.titleText.getText().toString());
		// loadMore adds one item, taking the list from 4 to 5.
		f.loadMore();
		assertTrue(App.waitFor(() -> f.adapter.getCount() == 5, 20000));

		View row = f.adapter.getView(0, null, f.listView);
		// The row click passes the activity id and the small image on.
		row.findViewById(R.id.ll1).performClick();
		Intent info = next();
		assertEquals(LexInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("a2001", info.getStringExtra("id"));
		assertEquals("http://image.sample-app.example/cactivity/a2001.jpg", info.getStringExtra("smallimg"));

		AppUtils.getInstance().putPrefString("city", "北京");
		// Pausing and resuming after the city changes reloads the list for 北京.
		c.pause().resume();
		// The list shown when the progress goes is already the new city's.
		final View progress = f.getView().findViewById(R.id.test);
		assertTrue(App.waitFor(() -> progress.getVisibility() == View.GONE, 20000));
		assertEquals(1, f.adapter.getCount());
		assertEquals("798艺术周", ((TextView) f.adapter.getView(0, null, f.listView).findViewById(R.id.title)).getText().toString());
	}

	/** 当前位置 with a distance lists the city's activities within that distance of the user's fix. */
	@Test
	public void activitiesNearTheUser() {
		assertTrue(App.locate(23.129163, 113.264435));
		ActivityController<HDTabActivity> c = Robolectric.buildActivity(HDTabActivity.class,
				new Intent().putExtra("tab", 2)).setup();
		App.waitFor(() -> false, 200);
		final LexFragment f = (LexFragment) c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(App.waitFor(() -> f.adapter != null && f.adapter.getCount() == 4, 20000));
		android.widget.Spinner zone = f.getView().findViewById(R.id.g_dropdwn_bzzone);
		// 当前位置 is the last entry of the area spinner.
		int here = zone.getCount() - 1;
		assertEquals("当前位置", zone.getItemAtPosition(here).toString());
		// Calls the selection handler directly, which opens a distance dialog. After the pause,
		// item 2 is the 2千米 choice, as the title then shows.
		f.onItemSelected(zone, zone.getAdapter().getView(here, null, zone), here, here);
		App.waitFor(() -> false, 200);
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Only one activity lies within 2 km of the fix.
		assertTrue(App.waitFor(() -> f.adapter.getCount() == 1, 20000));
		assertEquals("时间全部+当前位置2千米+类型全部", f.titleText.getText().toString());
		assertEquals("岭南民俗文化节", ((TextView) f.adapter.getView(0, null, f.listView).findViewById(R.id.title)).getText().toString());
	}

	/** HDActivity asked for 演唱会 opens on its 演出 tab, whose list fragment loads the city's shows. */
	@Test
	public void showsTabOfHDActivity() {
		// The type 演唱会 selects tab tag 1, the 演出 tab.
		HDActivity a = Robolectric.buildActivity(HDActivity.class, new Intent().putExtra("type", "演唱会")).setup().get();
		assertEquals("1", a.getTabHost().getCurrentTabTag());
		// The tab buttons are labelled, the shows one checked.
		assertEquals("电影", ((TextView) a.findViewById(R.id.top_radio_button0)).getText().toString());
		assertEquals("演出", ((TextView) a.findViewById(R.id.top_radio_button1)).getText().toString());
		assertEquals("同城活动", ((TextView) a.findViewById(R.id.top_radio_button2)).getText().toString());
		assertTrue(((android.widget.RadioButton) a.findViewById(R.id.top_radio_button1)).isChecked());
		// The current embedded activity is the shows tab's HDTabActivity. Its fragment is looked
		// up after the pause.
		final HDTabActivity tab = (HDTabActivity) a.getLocalActivityManager().getCurrentActivity();
		App.waitFor(() -> false, 200);
		final PerformanceFragment f = (PerformanceFragment) tab.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// 3 shows are listed, titled by the time and type filters only.
		assertTrue(App.waitFor(() -> f.adapter != null && f.adapter.getCount() == 3, 20000));
		assertEquals("时间全部+类型全部", f.titleView.getText().toString());
	}
}
