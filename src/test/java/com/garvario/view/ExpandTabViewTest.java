/*
 * Builds the dropdown filter tabs in a bare activity and checks how picks reach listeners and
 * shared state. A tab strip gets titles and one content view per tab; clicking a tab drops its
 * view down, and back folds it. The area view is a two-level list whose group index picks the
 * entries shown, and a pick is written to static fields on GarvarioApp as well as reported.
 */
package com.garvario.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.garvario.util.GarvarioApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandTabViewTest {

	@Test
	public void sortTabPassesPickedRowToListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ExpandTabView tabs = new ExpandTabView(activity);
		activity.setContentView(tabs);
		ViewRight sort = new ViewRight(activity);
		sort.setItems(new String[] { "按热度", "按价格" });
		final String[] picked = new String[2];
		sort.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void onSelect(String key, String text) {
				picked[0] = key;
				picked[1] = text;
			}
		});
		// Titles and content views are matched by index, so child 1 of the strip is the sort tab.
		tabs.setValue(new ArrayList<String>(Arrays.asList("类别", "排序")),
				new ArrayList<View>(Arrays.asList(new ViewLeft(activity), sort)));
		tabs.setTitle("按热度", 1);

		tabs.getChildAt(1).performClick();
		// Runs the queued layout on the main looper so the dropdown is attached before its parent
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("the sort list drops down", sort.getParent());
		ListView list = (ListView) sort.getChildAt(0);
		// Clicks row 1: the listener gets the row index as the key and the row text.
		list.performItemClick(null, 1, 1);

		assertEquals("1", picked[0]);
		assertEquals("按价格", picked[1]);
		// The tab title keeps the text set on it; the pick alone does not rename the tab.
		assertEquals("按热度", tabs.getTitle(1));
		// The first back closes the open dropdown and reports it handled; the second finds nothing
		// open.
		assertTrue("back folds the open tab", tabs.onPressBack());
		assertFalse("then back goes to the screen", tabs.onPressBack());
	}

	@Test
	public void areaTabStoresPickedGroupAndEntry() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewMiddle area = new ViewMiddle(activity);
		SparseArray<LinkedList<String>> entries = new SparseArray<LinkedList<String>>();
		entries.put(0, new LinkedList<String>(Arrays.asList("500米", "1000米")));
		entries.put(1, new LinkedList<String>(Arrays.asList("体育中心", "岗顶")));
		// Entries are keyed by group index, so group 1 (天河区) shows 体育中心 and 岗顶.
		area.setData(new ArrayList<String>(Arrays.asList("附近", "天河区")), entries);
		final String[] picked = new String[1];
		area.setOnSelectListener(new ViewMiddle.MiddleTextCallback() {
			@Override
			public void onSelected(String text) {
				picked[0] = text;
			}
		});

		((ListView) area.getChildAt(0)).performItemClick(null, 1, 1);
		((ListView) area.getChildAt(1)).performItemClick(null, 1, 1);

		// Row 1 in each list picks group 1 and then its second entry; the entry text is reported,
		// and group and entry are also stored in static fields on GarvarioApp.
		assertEquals("岗顶", picked[0]);
		assertEquals("天河区", GarvarioApp.category);
		assertEquals("岗顶", GarvarioApp.extraParam);
	}
}
