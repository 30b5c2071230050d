package com.garvario.life;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.garvario.util.AppUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support for the life screens: the stand-in server and the located position, waiting for the screens. */
public final class LifeTestSupport {
	private LifeTestSupport() {
	}

	/**
	 * Starts the stand-in and gives the device a fix in Guangzhou through Android's LocationManager,
	 * which the app's own location chain turns into its city and position; plus the picked city and
	 * the signed-in user.
	 */
	public static void locatedInGuangzhou() throws Exception {
		backend.StubServer.start();
		// Through the app's own preference writer, as the city switch and the sign-in store them;
		// the list's distance back at its default.
		String[] prefs = { "city", "广州", "", "u-life", "N", "Y", "lifepopdist", "1.0" };
		for (int i = 0; i < prefs.length; i += 2)
			AppUtils.getInstance().putPrefString(prefs[i], prefs[i + 1]);
		assertTrue(host.App.locate(23.129163, 113.264435));
	}

	/** Runs the main looper (its clock too, for the screens' polling) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The intent the next started activity was started with. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the first row of the list: the intent of the shop detail it opens. */
	public static Intent openFirstShop(LifeItemActivity list) {
		list.adapter.getView(0, null, list.listView).findViewById(com.tools.garvario.R.id.shopcontent).performClick();
		return nextStarted();
	}

	/** The shop list as the home tile 美食 opens it (FoodEntryListener), with its first page loaded. */
	public static LifeItemActivity foodList() throws InterruptedException {
		Bundle extras = new Bundle();
		extras.putString("type", "美食");
		extras.putString("searchwd", "");
		extras.putString("subtype", "");
		extras.putString("lifepopsort", "5");
		extras.putString("dist", "1.0");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeItemActivity.class).putExtras(extras);
		final LifeItemActivity list = Robolectric.buildActivity(LifeItemActivity.class, intent).setup().get();
		waitFor(() -> list.adapter.getCount() > 0 && list.promoteMap.containsKey("点都德"));
		return list;
	}
}
