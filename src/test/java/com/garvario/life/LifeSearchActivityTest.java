/*
 * Drives the search screen in Robolectric after LifeTestSupport.locatedInGuangzhou has set the
 * city, user and device position. Each test types into the screen's fields, clicks search, and
 * builds a LifeItemActivity from the intent that click queued. It then polls that list's adapter
 * with waitFor. One test searches a keyword alone and checks the word is kept for the next search
 * screen. The other adds a place and checks the resulting list and the position stored for that
 * place.
 */
package com.garvario.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifeSearchActivityTest {

	/**
	 * Runs before each test, so every screen built here starts from the same city, signed-in user
	 * and device fix.
	 */
	@Before
	public void located() throws Exception {
		LifeTestSupport.locatedInGuangzhou();
	}

	/**
	 * setup() drives the activity through create, start and resume, so the fields and the search
	 * button are ready to use; suggtype is set to life for the life search.
	 */
	private static LifeSearchActivity search() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeSearchActivity.class).putExtra("suggtype", "life");
		return Robolectric.buildActivity(LifeSearchActivity.class, intent).setup().get();
	}

	@Test
	public void keywordSearchOpensTheShopListOfThatWordAndKeepsTheWord() throws Exception {
		LifeSearchActivity search = search();
		((EditText) search.findViewById(R.id.et_words)).setText("KTV");
		search.findViewById(R.id.search).performClick();
		// Robolectric only records started activities, so the list screen is built by hand from
		// the intent the click queued.
		Intent intent = LifeTestSupport.nextStarted();
		assertEquals(LifeItemActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("KTV", intent.getStringExtra("searchwd"));
		assertTrue(search.isFinishing());

		// The list of a keyword search: every type of the city (KTV is not food).
		final LifeItemActivity list = Robolectric.buildActivity(LifeItemActivity.class, intent).setup().get();
		LifeTestSupport.waitFor(() -> list.adapter.getCount() == 1);
		assertEquals("星聚会KTV", ((java.util.Map) list.adapter.getItem(0)).get("shop"));

		// A fresh search screen reads back what the earlier search stored, so its first entry must
		// be the word just searched.
		LifeSearchActivity again = search();
		assertEquals("KTV", again.currentList.get(0));
	}

	@Test
	public void searchAroundAPlaceWaitsForThePlaceToBeLocated() throws Exception {
		LifeSearchActivity search = search();
		((EditText) search.findViewById(R.id.et_words)).setText("肠粉");
		((EditText) search.findViewById(R.id.et_zone)).setText("北京路");
		search.findViewById(R.id.search).performClick();
		Intent intent = LifeTestSupport.nextStarted();
		// Only the place text travels in the intent; the list fills after it has been located, so
		// the test waits on the adapter instead of asserting at once.
		assertEquals("北京路", intent.getStringExtra("searchloc"));
		final LifeItemActivity list = Robolectric.buildActivity(LifeItemActivity.class, intent).setup().get();
		LifeTestSupport.waitFor(() -> list.adapter.getCount() == 1);
		assertEquals("银记肠粉", ((java.util.Map) list.adapter.getItem(0)).get("shop"));
		// Guangzhou's 北京路, not the city of Beijing nor Guangzhou's centre.
		assertEquals("23.1253", AppUtils.getInstance().getPrefString("locgxos", ""));
	}
}
