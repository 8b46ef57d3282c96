/*
 * Stand-in for com.google.android.gms.common.api.Api, written for this project: Google Play services
 * is an app on the device that these machines lack. Only the name of an API given to
 * GoogleApiClient.Builder.addApi (LocationServices.API).
 */
package com.google.android.gms.common.api;

public class Api {

	private String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
