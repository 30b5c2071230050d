/*
 * Drives the comment list screen the way a user reaches it, after the @Before step places the app
 * in Guangzhou. openComments opens the first food shop's detail, waits for its more-comments link
 * to show the count 7, taps it and builds the comment screen from the intent that tap started. It
 * returns once the first page of 5 is in the adapter. One test drags the list to its end and waits
 * for the remaining 2; the other hands one comment's row back to the adapter for the next comment,
 * to check that the picture is cleared.
 */
package com.tools.garvario;

import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.life.LifeItemDetailActivity;
import com.garvario.life.LifeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void located() throws Exception {
		LifeTestSupport.locatedInGuangzhou();
	}

	/** The shop's 7 comments, opened from its detail (prevcommmore) as a user does; the first page shown. */
	private static CommentActivity openComments() throws Exception {
		LifeItemDetailActivity detail = Robolectric.buildActivity(LifeItemDetailActivity.class,
				LifeTestSupport.openFirstShop(LifeTestSupport.foodList())).setup().get();
		final TextView more = detail.findViewById(R.id.prevcommmore);
		// The link's text is polled, so the tap only happens once the count is on screen.
		LifeTestSupport.waitFor(() -> more.getText().toString().contains("7"));
		more.performClick();
		final CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, LifeTestSupport.nextStarted()).setup().get();
		// Only the first page, 5 of the 7 comments, is loaded at this point.
		LifeTestSupport.waitFor(() -> comments.adapter.getCount() == 5);
		return comments;
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		final CommentActivity comments = openComments();

		// A finger drags the list up to its end and lets go: page 2 is appended.
		int x = comments.positionTracker.getWidth() / 2, from = comments.positionTracker.getHeight() - 10;
		long down = SystemClock.uptimeMillis();
		comments.positionTracker.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
		// Twenty moves 50 ms apart each rise by from/20, so the last one reaches y 0. With from
		// 390 the first move is at 390 - 19 = 371, because the integer division drops the half.
		for (int i = 1; i <= 20; i++)
			comments.positionTracker.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, from - i * from / 20, 0));
		comments.positionTracker.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, x, 0, 0));
		LifeTestSupport.waitFor(() -> comments.adapter.getCount() == 7);
	}

	@Test
	public void aCommentWithoutPictureShowsNoneInARecycledRow() throws Exception {
		final CommentActivity comments = openComments();

		// The row of the second comment (with a picture) is reused for the third (without one).
		View row = comments.adapter.getView(1, null, comments.positionTracker);
		// Passing the earlier row back as convertView is how a list reuses rows, so a picture left
		// over from comment 2 would still be in it here.
		row = comments.adapter.getView(2, row, comments.positionTracker);
		assertNull(((ImageView) row.findViewById(R.id.talkimg)).getDrawable());
	}
}
