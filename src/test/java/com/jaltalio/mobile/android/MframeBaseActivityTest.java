package com.jaltalio.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MframeBaseActivityTest {

	/** A screen as the app's own: header, NFC, and what it is handed. */
	public static class Screen extends MframeBaseActivity {
		Tag tag;
		int dataChanges;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.wo_attached_doc_list);
			fillHeader((RelativeLayout) findViewById(R.id.header));
			activateNFC();
		}

		@Override
		protected void handleTag(Tag tag) {
			this.tag = tag;
		}

		@Override
		public void onDataChange() {
			dataChanges++;
		}
	}

	@Before
	public void setUp() {
		Screens.freshDb().updateParamValue("driverLastName", "Dupont");
	}

	@Test
	public void scannedTagIsHandedToTheScreenShown() throws Exception {
		shadowOf(Screens.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class, new Intent()).setup();
		Screen screen = controller.get();
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(screen);
		assertEquals(screen, shadowOf(nfc).getEnabledActivity());

		byte[] id = { 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3 };
		Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, id),
				ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]),
				ClassParameter.from(long.class, 0L));
		// the NFC service fills the screen's dispatch intent with the tag; Android brings it back to the screen on top
		shadowOf(nfc).getIntent().send(screen, 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		Intent dispatched = shadowOf(screen).getNextStartedActivity();
		assertEquals(Screen.class.getName(), dispatched.getComponent().getClassName());
		controller.newIntent(dispatched);

		assertNotNull(screen.tag);
		assertArrayEquals(id, screen.tag.getId());

		controller.pause();
		assertEquals(screen, shadowOf(nfc).getDisabledActivity());
	}

	@Test
	public void broadcastRefreshesTheHeaderAndTheScreen() {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class, new Intent()).setup();
		Screen screen = controller.get();
		TextView sync = (TextView) screen.findViewById(R.id.headerSync);
		assertEquals("Synchronisé", sync.getText().toString());

		Screens.app().setSyncInProgress(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Synchronisation…", sync.getText().toString());
		assertEquals(1, screen.dataChanges);

		controller.pause();
		Screens.app().broadcastNewWorkOrders();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, screen.dataChanges);
	}
}
