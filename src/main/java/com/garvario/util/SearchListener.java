package com.garvario.util;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

/**
 * Uses only reverse-geocoding results and ignores every other search result.
 */
class SearchListener implements MKSearchListener {
    final GarvarioApp app;

    SearchListener(GarvarioApp garvarioApp) {
        this.app = garvarioApp;
    }

    public void onGetAddrResult(MKAddrInfo mKAddrInfo, int i) {
        // A null result leaves the stored address and position as they were.
        if (mKAddrInfo != null) {
            AppUtils.getInstance().putPrefString("gaddress", mKAddrInfo.strAddr);
            AppUtils.getInstance().putPrefString("gcity", mKAddrInfo.addressComponents.city);
            // gxpos stores latitude and gypos longitude, in degrees converted from microdegrees,
            // e.g. 39900000 becomes 39.9. A float keeps about 7 significant digits, so for values
            // above 100 only about 4 decimals survive.
            AppUtils.getInstance().putPrefString("gxpos", AppUtils.getInstance().toText(Float.valueOf(((float) mKAddrInfo.geoPt.getLatitudeE6()) / 1000000.0f)));
            AppUtils.getInstance().putPrefString("gypos", AppUtils.getInstance().toText(Float.valueOf(((float) mKAddrInfo.geoPt.getLongitudeE6()) / 1000000.0f)));
        }
    }

    public void onGetDrivingRouteResult(MKDrivingRouteResult mKDrivingRouteResult, int i) {
    }

    public void onGetPoiResult(MKPoiResult mKPoiResult, int i, int i2) {
    }

    public void onGetTransitRouteResult(MKTransitRouteResult mKTransitRouteResult, int i) {
    }

    public void onGetWalkingRouteResult(MKWalkingRouteResult mKWalkingRouteResult, int i) {
    }

    public void onGetBusDetailResult(MKBusLineResult mKBusLineResult, int i) {
    }

    public void onGetRGCShareUrlResult(String str, int i) {
    }

    public void onGetSuggestionResult(MKSuggestionResult mKSuggestionResult, int i) {
    }

    public void onGetPoiDetailSearchResult(int i, int i2) {
    }
}
