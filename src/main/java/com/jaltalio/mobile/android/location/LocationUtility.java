package com.jaltalio.mobile.android.location;

import android.location.Location;

/**
 * Compares two positions to keep the better one.
 */
public class LocationUtility {

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/** Whether the new location is better than the current best one: newer, or more accurate. */
	public boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null)
			return true;
		if (location == null)
			return false;

		long timeDelta = location.getTime() - currentBestLocation.getTime();
		if (timeDelta > TWO_MINUTES)
			return true;
		if (timeDelta < -TWO_MINUTES)
			return false;

		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		if (accuracyDelta < 0)
			return true;
		if (timeDelta > 0 && accuracyDelta == 0)
			return true;
		boolean sameProvider = location.getProvider() == null ? currentBestLocation.getProvider() == null
				: location.getProvider().equals(currentBestLocation.getProvider());
		return timeDelta > 0 && accuracyDelta <= 200 && sameProvider;
	}
}
