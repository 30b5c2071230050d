package com.garvario.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.tools.garvario.R;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifeItemActivityTest {

	@Before
	public void located() throws Exception {
		LifeTestSupport.locatedInGuangzhou();
	}

	@Test
	public void foodTileListsShopsWithinAKilometreByPopularityAndOpensTheDetail() throws Exception {
		LifeItemActivity list = LifeTestSupport.foodList();
		assertEquals(3, list.adapter.getCount());
		assertEquals("点都德", ((Map) list.adapter.getItem(0)).get("shop"));
		assertEquals(2, ((List) list.promoteMap.get("点都德")).size());

		View row = list.adapter.getView(0, null, list.listView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.gimg).getVisibility());
		row.findViewById(R.id.shopcontent).performClick();
		Intent detail = LifeTestSupport.nextStarted();
		assertEquals(LifeItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("shop1002", detail.getStringExtra("shoplink"));
		assertTrue(detail.getStringExtra("promote").length() > 0);

		// The map action shows the shops as markers with the position and the centre marker.
		list.new MapToggleAction().performAction(null);
		assertEquals(View.VISIBLE, list.mapView.getVisibility());
		assertEquals(View.GONE, list.listView.getVisibility());
		assertEquals(3, list.mapView.getOverlays().size());
	}

	@Test
	public void distanceTabWidensTheSearchAndTheNextPageIsAppended() throws Exception {
		LifeItemActivity list = LifeTestSupport.foodList();
		LifeItemActivity.applyFilter(list, list.middleView, "5000米");
		LifeTestSupport.waitFor(() -> list.adapter.getCount() == 5 && host.App.requestsIdle());
		// The next page (footer tap or scrolling to the end) is appended.
		list.loadMore();
		LifeTestSupport.waitFor(() -> list.adapter.getCount() == 6);
	}

	@Test
	public void pullToRefreshAfterLoadMoreShowsTheFreshFirstPage() throws Exception {
		LifeItemActivity list = LifeTestSupport.foodList();
		// Each step waits for the screen's own background requests, as a person's pace would.
		LifeTestSupport.waitFor(host.App::requestsIdle);
		LifeItemActivity.applyFilter(list, list.middleView, "5000米");
		LifeTestSupport.waitFor(() -> list.adapter.getCount() == 5 && host.App.requestsIdle());
		list.loadMore();
		LifeTestSupport.waitFor(() -> list.adapter.getCount() == 6 && host.App.requestsIdle());
		// The pull asks page 1 again: the list is that reply (5 shops), not the last page loaded.
		new ListRefreshListener(list).onRefresh();
		LifeTestSupport.waitFor(() -> list.adapter.getCount() == 5);
		assertEquals("点都德", ((Map) list.adapter.getItem(0)).get("shop"));
	}

	@Test
	public void sameShopLinkListsThatShopOfAnyDistance() throws Exception {
		// As the detail's 同店 link (lifesameshop) sends it: no type, no distance.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeItemActivity.class).putExtra("searchwd", "shop:炳胜品味")
				.putExtra("isDist", "N");
		final LifeItemActivity list = Robolectric.buildActivity(LifeItemActivity.class, intent).setup().get();
		LifeTestSupport.waitFor(() -> list.adapter.getCount() == 1);
		assertEquals("shop1003", ((Map) list.adapter.getItem(0)).get("shoplink"));
	}
}
