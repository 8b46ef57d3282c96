/*
 * Stand-in for com.google.android.gms.maps.model.Marker, written for this project: Google Play
 * services (maps) is an app on the device that these machines lack. A marker the stand-in
 * GoogleMap keeps (it draws nothing).
 */
package com.google.android.gms.maps.model;

public class Marker {

	private LatLng position;
	private BitmapDescriptor icon;
	private boolean draggable;

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.icon = options.icon;
		this.draggable = options.draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return "Marker[" + position + ", " + icon + (draggable ? ", draggable" : "") + "]";
	}
}
