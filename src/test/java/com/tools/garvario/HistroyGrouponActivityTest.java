/*
 * Tests the groupon history tab against deals written straight into preferences under the city's
 * key. deal builds one saved deal whose id doubles as its history timestamp. The tests store a map
 * keyed by each deal's mobile URL, then build a fresh activity that reads the map, and poll its
 * adapters. Covered are expiry filtering, newest-first order, a long-press delete that survives a
 * reopen, the header row opening nothing, and picture reuse in the by-shop view. A last case goes
 * through the stub server: two deals tapped in a shop's list appear under one day heading.
 */
package com.tools.garvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvario.discount.GrouponActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The groupon history tab: the deals saved for the city, newest first; a delete stays deleted. */
@RunWith(RobolectricTestRunner.class)
public class HistroyGrouponActivityTest {

	/**
	 * Deals share subtype, history date and title pattern. Only the id, and with it the URL and
	 * timestamp, differs, and end decides whether the deal is still valid.
	 */
	private static HashMap deal(String id, String end) {
		HashMap d = new HashMap();
		d.put("title", "deal " + id);
		d.put("dealmoburl", "http://i.meituan.com/deal/" + id + ".html");
		d.put("enddate", end);
		d.put("ssubtype", "服装");
		d.put("histimestamp", id);
		d.put("hisdate", "2026-12-01");
		return d;
	}

	@Test
	public void listsUnexpiredDealsNewestFirstAndDeleteIsSaved() {
		HashMap saved = new HashMap();
		for (HashMap d : new HashMap[] { deal("1001", "2099-01-01"), deal("1002", "2099-01-01"), deal("1003", "2001-01-01") })
			saved.put(d.get("dealmoburl"), d);
		// An activity built without setup only serves to write the preference map before the
		// screen under test is created.
		Robolectric.buildActivity(HistroyGrouponActivity.class).get().putPrefMap(saved, "广州hisGroupon1.2.6");

		HistroyGrouponActivity a = Robolectric.buildActivity(HistroyGrouponActivity.class).setup().get();
		// Two of three: the deal ending in 2001 has expired and is left out.
		assertTrue(App.waitFor(() -> a.groupAdapter.getCount() == 2, 10000));
		// 1002 has the larger timestamp, so it heads the list.
		assertEquals("deal 1002", ((Map) a.historyList.get(0)).get("title"));
		// The right title button switches to the list grouped by shop, where the two deals fall
		// into one group.
		a.findViewById(R.id.top_btn_right).performClick();
		android.widget.ExpandableListView groups = a.findViewById(R.id.plist1);
		assertEquals(android.view.View.VISIBLE, groups.getVisibility());
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());

		// Long press on the first row (position 1: the search box is the header), then 删除该项.
		a.onItemLongClick(a.listView, null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		// The stored map is polled until it is down to one entry, since the write may finish after
		// the dialog item is clicked.
		assertTrue(App.waitFor(() -> { Map m = a.getPrefMap("广州hisGroupon1.2.6"); return m != null && m.size() == 1; }, 5000));

		// A fresh activity reads preferences again, so the delete is checked as stored rather than
		// as held in memory. 1001 is left, so the deleted row was 1002.
		HistroyGrouponActivity again = Robolectric.buildActivity(HistroyGrouponActivity.class).setup().get();
		assertTrue(App.waitFor(() -> again.groupAdapter.getCount() == 1, 10000));
		assertEquals("deal 1001", ((Map) again.historyList.get(0)).get("title"));
	}

	/** A tap on the search box, the list's header row, opens nothing and keeps the history open. */
	@Test
	public void tappingTheSearchBoxRowOpensNothing() {
		HashMap saved = new HashMap();
		HashMap d = deal("1001", "2099-01-01");
		saved.put(d.get("dealmoburl"), d);
		Robolectric.buildActivity(HistroyGrouponActivity.class).get().putPrefMap(saved, "广州hisGroupon1.2.6");

		HistroyGrouponActivity a = Robolectric.buildActivity(HistroyGrouponActivity.class).setup().get();
		assertTrue(App.waitFor(() -> a.groupAdapter.getCount() == 1, 10000));
		// The last header position is the search box; performItemClick follows the same path as a
		// tap.
		int box = a.listView.getHeaderViewsCount() - 1;
		a.listView.performItemClick(a.listView.getAdapter().getView(box, null, a.listView), box, 0);
		// Nothing was started, and the screen stays open.
		assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(!a.isFinishing());
	}

