/*
 * Tests the map screen opened for one place. setUp starts the stub server, sets 广州 as the city and
 * puts the location in Guangzhou. The first test checks the overlays shown on opening, then the
 * walking and transit routes, each of which replaces them with one route overlay. The second test
 * feeds an empty driving answer straight to the search listener.
 */
package com.tools.garvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.garvario.util.AppUtils;
import com.garvario.util.MarkerOverlay;

import host.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	@Before
	public void setUp() throws Exception {
		backend.StubServer.start();
		AppUtils.getInstance().init();
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("city", "广州").commit();
		assertTrue(App.locate(23.1291, 113.2644));
	}

	@Test
	public void placeWithMarkerAndRoutesFromMyPosition() {
		// As BaseActivity.openMap sends it: micro-degrees, bxpos the latitude.
		Intent intent = new Intent().putExtra("shopname", "陶陶居").putExtra("bxpos", 23125000).putExtra("bypos", 113262000);
		// 23125000 micro-degrees is 23.125°, and 113262000 is 113.262°.
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
		MapView mapView = map.findViewById(R.id.mapView);
		// The marker is the first of two overlays when the map opens.
		assertTrue(mapView.getOverlays().get(0) instanceof MarkerOverlay);
		assertEquals(2, mapView.getOverlays().size());
		assertEquals(View.VISIBLE, map.findViewById(R.id.ll_1).getVisibility());

		map.findViewById(R.id.btn3).performClick();
		// The toast appears on the tap, while the route itself comes only after the main looper
		// idles.
		assertEquals("正在获取步行线路", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		// The route replaces both earlier overlays, marker included.
		assertEquals(1, mapView.getOverlays().size());
		assertTrue(mapView.getOverlays().get(0) instanceof RouteOverlay);

		map.findViewById(R.id.btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The chosen mode is stored under the preference key "walking", here with the value
		// transit.
		assertEquals("transit", AppUtils.getInstance().getPrefString("walking", ""));
		assertTrue(mapView.getOverlays().get(0) instanceof TransitOverlay);
	}

	@Test
	public void routeAnswerWithoutAResultSaysSoAndKeepsTheMap() {
		Intent intent = new Intent().putExtra("shopname", "陶陶居").putExtra("bxpos", 23125000).putExtra("bypos", 113262000);
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
		// A null result with 0 as the second argument is passed directly, without any search.
		new MapSearchListener(map).onGetDrivingRouteResult(null, 0);
		assertEquals("暂无该驾车线路", ShadowToast.getTextOfLatestToast());
		// The two overlays from opening are left untouched.
		assertEquals(2, ((MapView) map.findViewById(R.id.mapView)).getOverlays().size());
	}
}
