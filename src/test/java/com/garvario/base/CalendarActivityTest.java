/*
 * Tests the date picker against a clock set to 31 August 2014, 10:00: paging months forward,
 * picking a day and the day count it returns, and the last day in its grid. Each test opens the
 * screen through the same helper with a title and currpos 1 in the intent. Grid items are maps
 * whose "text" entry is a Date.
 */
package com.garvario.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.GridView;
import android.widget.TextView;

import com.tools.garvario.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garvario.base")
public class CalendarActivityTest {

	/** The check-in calendar, opened on 31 August 2014. */
	private static CalendarActivity openOn31August2014() {
		Calendar today = Calendar.getInstance();
		// set does not clear the millisecond field, so the time keeps the milliseconds of the
		// moment getInstance ran.
		today.set(2014, Calendar.AUGUST, 31, 10, 0, 0);
		// Robolectric's clock; instrumenting com.garvario.base (the Config above) lets the
		// activity's own clock reads see this time.
		SystemClock.setCurrentTimeMillis(today.getTimeInMillis());
		Intent intent = new Intent().putExtra("title", "入住日期选择").putExtra("currpos", 1);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		return calendar;
	}

	@Test
	public void picksTheFirstOfAMonthStartingOnSaturdayFromTheLastDayOfAMonth() {
		CalendarActivity calendar = openOn31August2014();
		TextView month = (TextView) calendar.findViewById(R.id.tv01);
		assertEquals("2014年08月", month.getText().toString());

		for (int i = 0; i < 3; i++) {
			// Three clicks on the next-month button move the header from 08 to 11.
			calendar.findViewById(R.id.btn02).performClick();
		}
		assertEquals("2014年11月", month.getText().toString());
		GridView grid = (GridView) calendar.findViewById(R.id.list);
		int position = -1;
		// Stops at the first 1 November, the one in the November page's grid.
		for (int i = 0; i < grid.getCount() && position < 0; i++) {
			Date day = (Date) ((Map) grid.getItemAtPosition(i)).get("text");
			if (day.getMonth() == Calendar.NOVEMBER && day.getDate() == 1) {
				position = i;
			}
		}
		// getDay counts from Sunday as 0, so 6 is Saturday.
		assertEquals("1 November 2014 is a Saturday", 6, ((Date) ((Map) grid.getItemAtPosition(position)).get("text")).getDay());
		// No view is passed; the position doubles as the item id.
		grid.performItemClick(null, position, position);

		ShadowActivity shadow = shadowOf(calendar);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// 30 days to 30 September, 31 more to 31 October, then 1 to 1 November: 62.
		assertEquals("62 days after 31 August", 62, shadow.getResultIntent().getIntExtra("num", 0));
	}

	@Test
	public void endsTheGridWithTheSixthMonthFromTheLastDayOfAMonth() {
		CalendarActivity calendar = openOn31August2014();
		GridView grid = (GridView) calendar.findViewById(R.id.list);
		Date last = (Date) ((Map) grid.getItemAtPosition(grid.getCount() - 1)).get("text");
		assertEquals("August to January: the grid ends on 31 January 2015", Calendar.JANUARY, last.getMonth());
		// Six months counting August itself: Aug, Sep, Oct, Nov, Dec, Jan.
		assertEquals(31, last.getDate());
	}
}
