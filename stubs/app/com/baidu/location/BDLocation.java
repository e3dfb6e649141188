/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): the latitude and
 * longitude of a fix that LocationClient got from Android's LocationManager.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
