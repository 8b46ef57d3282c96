/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor, written for this project: Google
 * Play services (maps) is an app on the device that these machines lack. The picture of a marker,
 * kept as its resource id (the stand-in map draws nothing).
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	private int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String toString() {
		return "BitmapDescriptor[" + resourceId + "]";
	}
}
