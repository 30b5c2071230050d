/*
 * Checks the app from launch. App.launch returns the tab host, whose current local activity is the
 * home screen every test uses. Tests cover the push service started at launch, the weather block
 * and background image loaded for 广州, and the side menu toggle. They also cover each home tile's
 * target screen, the order dialog's destinations, and the double back press that ends the process.
 * nextStarted pops the next intent from the application's started-activity queue, so each
 * assertion reads the intent of the action just before it.
 */
package com.tools.garvario;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvario.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import host.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher's tab host, the home screen and its side menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private MainTabActivity main;
	private LifeMainActivity home;

	@Before
	public void launch() throws Exception {
		main = (MainTabActivity) App.launch();
		// The launcher hosts its screens as local activities, and the home screen is the current
		// one.
		home = (LifeMainActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theAppStartsItsPushService() {
		// The first service the launch started is the push service.
		assertEquals(PushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void homeShowsTheCityTheWeatherAndTheBackground() {
		// Allows up to 20 seconds for the weather block to show.
		assertTrue(App.waitFor(() -> home.findViewById(R.id.wlay).getVisibility() == View.VISIBLE, 20000));
		assertEquals("广州", text(R.id.wloccity));
		assertTrue(text(R.id.wday).endsWith("℃"));
		assertTrue(text(R.id.wtempdesc).contains("湿度"));
		// The background image address is saved to preferences once it is fetched.
		assertTrue(App.waitFor(() -> AppUtils.getInstance().getPrefString("bgimg", "").startsWith("http://"), 20000));
	}

	@Test
	public void theLeftButtonOpensAndShutsTheSideMenu() {
		View menu = home.findViewById(R.id.listMenu_layout);
		// isShown also checks ancestors, so the menu counts as hidden if any of its parents is.
		assertFalse(menu.isShown());
		home.findViewById(R.id.llleft).performClick();
		assertTrue(menu.isShown());
		home.findViewById(R.id.llleft).performClick();
		assertFalse(menu.isShown());
	}

	@Test
	public void eachTileOpensItsScreen() {
		Object[][] tiles = { { R.id.decilious, "com.garvario.life.LifeItemActivity" },
				{ R.id.deciliousrank, "com.garvario.life.LifeSpecialSubActivity" },
				{ R.id.groupon, "com.garvario.discount.GrouponHdrActivity" },
				{ R.id.dest, "com.garvario.destticket.DestTicketActivity" },
				{ R.id.activity, "com.garvario.detail.HDTest" },
				{ R.id.hotel, "com.garvario.hotel.HotelSrhActivity" } };
		for (Object[] tile : tiles) {
			View button = home.findViewById((Integer) tile[0]);
			long now = SystemClock.uptimeMillis();
			// Tiles are driven by raw down and up events at (1, 1) rather than by performClick;
			// each pair must start the screen checked next.
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
			assertEquals(tile[1], nextStarted().getComponent().getClassName());
		}
		// An up alone, with no down before it, also opens the food list, whose intent carries type
		// 美食.
		home.findViewById(R.id.decilious).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("美食", nextStarted().getStringExtra("type"));
	}

	private void chooseOrder(String name) {
		home.findViewById(R.id.llorders).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListView list = dialog.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched by their text, so the order of the dialog's entries does not
			// matter.
			if (name.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		// Reached only when no entry has that name.
		throw new AssertionError("no order type " + name);
	}

	@Test
	public void theOrderDialogSendsTicketOrdersToLoginAndShopOrdersToTheirPage() {
		chooseOrder("景点门票订单");
		// Ticket and hotel orders go through login first.
		assertEquals("com.garvario.profile.LoginActivity", nextStarted().getComponent().getClassName());
		chooseOrder("酒店订单");
		assertEquals("com.garvario.profile.LoginActivity", nextStarted().getComponent().getClassName());
		chooseOrder("美团订单");
		Intent web = nextStarted();
		assertEquals("com.tools.garvario.WebViewActivity", web.getComponent().getClassName());
		assertEquals("http://i.meituan.com/account/", web.getStringExtra("weburl"));
	}

	@Test
	public void backTwiceQuits() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一下返回键退出程序!", ShadowToast.getTextOfLatestToast());
		// The first press only warns; the process is killed on the second.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		main.dispatchKeyEvent(back);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
