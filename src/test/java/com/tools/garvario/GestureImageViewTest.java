/*
 * Checks how the zoomable image view fits an image, pinches and flings, by feeding it synthetic
 * touch events inside a Robolectric activity. shownView puts a 200x100 bitmap in a 400x400 view
 * and lays it out by hand. twoFingers and oneFinger build the move and single-pointer events that
 * the tests send in order. The fling test pumps the main looper and draws frames itself so that
 * the view's animation can advance.
 */
package com.tools.garvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureImageViewTest {

	/**
	 * Both pointers sit at y 200 with ids 0 and 1, so only the horizontal gap between leftX and
	 * rightX changes from one call to the next.
	 */
	private static MotionEvent twoFingers(float leftX, float rightX) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? leftX : rightX;
			at[i].y = 200;
		}
		return MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static GestureImageView shownView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GestureImageView view = new GestureImageView(activity);
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(view, new FrameLayout.LayoutParams(400, 400));
		activity.setContentView(frame);
		// The 200-pixel width limits the fit: 400/200 gives scale 2, while the 100-pixel height
		// alone would allow 4.
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 400);
		return view;
	}

	private static MotionEvent oneFinger(int action, long time, float at) {
		// The same value is used for x and y, so a finger passing 200, 220, 240 and 260 moves
		// diagonally right and down; downTime stays fixed at 100.
		return MotionEvent.obtain(100, time, action, at, at, 0);
	}

	@Test
	public void imageFitsTheViewAndPinchZooms() {
		GestureImageView view = shownView();
		assertEquals("fitted inside the view", 2f, view.getScale(), 0.001f);
		// 200 is half of the view's 400-pixel width.
		assertEquals(200f, view.getImageX(), 0.001f);

		view.dispatchTouchEvent(twoFingers(150, 250));
		// The gap grows from 100 to 200, a ratio of 2, so scale 2 doubles to 4.
		view.dispatchTouchEvent(twoFingers(100, 300));

		assertEquals("fingers twice as far apart zoom twice", 4f, view.getScale(), 0.001f);
	}

	@Test
	public void flingKeepsTheZoomedImageMovingTheFlingsWay() throws InterruptedException {
		GestureImageView view = shownView();
		view.dispatchTouchEvent(twoFingers(150, 250));
		// The gap grows from 100 to 300, which takes the scale from 2 to 6 and leaves the image
		// larger than the view, with room to move.
		view.dispatchTouchEvent(twoFingers(50, 350));
		// This up ends the pinch before the single-finger drag starts.
		view.dispatchTouchEvent(oneFinger(MotionEvent.ACTION_UP, 10, 200));
		for (int i = 0; i <= 3; i++) {
			// Down at 100 ms, then moves at 110, 120 and 130 ms, 20 px every 10 ms, which is about
			// 2000 px/s on each axis.
			view.dispatchTouchEvent(oneFinger(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100 + 10 * i, 200 + 20 * i));
		}
		view.dispatchTouchEvent(oneFinger(MotionEvent.ACTION_UP, 130, 260));
		float x = view.getImageX();
		float y = view.getImageY();
		// Robolectric has no display: the test draws each frame the animation thread waits for.
		Canvas screen = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		// At most 50 frames of 16 ms are run, and the loop stops early once the image has gone 100
		// px right.
		for (int i = 0; i < 50 && view.getImageX() < x + 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.draw(screen);
			// The real sleep gives the view's own thread time between frames.
			Thread.sleep(16);
		}
		assertTrue("fling carries the image right: " + x + " -> " + view.getImageX(), view.getImageX() > x + 100);
		assertTrue("and down: " + y + " -> " + view.getImageY(), view.getImageY() > y);
	}
}
