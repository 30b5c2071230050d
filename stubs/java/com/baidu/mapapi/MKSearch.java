/*
 * Stand-in for com.baidu.mapapi.MKSearch of the Baidu Map SDK v1. It has no search service: each
 * answer is built from the request and posted to the listener on the main thread, as the SDK does.
 * A route is the straight line between the two plan nodes, with its real length; a reverse geocode
 * gives back the point, with the address that Android's Geocoder knows for it (none by default).
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class MKSearch {
	/** Error code of an answer that could not be built (a plan node without a point). */
	static final int ERROR_RESULT_NOT_FOUND = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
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

	public int reverseGeocode(GeoPoint point) {
		if (listener == null || point == null) {
			return -1;
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		try {
			List<Address> found = new Geocoder(manager.context).getFromLocation(
					point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
			if (found != null && !found.isEmpty()) {
				Address address = found.get(0);
				if (address.getMaxAddressLineIndex() >= 0) {
					info.strAddr = address.getAddressLine(0);
				}
				if (address.getLocality() != null) {
					info.addressComponents.city = address.getLocality();
				}
			}
		} catch (Exception e) {
			// No geocoder answer: the point is still reported, without an address.
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	private static boolean hasPoints(MKPlanNode start, MKPlanNode end) {
		return start != null && end != null && start.pt != null && end.pt != null;
	}
}
