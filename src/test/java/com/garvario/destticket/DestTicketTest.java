/*
 * Drives the scenic-spot ticket screens under Robolectric: the city's spot list, a spot's detail
 * with its embedded InfoActivity, and the price list that leads to the order form. Before each
 * test, setUp starts backend.StubServer and stores city 广州 and switchCity N as preferences, so
 * every screen loads the same city. Each test builds an activity with the extras its caller sends
 * and waits through App.waitFor for the loads that finish after setup. It then clicks views and
 * reads the started intent through next(). title() reads the action bar text.
 */
package com.garvario.destticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvario.about.SwitchCityActivity;
import com.garvario.discount.GrouponActivity;
import com.garvario.profile.OrderTicketInfoSubmitActivity;
import com.garvario.util.AppUtils;
import com.tools.garvario.InfoActivity;
import com.tools.garvario.R;

import host.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DestTicketTest {

	@Before
	public void setUp() throws Exception {
		backend.StubServer.start();
		AppUtils.getInstance().putPrefString("city", "广州");
		AppUtils.getInstance().putPrefString("switchCity", "N");
	}

	/**
	 * Returns and removes the next intent queued on the application's shadow, so each call reads
	 * the next click's intent. It is null when nothing was started.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The title is the action bar's child at index 1. The cast fails if that child is not a
	 * TextView.
	 */
	private static String title(android.app.Activity a) {
		return ((TextView) ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(1)).getText().toString();
	}

	/** The home tile's intent: the city's spots page by page; pull to refresh; another city; a spot opened. */
	@Test
	public void spotsOfTheCity() {
		// Built with an empty bundle, so the list uses the city stored in setUp, as the 广州 title
		// shows.
		ActivityController<DestTicketActivity> c = Robolectric.buildActivity(DestTicketActivity.class,
				new Intent().putExtras(new Bundle())).setup();
		final DestTicketActivity a = c.get();
		// Page 1 holds 10 spots. After loadMore the list holds 12, so page 2 adds 2. The refresh
		// brings it back to 10.
		assertTrue(App.waitFor(() -> a.adapter.getCount() == 10, 20000));
		assertEquals("广州景点门票", title(a));
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.actionbar);
		// The title view doubles as the city switcher.
		bar.getChildAt(1).performClick();
		assertEquals(SwitchCityActivity.class.getName(), next().getComponent().getClassName());
		((ViewGroup) bar.getChildAt(2)).getChildAt(0).performClick();
		// The first button in the bar's third child opens group-buy deals searched with the word
		// 门票.
		Intent groupons = next();
		assertEquals(GrouponActivity.class.getName(), groupons.getComponent().getClassName());
		assertEquals("门票", groupons.getStringExtra("searchwd"));
		a.loadMore();
		assertTrue(App.waitFor(() -> a.adapter.getCount() == 12, 20000));
		// A pull to refresh shows page 1 afresh, not the last page loaded.
		new RefreshListener(a).onRefresh();
		assertTrue(App.waitFor(() -> a.adapter.getCount() == 10, 20000));

		// A null convertView makes the adapter inflate a fresh row, independent of what the
		// ListView has laid out.
		View row = a.adapter.getView(0, null, a.listView);
		assertEquals("长隆野生动物世界", ((TextView) row.findViewById(R.id.dttitle)).getText().toString());
		assertEquals("250元起", ((TextView) row.findViewById(R.id.dtbestprice)).getText().toString());
		// The row click passes the spot id and hdbar N to the detail screen and records the id in
		// the ticket history, whose key starts with the city name.
		row.findViewById(R.id.ticketcontent).performClick();
		Intent info = next();
		assertEquals(DestTicketInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("gz001", info.getStringExtra("sceneryid"));
		assertEquals("N", info.getStringExtra("hdbar"));
		// Read while the history is being written, the map can come back null for a moment.
		assertTrue(App.waitFor(() -> { java.util.Map m = a.getPrefMap("广州hisTicket1.2.6"); return m != null && m.containsKey("gz001"); }, 10000));

		AppUtils.getInstance().putPrefString("city", "北京");
		// Pausing and resuming after the city preference changes reloads the list for 北京, which
		// has 3 spots, and retitles the bar.
		c.pause().resume();
		assertTrue(App.waitFor(() -> a.adapter.getCount() == 3, 20000));
		assertEquals("北京景点门票", title(a));
	}

	/** The intent a row sends: the spot's InfoActivity tab (modTicket), its prices, the history. */
	@Test
	public void spotDetailWithItsInfoTab() {
		// Built as a list row sends it. traffic is empty, so the info tab shows its no-route text,
		// and bestprice 250 appears there as ￥250.
		Intent intent = new Intent().putExtra("bestprice", "250").putExtra("destname", "长隆野生动物世界")
				.putExtra("address", "广州市番禺区大石镇长隆旅游度假区").putExtra("destdesc", "亚洲最大的野生动物主题公园")
				.putExtra("sceneryid", "gz001").putExtra("traffic", "").putExtra("bxpos", "22.9972")
				.putExtra("bypos", "113.3276").putExtra("imgname", "http://image.ticketsite.example/scenery/gz001.jpg")
				.putExtra("grade", "AAAAA").putExtra("mimgname", "").putExtra("hdbar", "N");
		DestTicketInfoActivity a = Robolectric.buildActivity(DestTicketInfoActivity.class, intent).setup().get();
		assertEquals("长隆野生动物世界", title(a));
		// The detail screen hosts InfoActivity through its LocalActivityManager. The tab's own
		// intent carries type modTicket.
		final InfoActivity info = (InfoActivity) a.getLocalActivityManager().getCurrentActivity();
		assertEquals("modTicket", info.getIntent().getStringExtra("type"));
		assertEquals("暂无交通路线", ((TextView) info.findViewById(R.id.traffic)).getText().toString());
		assertEquals("￥250", ((TextView) info.findViewById(R.id.price)).getText().toString());
		// The comment count text appears only once the comments arrive; the first comment is then
		// read in full.
		assertTrue(App.waitFor(() -> "查看全部3条评论".equals(((TextView) info.findViewById(R.id.prevcommmore)).getText().toString()), 20000));
		assertEquals("景色很美，值得一去，周末人比较多建议早点出发。",
				((TextView) info.findViewById(R.id.moviecomment1)).getText().toString());

		info.findViewById(R.id.btn1).performClick();
		Intent prices = next();
		assertEquals(TicketPriceActivity.class.getName(), prices.getComponent().getClassName());
		assertEquals("gz001", prices.getStringExtra("sceneryid"));

		a.findViewById(R.id.bunhistory).performClick();
		// The history screen is matched by its class name string, spelled as in the program. The
		// click leaves hisType set to ticket.
		assertEquals("com.tools.garvario.HistroyActivity", next().getComponent().getClassName());
		assertEquals("ticket", AppUtils.getInstance().getPrefString("hisType", ""));
	}

	/** InfoActivity's price button intent: the spot's tickets, pay mode, and the order form. */
	@Test
	public void ticketPrices() {
		Intent intent = new Intent().putExtra("type", "modTicket").putExtra("sceneryid", "gz001")
				.putExtra("destname", "长隆野生动物世界").putExtra("rootname", "rt_groupon广州");
		TicketPriceActivity a = Robolectric.buildActivity(TicketPriceActivity.class, intent).setup().get();
		assertEquals("长隆野生动物世界门票价格", title(a));
		final ListView list = (ListView) a.findViewById(R.id.dtprice);
		// The adapter is set only once the prices arrive, so it is checked for null before
		// counting the 3 tickets.
		assertTrue(App.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 20000));
		View online = list.getAdapter().getView(0, null, list);
		// Row 0 pays online and shows zxzf. Row 2 pays at the spot, so it hides zxzf and shows
		// jdfk.
		assertEquals(View.VISIBLE, online.findViewById(R.id.zxzf).getVisibility());
		View onSite = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, onSite.findViewById(R.id.zxzf).getVisibility());
		assertEquals(View.VISIBLE, onSite.findViewById(R.id.jdfk).getVisibility());
		// Ordering the on-site ticket passes its id gz001-3, price 150 and the on-site pay mode to
		// the order form.
		onSite.findViewById(R.id.order).performClick();
		Intent order = next();
		assertEquals(OrderTicketInfoSubmitActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("gz001-3", order.getStringExtra("ticketid"));
		assertEquals("150", order.getStringExtra("price"));
		assertEquals("景点付款", order.getStringExtra("paymode"));
	}
}
