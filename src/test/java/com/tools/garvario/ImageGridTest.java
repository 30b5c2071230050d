/*
 * Tests the photo grid and the pager it opens. setUp starts the stub server, initialises AppUtils,
 * stores 广州 as the city and fixes the location at coordinates in Guangzhou. gridThenDetail builds
 * the grid from an item screen's extras, waits for the expected photo count and taps one photo. It
 * then builds the pager from the intent that tap started, so the tests see exactly what that
 * intent carries.
 */
package com.tools.garvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.garvario.util.AppUtils;

import host.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageGridTest {

	@Before
	public void setUp() throws Exception {
		backend.StubServer.start();
		AppUtils.getInstance().init();
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("city", "广州").commit();
		// The test stops here if locate reports that no position was set.
		assertTrue(App.locate(23.1291, 113.2644));
	}

	/** Opens the grid as an item screen does, taps a photo and opens the pager from that tap. */
	private ImageDetailActivity gridThenDetail(Intent intent, int photos, int tap) {
		ImageGridActivity gridScreen = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
		GridView grid = gridScreen.findViewById(R.id.gridView);
		assertTrue(App.waitFor(() -> grid.getAdapter().getCount() == photos, 10000));
		// A null view is enough here; the position and id decide what opens.
		grid.performItemClick(null, tap, grid.getAdapter().getItemId(tap));
		// Read from the grid activity's own shadow, so only intents the grid started are seen.
		Intent open = shadowOf(gridScreen).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
	}

	@Test
	public void activityPhotosOpenInThePagerAtTheTappedPhoto() {
		Intent intent = new Intent().putExtra("type", "modAct").putExtra("uid", "a2001").putExtra("title", "岭南民俗文化节");
		ImageDetailActivity detail = gridThenDetail(intent, 3, 2);
		ViewPager pager = detail.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The pager opens on the tapped photo, the third of three.
		assertEquals(2, pager.getCurrentItem());
		// Idling runs posted work before the mask is checked: an activity's photos leave the mask
		// gone, while a shop's keep it shown.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, detail.findViewById(R.id.imageMask).getVisibility());
	}

	@Test
	public void shopPhotosShowTheMaskInThePager() {
		Intent intent = new Intent().putExtra("type", "modLife").putExtra("uid", "1002").putExtra("title", "点都德(聚福楼)");
		ImageDetailActivity detail = gridThenDetail(intent, 3, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageMask).getVisibility());
	}
}
