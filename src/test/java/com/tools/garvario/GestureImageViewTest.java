package com.tools.garvario;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureImageViewTest {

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

	@Test
	public void imageFitsTheViewAndPinchZooms() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GestureImageView view = new GestureImageView(activity);
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(view, new FrameLayout.LayoutParams(400, 400));
		activity.setContentView(frame);
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 400);
		assertEquals("fitted inside the view", 2f, view.getScale(), 0.001f);
		assertEquals(200f, view.getImageX(), 0.001f);

		view.dispatchTouchEvent(twoFingers(150, 250));
		view.dispatchTouchEvent(twoFingers(100, 300));

		assertEquals("fingers twice as far apart zoom twice", 4f, view.getScale(), 0.001f);
	}
}
