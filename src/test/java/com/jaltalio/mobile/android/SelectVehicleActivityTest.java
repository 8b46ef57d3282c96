package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.model.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SelectVehicleActivityTest {

	@Before
	public void setUp() {
		DatabaseHelper dh = Screens.freshDb();
		dh.insertOrUpdateMfcVehicle(new MfcVehicle(0, 901, "V01", "1-ABC-123", "Renault Kangoo", 1, "ERP-V01", 0));
		dh.insertOrUpdateMfcVehicle(new MfcVehicle(0, 902, "V02", "1-DEF-456", "Ford Transit", 2, "ERP-V02", 0));
		dh.insertOrUpdateTag(new Tag(0, 805, "04C10000000901", 1, 1, 0, 0, 0, 0, 901, 0));
	}

	private static Intent scanned(String uid) {
		byte[] id = new byte[uid.length() / 2];
		for (int i = 0; i < id.length; i++)
			id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
		android.nfc.Tag tag = ReflectionHelpers.callStaticMethod(android.nfc.Tag.class, "createMockTag",
				ClassParameter.from(byte[].class, id), ClassParameter.from(int[].class, new int[0]),
				ClassParameter.from(Bundle[].class, new Bundle[0]), ClassParameter.from(long.class, 0L));
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	@Test
	public void vehicleChosenInTheFilteredList() {
		Activity activity = Robolectric.buildActivity(SelectVehicleActivity.class, new Intent()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.vehList);
		assertEquals(2, list.getAdapter().getCount());

		((EditText) activity.findViewById(R.id.editTxt)).setText("def");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("V02 (1-DEF-456)", result.getStringExtra("selectedVehicleName"));
		assertEquals(902, result.getIntExtra("selectedVehicleId", 0));
	}

	@Test
	public void vehicleChosenByItsTag() {
		shadowOf(Screens.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(Screens.app());
		shadowOf(nfc).setEnabled(true);
		ActivityController<SelectVehicleActivity> controller = Robolectric.buildActivity(SelectVehicleActivity.class, new Intent()).setup();
		assertEquals(controller.get(), shadowOf(nfc).getEnabledActivity());
		controller.newIntent(scanned("04C10000000901"));

		Activity activity = controller.get();
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("V01 (1-ABC-123)", result.getStringExtra("selectedVehicleName"));
		assertEquals(901, result.getIntExtra("selectedVehicleId", 0));
	}

	@Test
	public void tagOfNoVehicleLeavesTheChoiceOpen() {
		ActivityController<SelectVehicleActivity> controller = Robolectric.buildActivity(SelectVehicleActivity.class, new Intent()).setup();
		controller.newIntent(scanned("04A1B2C3D40001"));

		assertFalse(controller.get().isFinishing());
		assertEquals("No vehicle found for tag 04A1B2C3D40001", ShadowToast.getTextOfLatestToast());
	}
}
