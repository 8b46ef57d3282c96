package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AppFeatures;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.Tag;
import com.jaltalio.mobile.android.model.TeamMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Tags scanned on the home screen, handed to TagManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TagManagerTest.Card.class)
public class TagManagerTest {

	/**
	 * The card under the reader, a DESFire card answering native commands wrapped in APDUs: a Construbadge
	 * (its application 0x424301 holds the worker's record, read in two frames) or, without a record, another card.
	 */
	@Implements(IsoDep.class)
	public static class Card extends ShadowIsoDep {
		static byte[] record;
		private byte[] rest;

		@Implementation
		@Override
		protected byte[] transceive(byte[] apdu) {
			switch (apdu[1]) {
			case 0x5A: // select application
				boolean badge = record != null && Arrays.equals(Arrays.copyOfRange(apdu, 5, 8), new byte[] { 0x42, 0x43, 0x01 });
				return new byte[] { (byte) 0x91, (byte) (badge ? 0x00 : 0xA0) };
			case (byte) 0xBD: // read data, first frame
				rest = Arrays.copyOfRange(record, 8, record.length);
				return frame(Arrays.copyOf(record, 8), 0xAF);
			default: // additional frame
				return frame(rest, 0x00);
			}
		}

		private static byte[] frame(byte[] data, int status) {
			byte[] frame = Arrays.copyOf(data, data.length + 2);
			frame[data.length] = (byte) 0x91;
			frame[data.length + 1] = (byte) status;
			return frame;
		}
	}

	private DatabaseHelper dh;
	private MframeApplication app;
	private ActivityController<TeamMgrActivity> controller;
	private TeamMgrActivity home;

	@Before
	public void setUp() {
		dh = Screens.team();
		app = Screens.app();
		Card.record = null;
		controller = Robolectric.buildActivity(TeamMgrActivity.class, new Intent()).setup();
		home = controller.get();
	}

