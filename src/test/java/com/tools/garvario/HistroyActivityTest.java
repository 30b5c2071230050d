/*
 * Checks that a shop opened from the food list lands in the life history. After placing the app in
 * Guangzhou, it builds the shop detail, taps its history button and asserts that the started
 * intent targets the history tabs. It then builds the tabs and reads the first tab's activity.
 * Finally it waits for that tab to list the one shop, together with its groupons keyed by the
 * shop's name.
 */
package com.tools.garvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garvario.life.LifeItemActivity;
import com.garvario.life.LifeItemDetailActivity;
import com.garvario.life.LifeTestSupport;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistroyActivityTest {

	@Before
	public void located() throws Exception {
		LifeTestSupport.locatedInGuangzhou();
	}

	@Test
	public void aViewedShopIsInTheLifeHistoryWithItsGroupons() throws Exception {
		LifeItemActivity list = LifeTestSupport.foodList();
		Intent detailIntent = LifeTestSupport.openFirstShop(list);
		LifeItemDetailActivity detail = Robolectric.buildActivity(LifeItemDetailActivity.class, detailIntent).setup().get();
		// Half a second of real time passes before the history button is pressed.
		Thread.sleep(500);

		// The detail's history button (bunhistory): hisType life, then the history tabs.
		detail.findViewById(R.id.bunhistory).performClick();
		Intent intent = LifeTestSupport.nextStarted();
		assertEquals(HistroyActivity.class.getName(), intent.getComponent().getClassName());
		HistroyActivity tabs = Robolectric.buildActivity(HistroyActivity.class, intent).setup().get();
		// Tab "0" is the first of the local activities.
		final HistroyLifeActivity history = (HistroyLifeActivity) tabs.getLocalActivityManager().getActivity("0");
		LifeTestSupport.waitFor(() -> history.listAdapter.getCount() == 1 && history.extras.containsKey("点都德"));
		// The single listed item is the shop that was opened, identified by its link.
		assertEquals("shop1002", ((Map) history.listAdapter.getItem(0)).get("shoplink"));
		assertEquals(1, history.expandAdapter.getGroupCount());
		// The identity comparison shows the listed tab is also the one on screen.
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() == history);
	}
}