	/** By shop, a deal without a picture shows none, not the picture of the row its view came from. */
	@Test
	public void aDealWithoutPictureShowsNoOtherPicture() {
		HashMap saved = new HashMap();
		HashMap withPicture = deal("1001", "2099-01-01"), without = deal("1002", "2099-01-01");
		withPicture.put("imgname", "http://image.example/deal1001.jpg");
		saved.put(withPicture.get("dealmoburl"), withPicture);
		saved.put(without.get("dealmoburl"), without);
		Robolectric.buildActivity(HistroyGrouponActivity.class).get().putPrefMap(saved, "广州hisGroupon1.2.6");

		HistroyGrouponActivity a = Robolectric.buildActivity(HistroyGrouponActivity.class).setup().get();
		assertTrue(App.waitFor(() -> a.groupAdapter.getCount() == 2, 10000));
		a.findViewById(R.id.top_btn_right).performClick();
		android.widget.ExpandableListView groups = a.findViewById(R.id.plist1);
		android.widget.ExpandableListAdapter shops = groups.getExpandableListAdapter();
		// A HashMap gives no order, so the child index of deal 1001 is looked up first and the
		// other deal is at 1 - first.
		int first = "1001".equals(((Map) shops.getChild(0, 0)).get("histimestamp")) ? 0 : 1;
		View row = shops.getChildView(0, first, false, null, groups);
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.gimg)).getDrawable());
		// The row just filled with 1001's picture is passed back as convertView, the way a list
		// reuses rows.
		row = shops.getChildView(0, 1 - first, false, row, groups);
		assertNull(((android.widget.ImageView) row.findViewById(R.id.gimg)).getDrawable());
	}

	/** The deal rows that the list has laid out. */
	private static List<View> rows(ViewGroup list) {
		// Only children holding a gdealurl view count as deal rows. Headers and other children are
		// skipped, and only rows already laid out are seen.
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.gdealurl) != null)
				rows.add(list.getChildAt(i));
		return rows;
	}

	/** Two deals viewed today: 按时间 heads the day once and shows both deals under it. */
	@Test
	public void historyByTimeShowsEveryDealOfTheDay() throws Exception {
		// The shop's deal list is loaded from the stub server.
		backend.StubServer.start();
		// A shop's deals as its row opens them (DiscountShopClickListener); both are tapped.
		Bundle b = new Bundle();
		b.putString("mainGroupon", "N");
		b.putString("grouponsortfield", "qsold");
		b.putString("grouponsorttype", "0");
		b.putString("actionBarTitle", "小肥羊火锅");
		b.putString("shopname", "groupon:小肥羊火锅");
		b.putString("ismulti", "N");
		GrouponActivity deals = Robolectric.buildActivity(GrouponActivity.class, new Intent().putExtras(b)).setup().get();
		ViewGroup dealList = deals.findViewById(R.id.g_list_item_sub);
		// Allows up to 15 seconds for both of the shop's deals to be laid out.
		assertTrue(App.waitFor(() -> rows(dealList).size() == 2, 15000));
		for (View row : rows(dealList))
			row.findViewById(R.id.shopcontent).performClick();
		// The map is read once a try: while it is being written, getPrefMap gives null.
		assertTrue(App.waitFor(() -> { Map m = deals.getPrefMap("广州hisGroupon1.2.6"); return m != null && m.size() == 2; }, 5000));

		// The history, its 团购 tab.
		HistroyActivity tabs = Robolectric.buildActivity(HistroyActivity.class, new Intent().putExtras(new Bundle())).setup().get();
		// The tabs get an empty extras bundle; the second radio button selects local activity "1".
		tabs.findViewById(R.id.top_radio_button1).performClick();
		HistroyGrouponActivity history = (HistroyGrouponActivity) tabs.getLocalActivityManager().getActivity("1");
		assertTrue(App.waitFor(() -> rows(history.listView).size() == 2, 10000));
		List<View> rows = rows(history.listView);
		// Both rows show a price.
		for (View row : rows)
			assertTrue(row.findViewById(R.id.gprice).isShown());
		// Only the first row's day heading is shown, and it has text; the second row's heading is
		// hidden, so the day is named once.
		assertTrue(rows.get(0).findViewById(R.id.timename).isShown());
		assertTrue(((TextView) rows.get(0).findViewById(R.id.timename)).getText().length() > 0);
		assertTrue(!rows.get(1).findViewById(R.id.timename).isShown());
	}
}
