/*
 * Stand-in for com.baidu.mapapi.MKGeocoderAddressComponent of the Baidu Map SDK v1: the parts of a
 * reverse-geocoded address that the project reads.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city = "";
}
