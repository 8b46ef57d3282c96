/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions, written for this project: Google Play
 * services (maps) is an app on the device that these machines lack. What a marker is made from.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;
	boolean draggable = false;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}
}
