/*
 * Map search listener that acts only on reverse-geocoding results: the address, city, latitude and
 * longitude are saved as preference strings. Every other search callback is empty. Coordinates
 * arrive as integer microdegrees and are divided by 1000000 into floats before being turned into
 * text.
 */
package com.garvario.util;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

class SearchListener implements MKSearchListener {
    final GarvarioApp app;

    SearchListener(GarvarioApp garvarioApp) {
        this.app = garvarioApp;
    }

    /**
     * Only a null result skips saving, and each saved result overwrites all four preference keys.
     */
    public void onGetAddrResult(MKAddrInfo result, int error) {
        if (result != null) {
            AppUtils.getInstance().putPrefString("gaddress", result.strAddr);
            AppUtils.getInstance().putPrefString("gcity", result.addressComponents.city);
            // gxpos holds latitude and gypos longitude, e.g. 39900000 becomes 39.9. A float keeps
            // about seven significant digits, so the last decimals may be rounded.
            AppUtils.getInstance().putPrefString("gxpos", AppUtils.getInstance().toText(Float.valueOf(((float) result.geoPt.getLatitudeE6()) / 1000000.0f)));
            AppUtils.getInstance().putPrefString("gypos", AppUtils.getInstance().toText(Float.valueOf(((float) result.geoPt.getLongitudeE6()) / 1000000.0f)));
        }
    }

    /**
     * The remaining callbacks exist only to satisfy the interface and discard their results.
     */
    public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
    }

    public void onGetPoiResult(MKPoiResult result, int type, int error) {
    }

    public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
    }

    public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
    }

    public void onGetBusDetailResult(MKBusLineResult result, int error) {
    }

    public void onGetRGCShareUrlResult(String url, int error) {
    }

    public void onGetSuggestionResult(MKSuggestionResult result, int error) {
    }

    public void onGetPoiDetailSearchResult(int type, int error) {
    }
}
