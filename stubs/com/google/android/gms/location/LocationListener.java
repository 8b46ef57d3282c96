/*
 * Stand-in for com.google.android.gms.location.LocationListener, written for this project: Google Play
 * services is an app on the device that these machines lack. Receives the locations that the
 * FusedLocationProviderApi stand-in hands on from android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