	/** The identification of an unknown tag, asked of the server in the background, ends within its own test. */
	@After
	public void tearDown() throws Exception {
		FutureTask<Void> done = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(60, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tag scanned, an ISO-DEP card, as the NFC dispatch hands it to the home screen; the screen it opened. */
	private Intent scan(String uid) {
		byte[] id = new byte[uid.length() / 2];
		for (int i = 0; i < id.length; i++)
			id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
		android.nfc.Tag tag = ReflectionHelpers.callStaticMethod(android.nfc.Tag.class, "createMockTag", ClassParameter.from(byte[].class, id),
				ClassParameter.from(int[].class, new int[] { TagTechnology.ISO_DEP }), ClassParameter.from(Bundle[].class, new Bundle[] { new Bundle() }),
				ClassParameter.from(long.class, 0L));
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	private static void assertTeamStatusChange(Intent screen, int from, int to) {
		assertEquals(PersonStatusActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("updateAll", screen.getStringExtra("mode"));
		assertEquals(from, ((com.jaltalio.mobile.android.model.Status) screen.getSerializableExtra("fromStatus")).getStatusId());
		assertEquals(to, ((com.jaltalio.mobile.android.model.Status) screen.getSerializableExtra("toStatus")).getStatusId());
	}

	@Test
	public void scannedTagDispatchedByKind() {
		dh.insertOrUpdateMfcFinancialCode(new MfcFinancialCode(0, 601, 1, "FC-001", "ENTRETIEN", ""));
		dh.insertOrUpdateMfcFinancialCode(new MfcFinancialCode(0, 602, 1, "FC-002", "DEPANNAGE", ""));
		Location site = new Location(0, 402, 1, "TILLEULS", "Résidence Les Tilleuls", "LOC402", "Avenue Louise", "150", "1050", "Ixelles", "BE", "", "", 0, "", 100);
		dh.insertOrUpdateLocation(site);
		dh.insertOrUpdateFcAssignment(new FcAssignment(0, 702, dh.getMfcFinancialCodeByMframeId(602).getId(), null, null, null, site.getId(), 0, 0, 0, "", 0, "", 150));
		dh.insertOrUpdateTag(new Tag(0, 801, "04A1B2C3D40001", 1, 1, 0, 101, 0, 0, 0, 0));
		dh.insertOrUpdateTag(new Tag(0, 804, "04B10000000402", 1, 1, 0, 0, 402, 0, 0, 0));
		dh.insertOrUpdateTag(new Tag(0, 806, "04D10000000601", 1, 1, 0, 0, 0, 0, 0, 601));

		// a work code: the team's code, the team goes to work; scanned again, back to available
		assertTeamStatusChange(scan("04D10000000601"), 12, 13);
		assertEquals("ENTRETIEN", app.getDefaultWorkCode().getName());
		assertTeamStatusChange(scan("04D10000000601"), 13, 12);

		// a location: the selected location, its work code for the team, the team goes to work
		assertTeamStatusChange(scan("04B10000000402"), 12, 13);
		assertEquals("Résidence Les Tilleuls", app.getSelectedLocation().getName());
		assertEquals("DEPANNAGE", app.getDefaultWorkCode().getName());

		// the driver's badge: their status screen
		Intent driver = scan("04A1B2C3D40001");
		assertEquals(PersonStatusActivity.class.getName(), driver.getComponent().getClassName());
		assertEquals(101, ((TeamMember) driver.getSerializableExtra("person")).getMfcMobileWorkerId());
		assertEquals("auto", driver.getStringExtra("mode"));

		// a tag nothing knows: assigned on the tag screen
		Intent unknown = scan("04E1E2E3E4E5E6");
		assertEquals(AffectTagActivity.class.getName(), unknown.getComponent().getClassName());
		assertEquals("04E1E2E3E4E5E6", unknown.getStringExtra("tagStr"));
		assertEquals(1, unknown.getIntExtra("tagTypeId", 0));
	}

	@Test
	public void tagOfAWorkCodeOrLocationNotYetReceivedChangesNothing() {
		dh.insertOrUpdateTag(new Tag(0, 807, "04D10000000699", 1, 1, 0, 0, 0, 0, 0, 699));
		dh.insertOrUpdateTag(new Tag(0, 808, "04B10000000499", 1, 1, 0, 0, 499, 0, 0, 0));

		assertEquals(null, scan("04D10000000699"));
		assertEquals(null, scan("04B10000000499"));
		assertEquals(null, app.getSelectedLocation());
	}

	@Test
	public void workersBadgeWhereNoLocationIsKnownOpensTheNewLocationScreen() {
		dh.insertAppFeatures(new AppFeatures(2, 1, "trigger_create_poi_on_badge_unknown_location", "Y"));
		dh.insertOrUpdateTag(new Tag(0, 802, "04A1B2C3D40002", 1, 1, 0, 102, 0, 0, 0, 0));

		Intent newLocation = scan("04A1B2C3D40002");
		assertEquals(AddLocationActivity.class.getName(), newLocation.getComponent().getClassName());
		assertEquals("scannedWorkerTag", newLocation.getStringExtra("trigger"));
		assertEquals("04A1B2C3D40002", newLocation.getStringExtra("tagStr"));
	}

	@Test
	public void constructionBadgeReadAddsTheWorkerAtWork() {
		Card.record = "0712345|Paul|Lambert|1980-05-12|CB000042".getBytes(StandardCharsets.UTF_8);

		scan("04C0B0A0908070");
		scan("04C0B0A0908070");

		assertEquals(1, app.getTeamMembers().size());
		TeamMember worker = app.getTeamMembers().get(0);
		assertEquals("Paul Lambert", worker.getName());
		assertEquals("0712345 (Construbadge)", worker.getCompanyNr());
		assertEquals(13, worker.getStatus().getStatusId());
		MwEvent event = dh.getMwEvents().get(0);
		assertEquals(1, dh.getMwEvents().size());
		assertEquals(3, event.getMwEventTypeId());
		assertEquals("04C0B0A0908070", event.getIdString());
		assertEquals("CBADGE:0712345|Paul|Lambert|1980-05-12|CB000042", event.getMwStatusComment());

		// another card: an unknown tag
		Card.record = null;
		assertEquals(AffectTagActivity.class.getName(), scan("04C0B0A0908071").getComponent().getClassName());
		assertTrue(app.getTeamMembers().size() == 2 && app.getTeamMembers().get(1).isIdentifying());
	}
}
