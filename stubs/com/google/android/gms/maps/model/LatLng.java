/*
 * Stand-in for com.google.android.gms.maps.model.LatLng, written for this project: Google Play
 * services (maps) is an app on the device that these machines lack. A WGS84 position.
 */
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
