/*
 * Stand-in for com.google.android.gms.location.LocationRequest, written for this project: Google Play
 * services is an app on the device that these machines lack. Holds the interval and priority that
 * the FusedLocationProviderApi stand-in gives to android.location.LocationManager.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval;
	private long fastestInterval;
	private int priority = PRIORITY_HIGH_ACCURACY;

	public void setInterval(long millis) {
		this.interval = millis;
	}

	public void setFastestInterval(long millis) {
		this.fastestInterval = millis;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	long getInterval() {
		return interval;
	}

	int getPriority() {
		return priority;
	}

	@Override
	public String toString() {
		return "LocationRequest[interval " + interval + "ms, fastest " + fastestInterval + "ms, priority " + priority + "]";
	}
}
