/*
 * Stand-in for com.baidu.mapapi.MKSearch of the Baidu Map SDK v1. It has no search service: each
 * answer is built from the request and posted to the listener on the main thread, as the SDK does.
 * A route is the straight line between the two plan nodes, with its real length; a reverse geocode
 * gives back the point, with the city and address that Baidu's geocoder (api.map.baidu.com/geocoder,
 * asked on a thread of its own as the SDK asks its server) answers for it.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MKSearch {
	/** Error code of an answer that could not be built (a plan node without a point). */
	static final int ERROR_RESULT_NOT_FOUND = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int setTransitPolicy(int policy) {
		return 0;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		if (listener == null) {
			return -1;
		}
		handler.post(new Runnable() {
			public void run() {
				if (hasPoints(start, end)) {
					listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, end), 0);
				} else {
					listener.onGetDrivingRouteResult(null, ERROR_RESULT_NOT_FOUND);
				}
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		if (listener == null) {
			return -1;
		}
		handler.post(new Runnable() {
			public void run() {
				if (hasPoints(start, end)) {
					listener.onGetWalkingRouteResult(new MKWalkingRouteResult(start, end), 0);
				} else {
					listener.onGetWalkingRouteResult(null, ERROR_RESULT_NOT_FOUND);
				}
			}
		});
		return 0;
	}

	public int transitSearch(String city, final MKPlanNode start, final MKPlanNode end) {
		if (listener == null) {
			return -1;
		}
		handler.post(new Runnable() {
			public void run() {
				if (hasPoints(start, end)) {
					listener.onGetTransitRouteResult(new MKTransitRouteResult(start, end), 0);
				} else {
					listener.onGetTransitRouteResult(null, ERROR_RESULT_NOT_FOUND);
				}
			}
		});
		return 0;
	}

	public int reverseGeocode(final GeoPoint point) {
		if (listener == null || point == null) {
			return -1;
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		new Thread(new Runnable() {
			public void run() {
				try (InputStream in = new URL("http://api.map.baidu.com/geocoder?location=" + point.getLatitudeE6() / 1E6
						+ "," + point.getLongitudeE6() / 1E6 + "&output=json").openStream()) {
					JSONObject result = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
							.getJSONObject("result");
					info.strAddr = result.optString("formatted_address");
					info.addressComponents.city = result.getJSONObject("addressComponent").optString("city");
				} catch (Exception e) {
					// No geocoder answer: the point is still reported, without an address.
				}
				handler.post(new Runnable() {
					public void run() {
						listener.onGetAddrResult(info, 0);
					}
				});
			}
		}).start();
		return 0;
	}

	private static boolean hasPoints(MKPlanNode start, MKPlanNode end) {
		return start != null && end != null && start.pt != null && end.pt != null;
	}
}
