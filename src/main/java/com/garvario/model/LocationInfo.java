/*
 * Plain holder for a latitude and longitude kept as strings; SocialManager sends each coordinate
 * only when its text is non-empty.
 */
package com.garvario.model;

public class LocationInfo {
	
	private String latitude; //--纬度
	
	private String longitude; //--经度

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
