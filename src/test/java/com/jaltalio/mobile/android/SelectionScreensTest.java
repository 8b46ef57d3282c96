package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MobileWorkerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectionScreensTest {

	private static Location location(DatabaseHelper dh) {
		Location loc = new Location(0, 7, 0, "GAR", "Gare du Nord", "", "Rue du Progrès", "76", "1030", "Bruxelles", "BE", "", "", 0, "", 0);
		dh.insertOrUpdateLocation(loc);
		return loc;
	}

	// an assignment of a new code, in the tree under the assignment whose ERP id is parentErpId
	private static void assignment(DatabaseHelper dh, int fcaId, String ref, String name, int locId, String erpId, int level, String parentErpId) {
		MfcFinancialCode code = new MfcFinancialCode(0, fcaId + 100, 1, ref, name, "");
		dh.insertOrUpdateMfcFinancialCode(code);
		dh.insertOrUpdateFcAssignment(new FcAssignment(0, fcaId, code.getId(), null, null, null, locId, 0, 0, 0, erpId, level, parentErpId, 0));
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void workCodeChosenInTheTreeIsReturned() {
		DatabaseHelper dh = Screens.freshDb();
		Location loc = location(dh);
		assignment(dh, 20, "P1", "Projet Gare", 0, "P1", 0, "");
		assignment(dh, 21, "P1.1", "Terrassement ", loc.getId(), "P1.1", 1, "P1");
		assignment(dh, 30, "P2", "Projet sans ERP", 0, "", 0, "");

		Activity activity = Robolectric.buildActivity(MfcFinancialCodeSelectionActivity.class, new Intent()).setup().get();
		ListView tree = (ListView) activity.findViewById(R.id.codeTree);
		assertEquals(1, tree.getAdapter().getCount());

		click(tree, 0); // the branch opens
		assertEquals(2, tree.getAdapter().getCount());
		assertTrue(tree.getAdapter().getView(1, null, tree).findViewById(R.id.txtLayout).getPaddingLeft() > 0);

		click(tree, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(21, result.getIntExtra("fcAssignmentId", 0));
		assertEquals(20, result.getIntExtra("groupFcAssignmentId", 0));
		assertEquals("TERRASSEMENT", result.getStringExtra("mfcFinancialCodeName"));
		assertEquals("Rue du Progrès 76 Bruxelles", result.getStringExtra("address"));
	}

	@Test
	public void subAssignmentsChosen() {
		DatabaseHelper dh = Screens.freshDb();
		assignment(dh, 20, "P1", "Projet Gare", 0, "P1", 0, "");
		assignment(dh, 21, "P1.1", "Terrassement", 0, "P1.1", 1, "P1");
		assignment(dh, 22, "P1.2", "Voirie", 0, "P1.2", 1, "P1");
		assignment(dh, 31, "P2.1", "Autre", 0, "P2.1", 1, "P2");

		Activity activity = Robolectric.buildActivity(FcaSelectionActivity.class,
				new Intent().putExtra("fcaList", "21").putExtra("parentFcaErpId", "P1")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listact);
		assertEquals(2, list.getAdapter().getCount());
		click(list, 1);
		activity.findViewById(R.id.confirm).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Arrays.asList(21, 22), shadowOf(activity).getResultIntent().getIntegerArrayListExtra("selected_fca"));
	}

	@Test
	public void activityTypeChosen() {
		DatabaseHelper dh = Screens.freshDb();
		int[][] services = { { 5, 3, 100 }, { 6, 3, 100 }, { 7, 3, 0 }, { 8, 1, 100 } }; // id, group type, worker service status
		for (int[] s : services) {
			dh.insertMfcService(new MfcService(s[0], 0, s[1], "Service " + s[0], 0, "", "", "", "N", "N", 0, "N", "N", s[0]));
			dh.insertMobileWorkerService(new MobileWorkerService(s[0], s[0], 101, s[2]));
		}

		Activity activity = Robolectric.buildActivity(ActivityTypeSelectionActivity.class,
				new Intent().putExtra("currentMfcServiceList", "5").putExtra("target", "passenger")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listact);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(6, ((MfcService) list.getAdapter().getItem(1)).getMfcServiceId());
		click(list, 1);
		activity.findViewById(R.id.confirm).performClick();

		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Arrays.asList(5, 6), result.getIntegerArrayListExtra("selected_activities"));
		assertEquals("passenger", result.getStringExtra("target"));
	}

	@Test
	public void tagAssignedToTheLocationIsStored() {
		DatabaseHelper dh = Screens.freshDb();
		dh.updateParamValue("mfCustomerId", "1");
		Screens.app().setSelectedLocation(location(dh));

		Activity activity = Robolectric.buildActivity(AffectTagActivity.class,
				new Intent().putExtra("tagStr", "04A1B2C3").putExtra("tagTypeId", 1)).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(7, dh.getTag("04A1B2C3", 1).getLocationId());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
