/*
 * Robolectric tests that hand WrapActivity a deep-link VIEW intent or a passurl extra and check
 * which activity it starts next and with what extras. setUp calls backend.StubServer.start(),
 * initialises AppUtils, stores a city preference and sets a position through App.locate. Each test
 * then goes through routed(), which builds WrapActivity, waits for it to finish and returns the
 * intent it started. The spot and deal test goes on to launch that intent and read the views of
 * the child activity embedded in the tab host.
 */
package com.tools.garvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.garvario.detail.MovieInfoActivity;
import com.garvario.life.LifeItemDetailActivity;
import com.garvario.util.AppUtils;

import host.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WrapActivityTest {

	/**
	 * The city is written with commit(), which writes synchronously, so it is stored before any
	 * activity reads it. setUp fails at once if App.locate reports false.
	 */
	@Before
	public void setUp() throws Exception {
		backend.StubServer.start();
		AppUtils.getInstance().init();
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("city", "广州").commit();
		assertTrue(App.locate(23.1291, 113.2644));
	}

	/**
	 * setup() runs create, start and resume. The wait allows up to 10000 ms for WrapActivity to
	 * call finish(). If it started nothing, getNextStartedActivity returns null and the caller's
	 * getComponent() throws.
	 */
	private static Intent routed(Intent intent) {
		WrapActivity wrap = Robolectric.buildActivity(WrapActivity.class, intent).setup().get();
		assertTrue(App.waitFor(wrap::isFinishing, 10000));
		return shadowOf(wrap).getNextStartedActivity();
	}

	@Test
	public void shopDeepLinkWithoutExtrasOpensTheShop() {
		// The VIEW intent a link sends: data only, no extras.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("garvario://wrap?type=life&vid=1002"));
		Intent open = routed(intent);
		assertEquals(LifeItemDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1002", open.getStringExtra("uniqueid"));
		assertEquals("点都德", open.getStringExtra("shop"));
		// The link carries neither promote nor hdbar, so these are the values the router fills in
		// by itself.
		assertEquals("", open.getStringExtra("promote"));
		assertEquals("N", open.getStringExtra("hdbar"));
	}

	@Test
	public void movieDeepLinkOpensThatMovie() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("garvario://wrap?type=movie&vid=m1002&city=广州&moviedate=2026-12-16&isLateMovie=0"));
		Intent open = routed(intent);
		assertEquals(MovieInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("m1002", open.getStringExtra("movieid"));
		// The title is not in the link, so the router must obtain it from the vid.
		assertEquals("城南旧事新编", open.getStringExtra("moviename"));
	}

	@Test
	public void spotAndDealDeepLinksShowPriceAndSite() {
		Intent spot = routed(new Intent(Intent.ACTION_VIEW, Uri.parse("garvario://wrap?type=ticket&vid=gz001")));
		com.garvario.destticket.DestTicketInfoActivity ticket = Robolectric
				.buildActivity(com.garvario.destticket.DestTicketInfoActivity.class, spot).setup().get();
		// The price view belongs to the child activity hosted by the LocalActivityManager, not to
		// the tab activity.
		InfoActivity info = (InfoActivity) ticket.getLocalActivityManager().getCurrentActivity();
		assertEquals("￥250", ((TextView) info.findViewById(R.id.price)).getText().toString());

		Intent deal = routed(new Intent(Intent.ACTION_VIEW, Uri.parse("garvario://wrap?type=groupon&vid=shop104")));
		com.garvario.discount.GrouponTabActivity tab = Robolectric
				.buildActivity(com.garvario.discount.GrouponTabActivity.class, deal).setup().get();
		// The deal tab's content is the child activity registered under the id "0".
		android.app.Activity detail = tab.getLocalActivityManager().getActivity("0");
		assertEquals("去美团网", ((TextView) detail.findViewById(R.id.btn1)).getText().toString());
		TextView more = detail.findViewById(R.id.prevcommmore);
		// This view's text is filled in later, so the test polls it for up to 15 s instead of
		// reading it once.
		assertTrue(App.waitFor(() -> more.getText().toString().contains("4"), 15000));
	}

	@Test
	public void mapPassurlConvertsThePositionAndOpensTheMap() {
		// This intent has no action and no data; the router reads the map type and position from
		// the query of the passurl.
		Intent intent = new Intent().putExtra("passurl",
				"http://www.citylife.example/map.html?type=map&uid=1&xpos=23.1291&ypos=113.2644");
		Intent open = routed(intent);
		assertEquals(MapViewActivity.class.getName(), open.getComponent().getClassName());
		// Baidu's offset: +0.0060 latitude, +0.0065 longitude, as micro-degrees.
		assertTrue(Math.abs(open.getIntExtra("bxpos", 0) - 23135100) <= 1);
		// xpos 23.1291 + 0.0060 = 23.1351, which gives 23135100 in micro-degrees; ypos 113.2644 +
		// 0.0065 = 113.2709, which gives 113270900. A tolerance of 1 absorbs rounding when the
		// double is turned into an int.
		assertTrue(Math.abs(open.getIntExtra("bypos", 0) - 113270900) <= 1);
	}
}
