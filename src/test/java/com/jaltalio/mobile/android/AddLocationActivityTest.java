package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.LocationCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AddLocationActivityTest {

	private DatabaseHelper dh;

	@Before
	public void setUp() {
		dh = Screens.freshDb();
		dh.insertLocationCategory(new LocationCategory(2, "DEPOT", "Dépôt", 0, 1));
		Screens.app().setCurrentLocation(new Location(50.8f, 4.35f, 10, System.currentTimeMillis()));
	}

	/** Creates the location named so, after the pin was dragged to the position; the result dialog is left open. */
	private void createLocation(AddLocationActivity activity, String name, double lat, double lng) {
		activity.onMarkerDragEnd(new Marker(new MarkerOptions().position(new LatLng(lat, lng)).draggable(true)));
		activity.findViewById(R.id.okButton).performClick();
		AlertDialog complete = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) complete.findViewById(R.id.nameval)).setText(name);
		complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void closeCreatedDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newLocationIsSavedWithTheMarkersPosition() {
		AddLocationActivity activity = Robolectric.buildActivity(AddLocationActivity.class, new Intent()).setup().get();
		assertEquals("50.8/4.35", ((EditText) activity.findViewById(R.id.posival)).getText().toString());

		createLocation(activity, "Chantier Nord", 50.846612, 4.352811);

		assertEquals("50.84661/4.35281", ((EditText) activity.findViewById(R.id.posival)).getText().toString());
		ArrayList<Location> saved = dh.getLocations(" where NAME = 'Chantier Nord'");
		assertEquals(1, saved.size());
		assertEquals(50.84661f, saved.get(0).getWgs84Latitude(), 0.000001f);
		assertEquals(4.35281f, saved.get(0).getWgs84Longitude(), 0.000001f);
		assertEquals(2, saved.get(0).getLocationCategoryId());
		assertEquals("Chantier Nord", Screens.app().getSelectedLocation().getName());

		closeCreatedDialog();
		assertTrue(activity.isFinishing());
		assertEquals(2, shadowOf(activity).getResultCode());
	}

	@Test
	public void locationAskedForAScannedTagGivesTheTagBack() {
		Intent intent = new Intent().putExtra("trigger", "scannedWorkerTag").putExtra("tagStr", "04A1B2C3D40001");
		AddLocationActivity activity = Robolectric.buildActivity(AddLocationActivity.class, intent).setup().get();

		createLocation(activity, "Chantier Sud", 50.8, 4.3);
		closeCreatedDialog();

		assertEquals(98, shadowOf(activity).getResultCode());
		assertEquals("04A1B2C3D40001", shadowOf(activity).getResultIntent().getStringExtra("tagStr"));
	}
}
