/*
 * Checks the two-thumb price bar by dragging a thumb with synthetic touch events and reading what
 * the range listener reports. Each case builds a 524 px bar over 0 to 1000, sets the two thumbs,
 * lays the bar out and presses and releases at fractions of the track. The listener stores the
 * last range in an array that the case then checks.
 */
package com.garvario.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PriceRangeBarTest {

	/**
	 * Down and up events share a timestamp; the y of 10 only has to fall inside the bar.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
	}

	/**
	 * A 524 px bar over 0..1000 set to min..max, dragged from one fraction of its track to another;
	 * gives the range it reports.
	 */
	private static Object[] drag(int min, int max, float from, float to) {
		PriceRangeBar<Integer> bar = new PriceRangeBar<Integer>(0, 1000, RuntimeEnvironment.getApplication());
		final Object[] range = new Object[2];
		bar.setPriceRangeListener(new PriceRangeBar.PriceRangeListener<Integer>() {
			@Override
			public void onPriceRangeChanged(PriceRangeBar<?> b, Integer min, Integer max) {
				range[0] = min;
				range[1] = max;
			}
		});
		// Moves the thumbs from their defaults to the case's start range before any touch.
		bar.setMaxValue(max);
		bar.setMinValue(min);
		// Exact width of 524 and unspecified height, so the bar picks its own height.
		bar.measure(View.MeasureSpec.makeMeasureSpec(524, View.MeasureSpec.EXACTLY), 0);
		bar.layout(0, 0, 524, bar.getMeasuredHeight());
		// The track is inset by a thumb radius of half the height at each end, so a fraction f of
		// the track sits at x = radius + (524 - 2·radius)·f.
		float radius = bar.getMeasuredHeight() / 2f;

		touch(bar, MotionEvent.ACTION_DOWN, radius + (524 - 2 * radius) * from);
		touch(bar, MotionEvent.ACTION_UP, radius + (524 - 2 * radius) * to);
		return range;
	}

	@Test
	public void draggingTheLowThumbReportsThePickedRange() {
		// The low thumb starts at fraction 0 and is released at 0.2: 0.2 of 0..1000 is 200, and
		// the high thumb stays at 600.
		Object[] range = drag(0, 600, 0, 0.2f);
		assertEquals(200, range[0]);
		assertEquals(600, range[1]);
	}

	@Test
	public void thumbsMetAtTheTopCanBeWidenedDownwards() {
		// Both thumbs sit at 1000 and the press lands on both; moving left has to drag the low
		// one, giving 800 to 1000 instead of a range turned round.
		Object[] range = drag(1000, 1000, 1, 0.8f);
		assertEquals(800, range[0]);
		assertEquals(1000, range[1]);
	}
}
