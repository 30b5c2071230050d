package com.garvario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;

import com.tools.garvario.R;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What every BaseActivity screen gets, seen through a plain subclass. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class Screen extends BaseActivity {
	}

	@Test
	public void optionsMenuOffersHomeAndSettings() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.openOptionsMenu();
		Menu menu = shadowOf(screen).getOptionsMenu();
		assertEquals("首页", menu.findItem(7).getTitle().toString());
		assertEquals("设置", menu.findItem(5).getTitle().toString());
	}

	@Test
	public void aNewGpsCityIsOfferedUntilDeclined() throws Exception {
		backend.StubServer.start();
		AppUtils.getInstance().putPrefString("city", "广州");
		assertTrue(App.locate(22.543099, 114.057868));
		Robolectric.buildActivity(Screen.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS定位到您当前在深圳，需要切换吗？", shadowOf(dialog).getMessage().toString());

		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("广州", AppUtils.getInstance().getPrefString("city", ""));
		assertEquals("N", AppUtils.getInstance().getPrefString("switchCity", ""));

		ShadowAlertDialog.reset();
		assertTrue(App.locate(31.230393, 121.473704));
		Robolectric.buildActivity(Screen.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
