package com.garvario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;

import com.tools.garvario.R;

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
	public void aNewGpsCityIsOfferedUntilDeclined() {
		AppUtils.getInstance().putPrefString("city", "广州");
		AppUtils.getInstance().putPrefString("gcity", "深圳市");
		Robolectric.buildActivity(Screen.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS定位到您当前在深圳，需要切换吗？", shadowOf(dialog).getMessage().toString());

		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("广州", AppUtils.getInstance().getPrefString("city", ""));
		assertEquals("N", AppUtils.getInstance().getPrefString("switchCity", ""));

		ShadowAlertDialog.reset();
		AppUtils.getInstance().putPrefString("gcity", "佛山市");
		Robolectric.buildActivity(Screen.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
