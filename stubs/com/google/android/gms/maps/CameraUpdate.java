/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate, written for this project: Google Play
 * services (maps) is an app on the device that these machines lack. A move of the camera: a new
 * target (or none, to keep it) and a zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	LatLng target;
	float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
