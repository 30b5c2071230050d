/*
 * Drives the pull-to-refresh list with synthetic touches and counts refresh callbacks, then checks
 * the update time saved for the current city.
 */
package com.garvario.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {
	private int refreshes;

	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}

	private void pull(MyListView list, float distance) {
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		// Moves in steps of distance/6 from y 10 to 10 + distance; e.g. 30 gives y 10, 15, ...,
		// 40.
		for (float y = 10; y <= 10 + distance; y += distance / 6)
			list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 10 + distance));
	}

	@Test
	public void aLongPullRefreshesAndAShortOneDoesNot() {
		MyListView list = new MyListView(GarvarioApp.instance);
		pull(list, 3000);
		assertEquals(0, refreshes); // pulling is off until a listener is set
		list.setOnRefreshListener(() -> refreshes++);
		pull(list, 30);
		assertEquals(0, refreshes);
		// The long pull refreshes once; the 30-pixel pull before it did not.
		pull(list, 3000);
		assertEquals(1, refreshes);

		list.refreshComplete(false, "updtimeLife");
		// The time is saved under "updtimeLife" plus the city, and must contain 年.
		assertTrue(AppUtils.getInstance().getPrefString("updtimeLife" + AppUtils.getInstance().getPrefString("city", "广州"), "").contains("年"));
	}
}
