/*
 * Receives map-search callbacks for MapViewActivity and draws route results on its mapView. Only
 * the driving, transit and walking callbacks act on their results. Each shows a short toast when
 * the result failed. Otherwise it replaces every overlay on the map with one route overlay built
 * from the first plan, redraws the map and pans to the route start. The other callbacks are empty,
 * so those results are dropped.
 */
package com.tools.garvario;

import android.widget.Toast;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;

class MapSearchListener implements MKSearchListener {

	final MapViewActivity activity;

	MapSearchListener(MapViewActivity mapViewActivity) {
		activity = mapViewActivity;

	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int error) {
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
		// A nonzero error or a null result returns early, so only a good result is drawn.
		if (error != 0 || result == null) {
			Toast.makeText(activity, "暂无该驾车线路", Toast.LENGTH_SHORT).show();
			return;
		}
		// The overlay is given both the activity and the map view it will draw on.
		RouteOverlay routeOverlay = new RouteOverlay(activity, activity.mapView);
		// 此处仅展示第一个方案
		routeOverlay.setData(result.getPlan(0).getRoute(0));
		// Clearing first means only the newest route stays on the map, and earlier overlays of any
		// kind are removed.
		activity.mapView.getOverlays().clear();
		activity.mapView.getOverlays().add(routeOverlay);
		// invalidate makes the map view redraw with the new overlay in place.
		activity.mapView.invalidate();

		// Pans with animation to the start point of the whole result rather than jumping there.
		activity.mapView.getController().animateTo(result.getStart().pt);
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
		if (error != 0 || result == null) {
			Toast.makeText(activity, "暂无该公交线路", Toast.LENGTH_SHORT).show();
			return;
		}
		// A transit overlay takes the whole first plan, where the driving and walking overlays
		// take the first route of the first plan.
		TransitOverlay transitOverlay = new TransitOverlay(activity, activity.mapView);
		// 此处仅展示第一个方案
		transitOverlay.setData(result.getPlan(0));
		activity.mapView.getOverlays().clear();
		activity.mapView.getOverlays().add(transitOverlay);
		activity.mapView.invalidate();

		activity.mapView.getController().animateTo(result.getStart().pt);
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
		if (error != 0 || result == null) {
			Toast.makeText(activity, "暂无该步行线路", Toast.LENGTH_SHORT).show();
			return;
		}
		RouteOverlay routeOverlay = new RouteOverlay(activity, activity.mapView);
		// 此处仅展示第一个方案
		routeOverlay.setData(result.getPlan(0).getRoute(0));
		activity.mapView.getOverlays().clear();
		activity.mapView.getOverlays().add(routeOverlay);
		activity.mapView.invalidate();

		activity.mapView.getController().animateTo(result.getStart().pt);
	}

	@Override
	public void onGetAddrResult(MKAddrInfo res, int error) {
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {
	}

	@Override
	public void onGetRGCShareUrlResult(String url, int iError) {
	}

	// 得到检索建议结果
	@Override
	public void onGetSuggestionResult(MKSuggestionResult res, int error) {
	}

	@Override
	public void onGetPoiDetailSearchResult(int arg0, int arg1) {
	}
}
