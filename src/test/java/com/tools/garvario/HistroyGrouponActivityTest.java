package com.tools.garvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The groupon history tab: the deals saved for the city, newest first; a delete stays deleted (D3). */
@RunWith(RobolectricTestRunner.class)
public class HistroyGrouponActivityTest {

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
		Robolectric.buildActivity(HistroyGrouponActivity.class).get().putPrefMap(saved, "广州hisGroupon1.2.6");

		HistroyGrouponActivity a = Robolectric.buildActivity(HistroyGrouponActivity.class).setup().get();
		assertTrue(App.waitFor(() -> a.groupAdapter.getCount() == 2, 10000));
		assertEquals("deal 1002", ((Map) a.historyList.get(0)).get("title"));
		a.findViewById(R.id.top_btn_right).performClick();
		android.widget.ExpandableListView groups = a.findViewById(R.id.plist1);
		assertEquals(android.view.View.VISIBLE, groups.getVisibility());
		assertEquals(1, groups.getExpandableListAdapter().getGroupCount());

		// Long press on the first row (position 1: the search box is the header), then 删除该项.
		a.onItemLongClick(a.listView, null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		assertTrue(App.waitFor(() -> a.getPrefMap("广州hisGroupon1.2.6").size() == 1, 5000));

		HistroyGrouponActivity again = Robolectric.buildActivity(HistroyGrouponActivity.class).setup().get();
		assertTrue(App.waitFor(() -> again.groupAdapter.getCount() == 1, 10000));
		assertEquals("deal 1001", ((Map) again.historyList.get(0)).get("title"));
	}
}
