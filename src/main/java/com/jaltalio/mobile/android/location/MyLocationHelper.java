/*
 * Wraps a Google Play services fused location client to deliver a single location fix to a caller
 * through the getLocation callback. The constructor reads the accuracy threshold and builds the
 * client, and startGettingLocation checks permissions, clears the old result and connects.
 * onConnected keeps the last known fix if it is accurate enough, then either reports at once (when
 * lastKnownLocation is set) or requests high-accuracy updates bounded by a timeout. The search
 * ends when a fix meets the threshold, the time runs out or the connection fails, and
 * afterLocationUpdate then removes updates and hands the result, which may be null, to the caller.
 * stopGettingLocation disconnects the client.
 */
package com.jaltalio.mobile.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jaltalio.mobile.android.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		LocationListener {
	/**
	 * Zero intervals set no minimum spacing between updates, so each fix the provider produces can
	 * reach onLocationChanged.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 0; //milliseconds!
	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 0; //milliseconds!
	/**
	 * Used both by the posted timeout and by the elapsed-time check in onLocationChanged.
	 */
	public static final long REQUEST_MAX_DURATION = 45000; //milliseconds! - 45sec

	private static final String TAG = MyLocationHelper.class.getSimpleName();
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	private GoogleApiClient mGoogleApiClient;
	private Location updatedLocation;
	/**
	 * Set by startGettingLocation. afterLocationUpdate calls it directly, so startGettingLocation
	 * must run before any path that ends the search.
	 */
	private getLocation mGetCurrentLocation;//receives the result when the location search is over
	private LocationRequest mLocationRequest;
	private Context mContext;//caller can be any class which has this Context, because getLocation is an interface
	/**
	 * Only set when updates are actually requested, and onLocationChanged measures elapsed time
	 * from it.
	 */
	private long now;//initialized at startLocationUpdates(), in ms like REQUEST_MAX_DURATION
	/**
	 * Comparisons use <=, so with the default a 20.0 m fix qualifies and a 20.5 m fix does not.
	 */
	private int requestedAccuracy = 20;//meters
	// Flag for last known location
	private boolean lastKnownLocation = false;
	// ends the search once REQUEST_MAX_DURATION is over, even when no location update arrives
	private Handler timeoutHandler = new Handler(Looper.getMainLooper());
	/**
	 * Runs on the main looper and delivers whatever fix has been kept so far, or null if none.
	 */
	private Runnable requestTimeout = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "location delay is over! No location update came in the given timeframe");
			afterLocationUpdate();
		}
	};

	/*
	 * Provide the caller to get back the result (any class can be used
	 * since the polymorphism with the interface "getLocation")
	 */
	public interface getLocation {
		void onLocationFound(Location mLastLocation);
	}

	private synchronized void buildGoogleApiClient() {

		Log.i(TAG, "Building GoogleApiClient");

		mGoogleApiClient = new GoogleApiClient.Builder(mContext).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

		createLocationRequest();

	}

	public MyLocationHelper(Context current) {
		mContext = current;

		// An empty value keeps the default of 20. A value such as "50" raises the threshold to 50
		// meters, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
		String minAccStr = DatabaseHelper.getInstance(mContext).getAppFeaturesValue("tracking_minimum_accuracy_meters");
		if (!minAccStr.equals("")) {
			requestedAccuracy = Integer.valueOf(minAccStr);
		}

		buildGoogleApiClient();

	}

	public void startGettingLocation(getLocation currentActivity) {
		// When neither fine nor coarse permission is granted, the method returns before storing
		// the callback, so the caller never receives a result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Check Permissions Now
			if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(mContext,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
				// permission is not granted
				return;
			}
		}
		mGetCurrentLocation = currentActivity;
		// Cleared so that a fix from an earlier search is not reported for this one.
		updatedLocation = null;
		connect();
	}

	public void stopGettingLocation() {
		stopLocationUpdates();
		disconnect();
	}

	private void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	private void startLocationUpdates() {
		// If the client is connected
		if (mGoogleApiClient.isConnected()) {
			now = new Date().getTime();
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			// The timeout is needed because the elapsed check in onLocationChanged runs only when
			// an update arrives.
			timeoutHandler.postDelayed(requestTimeout, REQUEST_MAX_DURATION);
		}
	}

	/*
	 * Removes location updates from the FusedLocationApi.
	 */
	private void stopLocationUpdates() {
		// Removed first so the timeout cannot fire again after a result has been delivered.
		timeoutHandler.removeCallbacks(requestTimeout);
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	private void afterLocationUpdate() {
		stopLocationUpdates();
		mGetCurrentLocation.onLocationFound(updatedLocation);
	}

	private void connect() {
		mGoogleApiClient.connect();
	}

	private void disconnect() {
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "Connected to GoogleApiClient");

		Location l_mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

		// A last known fix counts only with a reported accuracy within the threshold; with a
		// threshold of 20, a 15 m fix is kept and a 30 m fix is ignored.
		if (l_mLastLocation != null && l_mLastLocation.hasAccuracy() && (l_mLastLocation.getAccuracy() <= requestedAccuracy)) {
			updatedLocation = l_mLastLocation;
		}
		Log.d(TAG, "mLastLocation: " + updatedLocation);
		if (updatedLocation != null) {
			Log.d(TAG, "mLastLocation.getLatitude: " + String.valueOf(updatedLocation.getLatitude()));
			Log.d(TAG, "mLastLocation.getLongitude: " + String.valueOf(updatedLocation.getLongitude()));
			Log.d(TAG, "mLastLocation.getTime: " + timeFormat.format(updatedLocation.getTime()));
			Log.d(TAG, "mLastLocation.getAccuracy: " + String.valueOf(updatedLocation.getAccuracy()));
			Log.d(TAG, "mLastLocation.getProvider: " + String.valueOf(updatedLocation.getProvider()));
		}

		// With the flag set, the caller gets the last known fix, or null, without any updates
		// being requested.
		if (lastKnownLocation) {
			afterLocationUpdate();
		} else {
			startLocationUpdates();
		}
	}

	@Override
	public void onLocationChanged(Location mLastLocation) {
		Log.d(TAG, "mLastLocation: " + mLastLocation);
		if (mLastLocation != null) {
			Log.d(TAG, "mLastLocation.getLatitude: " + String.valueOf(mLastLocation.getLatitude()));
			Log.d(TAG, "mLastLocation.getLongitude: " + String.valueOf(mLastLocation.getLongitude()));
			Log.d(TAG, "mLastLocation.getTime: " + timeFormat.format(mLastLocation.getTime()));
			Log.d(TAG, "mLastLocation.getAccuracy: " + String.valueOf(mLastLocation.getAccuracy()));
			Log.d(TAG, "mLastLocation.getProvider: " + String.valueOf(mLastLocation.getProvider()));

			// This check already requires an accuracy within the threshold, so the nested branches
			// reduce to keeping the new fix when none is kept or when it is strictly smaller; with
			// 18 m kept, 12 m replaces it and 18 m does not.
			if (mLastLocation.hasAccuracy() && (mLastLocation.getAccuracy() <= requestedAccuracy)) {
				if (updatedLocation == null) {
					updatedLocation = mLastLocation;
				} else {
					if (mLastLocation.hasAccuracy()) {
						if (!updatedLocation.hasAccuracy()) {
							updatedLocation = mLastLocation;
						} else {
							if (mLastLocation.getAccuracy() < updatedLocation.getAccuracy()) {
								updatedLocation = mLastLocation;
							}
						}
					} else {
						if (!updatedLocation.hasAccuracy()) {
							updatedLocation = mLastLocation;
						}
					}
				}
			}
		}
		// Each kept fix has already passed the threshold, so the first one kept ends the search.
		if ((updatedLocation != null) && (updatedLocation.getAccuracy() <= requestedAccuracy)) {
			Log.d(TAG, "An accurate location has been found in regular timeframe");
			afterLocationUpdate();
		} else {
			// Covers updates that keep arriving but never qualify: 46,000 ms after the start with
			// only 35 m fixes, the caller receives null.
			if ((new Date().getTime() - now) > REQUEST_MAX_DURATION) {
				Log.d(TAG, "location delay is over! No accurate location could be found in the given timeframe");
				afterLocationUpdate();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// The connection to Google Play services was lost for some reason. We
		// call connect() to
		// attempt to re-establish the connection.
		Log.i(TAG, "Connection suspended");
		// On reconnecting, onConnected runs again, so the last known fix is checked again and
		// updates are requested again.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Refer to the javadoc for ConnectionResult to see what error codes
		// might be returned in
		// onConnectionFailed.
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
		// Delivers the current result, normally null, so the caller is still notified.
		afterLocationUpdate();
	}

	public boolean isLastKnownLocation() {
		return lastKnownLocation;
	}

	/**
	 * Read in onConnected, so set it before startGettingLocation for it to apply to that search.
	 */
	public void setLastKnownLocation(boolean lastKnownLocation) {
		this.lastKnownLocation = lastKnownLocation;
	}
}
