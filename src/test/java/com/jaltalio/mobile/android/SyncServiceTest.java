package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.connectivity.MFrameConnectService;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.stubs.server.MFrameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

	private MframeApplication app;
	private DatabaseHelper dh;
	private LocationManager lm;

	@Before
	@After
	public void reset() throws Exception {
		SyncService.deactivateTracking();
		for (String name : new String[] { "current", "tracker" }) {
			Field field = SyncService.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		SyncService.started = false;
		app = Screens.app();
		dh = Screens.freshDb();
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location position(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10f);
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putInt("satellites", 7);
		location.setExtras(extras);
		return location;
	}

	@Test
	public void reportedEventIsStoredWithTheCurrentPositionForTheNextSync() {
		Robolectric.buildService(SyncService.class).create();
		while (shadowOf(app).getNextStartedService() != null)
			;
		Location here = position(50.8466, 4.3528);
		shadowOf(lm).simulateLocation(here);

		SyncService.reportLocation(app, new MwEvent("", 3, 5, 0, "C70", 0, 0, 130, 110, ""), false, true);
		// a blind status gives no position
		SyncService.reportLocation(app, new MwEvent("", 4, 5, 0, "", 0, 0, 110, 130, ""), true, false);

		ArrayList<MwEvent> events = dh.getMwEvents();
		assertEquals(2, events.size());
		assertEquals(50.8466, events.get(0).getWgs84Latitude(), 1e-6);
		assertEquals(4.3528, events.get(0).getWgs84Longitude(), 1e-6);
		assertEquals(LocationManager.GPS_PROVIDER, events.get(0).getLocationProvider());
		assertEquals(here.getTime(), events.get(0).getGpsDate());
		assertEquals(7, events.get(0).getGpsSatellite());
		assertEquals(130, events.get(0).getLastMwStatusId());
		assertEquals(0, events.get(1).getWgs84Latitude(), 0);
		assertTrue(events.get(1).getCreationDate() > 0);
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(MFrameConnectService.class.getName(), sync.getComponent().getClassName());
	}

	@Test
	public void trackingRecordsThePositionGivenByTheLocationManager() throws Exception {
		Robolectric.buildService(SyncService.class).create();
		dh.updateParamValue("driverId", "5");
		SyncService.activateTracking(app, new MwEvent("", 1, 5, 0, "", 0, 0, 0, 0, ""), 1);
		assertTrue(SyncService.isTrackingActivated());

		shadowOf(lm).simulateLocation(position(50.8466, 4.3528));
		Thread.sleep(5); // the tracker compares wall-clock times with its interval
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

		ArrayList<MwEvent> events = dh.getMwEvents();
		assertEquals(1, events.size());
		assertEquals(1, events.get(0).getMwEventTypeId());
		assertEquals(5, events.get(0).getMfcMobileWorkerId());
		assertEquals(50.8466, events.get(0).getWgs84Latitude(), 1e-6);
		assertEquals(4.3528, events.get(0).getWgs84Longitude(), 1e-6);

		SyncService.deactivateTracking();
		assertFalse(SyncService.isTrackingActivated());
		shadowOf(lm).simulateLocation(position(50.8500, 4.3600));
		Thread.sleep(5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(1, dh.getMwEvents().size());
	}

	@Test
	public void supportRequestRunsCustomCodeAndSendsItsReport() throws Exception {
		MFrameServer server = Screens.server(dh);
		try {
			dh.insertMwEvent(new MwEvent("", 3, 5, 0, "", 0, 0, 0, 0, ""));
			HashMap request = new HashMap();
			request.put("support_type", "custom_code");

			SyncService.executeMFrameSupportService(app, request);

			List<HashMap<String, Object>> reports = server.rows("SUPPORT_REPORT");
			for (long end = System.currentTimeMillis() + 20000; reports.isEmpty() && System.currentTimeMillis() < end; ) {
				Thread.sleep(50);
				reports = server.rows("SUPPORT_REPORT");
			}
			assertEquals(1, reports.size());
			assertEquals("custom_code", reports.get(0).get("SUPPORT_TYPE"));
			String data = (String) reports.get(0).get("DATA");
			assertTrue(data, data.contains("Found 1 events in database"));
			assertTrue(data, data.contains("Custom code has been executed"));
			// no update of the app has been downloaded: nothing is offered for install
			assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		} finally {
			server.stop();
		}
	}
}
