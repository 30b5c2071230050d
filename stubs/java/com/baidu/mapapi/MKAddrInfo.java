/*
 * Stand-in for com.baidu.mapapi.MKAddrInfo of the Baidu Map SDK v1: the answer of
 * MKSearch.reverseGeocode.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr = "";
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
	public GeoPoint geoPt;
}
