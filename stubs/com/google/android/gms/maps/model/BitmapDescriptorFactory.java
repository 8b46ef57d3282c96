/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory, written for this project:
 * Google Play services (maps) is an app on the device that these machines lack.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
