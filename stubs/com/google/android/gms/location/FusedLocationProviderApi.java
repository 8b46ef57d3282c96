/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi, written for this project:
 * Google Play services is an app on the device that these machines lack. The fused location is
 * taken from android.location.LocationManager (GPS for a high accuracy request, else network), so
 * that the device's location service (Robolectric's ShadowLocationManager) drives it. As Play
 * services does, removing updates through a client that is not connected throws IllegalStateException.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	// the LocationManager listener that hands on to each listener of the callers
	private Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	/*
	 * The most recent last known location of the GPS and network providers
	 */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = getLocationManager(client);
		Location gpsLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location netLoc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location last = gpsLoc;
		if (netLoc != null && (last == null || netLoc.getTime() > last.getTime())) {
			last = netLoc;
		}
		Log.d("FusedLocationProviderApi", "getLastLocation: " + last);
		return last;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);
		String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		android.location.LocationListener lmListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		synchronized (listeners) {
			listeners.put(listener, lmListener);
		}
		Log.d("FusedLocationProviderApi", "requestLocationUpdates: " + provider + ", " + request);
		getLocationManager(client).requestLocationUpdates(provider, request.getInterval(), 0, lmListener,
				Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		android.location.LocationListener lmListener;
		synchronized (listeners) {
			lmListener = listeners.remove(listener);
		}
		if (lmListener != null) {
			Log.d("FusedLocationProviderApi", "removeLocationUpdates");
			getLocationManager(client).removeUpdates(lmListener);
		}
	}

	private LocationManager getLocationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
