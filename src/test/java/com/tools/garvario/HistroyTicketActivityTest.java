/*
 * Tests the ticket history from end to end. setUp starts the stub server and sets the city to 广州
 * with city switching off. The test taps two spots in a DestTicketAdapter, which records them, and
 * waits for the stored map. It then opens the history screen and checks the order, the row layout,
 * the name filter and the intent that a filtered row starts.
 */
package com.tools.garvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvario.destticket.DestTicketAdapter;
import com.garvario.destticket.DestTicketInfoActivity;
import com.garvario.util.AppUtils;

import host.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistroyTicketActivityTest {

	@Before
	public void setUp() throws Exception {
		backend.StubServer.start();
		AppUtils.getInstance().putPrefString("city", "广州");
		AppUtils.getInstance().putPrefString("switchCity", "N");
	}

	/**
	 * Holds just the fields a spot row needs, with price 10 and an empty image name.
	 */
	private static HashMap spot(String id, String name) {
		HashMap m = new HashMap();
		m.put("sceneryid", id);
		m.put("destname", name);
		m.put("bestprice", "10");
		m.put("imgname", "");
		return m;
	}

	/** Spots opened from the list show newest first under their day, filter by name and reopen in history mode. */
	@Test
	public void ticketHistory() throws Exception {
		List rows = new ArrayList();
		rows.add(spot("gz005", "陈家祠"));
		rows.add(spot("gz003", "广州塔"));
		DestTicketAdapter list = new DestTicketAdapter(RuntimeEnvironment.getApplication(), null);
		// An empty second map and false are passed along with the rows.
		list.setData(rows, new HashMap(), false);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 2; i++) {
			// A fresh row is built for each position, and tapping its content writes the spot to
			// history.
			list.getView(i, null, parent).findViewById(R.id.ticketcontent).performClick();
			// The short pause keeps the two taps apart in time, so 广州塔, tapped second, comes out
			// first.
			Thread.sleep(5);
		}
		// Built without setup, this activity only reads the stored map.
		final HistroyTicketActivity store = Robolectric.buildActivity(HistroyTicketActivity.class).get();
		assertTrue(App.waitFor(() -> { java.util.Map m = store.getPrefMap("广州hisTicket1.2.6"); return m != null && m.size() == 2; }, 10000));

		final HistroyTicketActivity a = Robolectric.buildActivity(HistroyTicketActivity.class,
				new Intent().putExtras(new Bundle())).setup().get();
		// Allows up to 20 seconds for both spots to load.
		assertTrue(App.waitFor(() -> a.adapter.getCount() == 2, 20000));
		View first = a.adapter.getView(0, null, a.ticketList);
		assertEquals("广州塔", ((TextView) first.findViewById(R.id.dttitle)).getText().toString());
		// In history, rows show the history block and hide the best price.
		assertEquals(View.VISIBLE, first.findViewById(R.id.shophiscontent).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.dtbestprice).getVisibility());

		// Called directly, as the search box would after 2 characters were added; only 陈家祠
		// matches.
		a.onTextChanged("陈家", 0, 0, 2);
		assertTrue(App.waitFor(() -> a.adapter.getCount() == 1, 10000));
		View only = a.adapter.getView(0, null, a.ticketList);
		// Intents from the earlier taps are cleared, so the next one read is this tap's.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		only.findViewById(R.id.ticketcontent).performClick();
		Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DestTicketInfoActivity.class.getName(), info.getComponent().getClassName());
		// The reopened spot carries its own id and the hdbar flag Y.
		assertEquals("gz005", info.getStringExtra("sceneryid"));
		assertEquals("Y", info.getStringExtra("hdbar"));
	}
}
