package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.location.MyLocationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CheckLocationActivityTest {

	private Activity activity;

	@Before
	public void setUp() {
		DatabaseHelper dh = Screens.freshDb();
		dh.insertOrUpdateLocation(new com.jaltalio.mobile.android.model.Location(0, 402, 1, "TILLEULS", "Résidence Les Tilleuls", "LOC402",
				"Avenue Louise", "150", "1050", "Ixelles", "BE", "50.8263", "4.3658", 301, "", 100));
		shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// as WorkOrderCheckoutActivity.checkLocation starts it
		activity = Robolectric.buildActivity(CheckLocationActivity.class, new Intent().putExtra("locationId", 402)).setup().get();
	}

	private static void gpsFix(double lat, double lng, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void positionFoundIsReturnedToTheCheckout() {
		assertEquals("Résidence Les Tilleuls", ((TextView) activity.findViewById(R.id.locationName)).getText().toString());
		assertEquals("Avenue Louise 150, 1050 Ixelles", ((TextView) activity.findViewById(R.id.addressval)).getText().toString());
		gpsFix(50.8301, 4.3702, 60);
		assertFalse(activity.findViewById(R.id.okButton).isEnabled());

		gpsFix(50.8266, 4.3661, 8);
		activity.findViewById(R.id.okButton).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		Location position = (Location) shadowOf(activity).getResultIntent().getExtras().get("location");
		assertEquals(50.8266, position.getLatitude(), 1e-9);
		assertEquals(4.3661, position.getLongitude(), 1e-9);
	}

	@Test
	public void skippedCheckReturnsNoPosition() {
		activity.findViewById(R.id.cancelButton).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(activity).getResultCode());
	}

	@Test
	public void noPositionWithinTheDelayIsShownAsNotFound() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyLocationHelper.REQUEST_MAX_DURATION + 1000));

		assertEquals(activity.getString(R.string.check_location_not_found), ((TextView) activity.findViewById(R.id.posival)).getText().toString());
		assertFalse(activity.findViewById(R.id.okButton).isEnabled());
	}

	@Test
	public void checkOpenedWithoutLocationPermissionClosesWithoutError() {
		shadowOf(Screens.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildActivity(CheckLocationActivity.class, new Intent().putExtra("locationId", 402)).setup().destroy();
	}
}
