/*
 * Stand-in for com.google.android.gms.location.LocationServices, written for this project: Google Play
 * services is an app on the device that these machines lack. Gives the API to add to a
 * GoogleApiClient and the fused location API, which hands on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
