package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MwEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RiskyCountdownActivityTest {

	private DatabaseHelper dh;

	@Before
	public void setUp() {
		dh = Screens.freshDb();
		dh.updateParamValue("driverId", "101");
		dh.updateParamValue("alarm_countdown_duration", "2");
		dh.updateParamValue("alarm_sms_recipients", "+32470000000");
		dh.updateParamValue("alarm_mail_recipients", "chef@example.org");
		// Robolectric plays no sound: the alarm is a 50 ms sound to the player
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(50, 0));
	}

	@Test
	public void countdownThatEndsRaisesTheAlertEvent() {
		Activity activity = Robolectric.buildActivity(RiskyCountdownActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("00", ((TextView) activity.findViewById(R.id.minutes)).getText().toString());
		assertTrue(dh.getMwEvents().isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

		ArrayList<MwEvent> events = dh.getMwEvents();
		assertEquals(1, events.size());
		assertEquals(11, events.get(0).getMwEventTypeId());
		assertEquals(101, events.get(0).getMfcMobileWorkerId());
		assertEquals("[SMS]+32470000000[/SMS][MAIL]chef@example.org[/MAIL]", events.get(0).getMwStatusComment());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void tapOnTheSymbolStartsTheCountdownAgain() {
		Activity activity = Robolectric.buildActivity(RiskyCountdownActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		activity.findViewById(R.id.statusImage).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));

		assertTrue(dh.getMwEvents().isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
