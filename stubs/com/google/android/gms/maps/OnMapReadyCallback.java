/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback, written for this project: Google Play
 * services (maps) is an app on the device that these machines lack.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
