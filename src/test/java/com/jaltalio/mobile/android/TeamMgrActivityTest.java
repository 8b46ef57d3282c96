package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AppFeatures;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.Tag;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.stubs.server.MFrameServer;
import com.jaltalio.mobile.android.timesheet.TimeSheetHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamMgrActivityTest {

	private DatabaseHelper dh;
	private MframeApplication app;
	private ActivityController<TeamMgrActivity> controller;
	private TeamMgrActivity home;

	@Before
	public void setUp() {
		dh = Screens.team();
		app = Screens.app();
	}

	private void showHome() {
		controller = Robolectric.buildActivity(TeamMgrActivity.class, new Intent()).setup();
		home = controller.get();
	}

	/** The names of the team list's rows, as its adapter shows them. */
	private List<String> team() {
		ListView list = (ListView) home.findViewById(R.id.passengerList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.passenger_name)).getText().toString());
		return names;
	}

	private TeamMember member(int workerId, String firstName, String lastName, int statusId) {
		TeamMember member = new TeamMember("", "T00" + (workerId - 100));
		member.setMfcMobileWorkerId(workerId);
		member.setFirstName(firstName);
		member.setLastName(lastName);
		member.setStatus(app.getStatus(statusId));
		app.addPassenger(member, true);
		return member;
	}

	private void scan(String uid) {
		byte[] id = new byte[uid.length() / 2];
		for (int i = 0; i < id.length; i++)
			id[i] = (byte) Integer.parseInt(uid.substring(2 * i, 2 * i + 2), 16);
		android.nfc.Tag tag = ReflectionHelpers.callStaticMethod(android.nfc.Tag.class, "createMockTag", ClassParameter.from(byte[].class, id),
				ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]),
				ClassParameter.from(long.class, 0L));
		controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void driverAloneThenWithTheTeam() {
		showHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.driverWidgetView).getVisibility());
		assertEquals("Jean Dupont", ((TextView) home.findViewById(R.id.driverWInfo)).getText().toString());
		assertEquals("En équipe", ((TextView) home.findViewById(R.id.driverWTxtStatus)).getText().toString());

		member(102, "Marie", "Leroy", 11);
		app.broadcastPassengerUpdate();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.GONE, home.findViewById(R.id.driverWidgetView).getVisibility());
		assertEquals("Jean Dupont", ((TextView) home.findViewById(R.id.driverInfo)).getText().toString());
		assertEquals("[Marie Leroy]", team().toString());

		// the main menu: the home screen's entry selected, the work orders' entry opens their list
		assertTrue(home.findViewById(R.id.mainMenu).findViewWithTag(0).isSelected());
		home.findViewById(R.id.mainMenu).findViewWithTag(5).performClick();
		assertEquals(WorkOrderListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void memberAddedByName() {
		showHome();
		home.findViewById(R.id.layAddPerson).performClick();
		home.myAutoComplete.setText("Leroy");
		// the worker chosen in the list proposed
		assertEquals(1, home.myAutoComplete.getAdapter().getCount());
		Screens.pickFirstProposed(home.myAutoComplete);

		assertEquals("[Marie Leroy]", team().toString());
		TeamMember stored = dh.getPassengers().get(0);
		assertEquals(102, stored.getMfcMobileWorkerId());
		assertEquals(11, stored.getStatusId());
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void memberAddedByTagAndAskedForTheirStatus() {
		dh.insertOrUpdateTag(new Tag(0, 802, "04A1B2C3D40002", 1, 1, 0, 102, 0, 0, 0, 0));
		showHome();

		scan("04A1B2C3D40002");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[Marie Leroy]", team().toString());
		assertEquals("04A1B2C3D40002", dh.getPassengers().get(0).getKeys());
		Intent status = shadowOf(home).getNextStartedActivity();
		assertEquals(PersonStatusActivity.class.getName(), status.getComponent().getClassName());
		assertEquals(102, ((TeamMember) status.getSerializableExtra("person")).getMfcMobileWorkerId());
		assertEquals("definedStatus", status.getStringExtra("mode"));
	}

	@Test
	public void membersWorkCodeChosenOnTheSelectionScreenIsTheirs() {
		dh.insertAppFeatures(new AppFeatures(1, 1, "select_fincode_existing_only", "Y"));
		member(102, "Marie", "Leroy", 12);
		member(103, "Luc", "Martin", 12);
		showHome();
		ListView list = (ListView) home.findViewById(R.id.passengerList);

		list.getAdapter().getView(1, null, list).findViewById(R.id.workCodePanel).performClick();
		Intent selection = shadowOf(home).getNextStartedActivity();
		assertEquals(MfcFinancialCodeSelectionActivity.class.getName(), selection.getComponent().getClassName());
		// the selection screen answers with the intent it was started with
		shadowOf(home).receiveResult(selection, Activity.RESULT_OK, new Intent(selection).putExtra("mfcFinancialCodeName", "DEPANNAGE").putExtra("fcAssignmentId", 702));

		TeamMember luc = dh.getPassengers().get(1);
		assertEquals("DEPANNAGE", luc.getWorkCode());
		assertEquals(702, luc.getFcAssignmentId());
		assertEquals(0, dh.getPassengers().get(0).getFcAssignmentId());
		assertEquals("DEPANNAGE", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.workCode)).getText().toString());

		// their row: to work on their own code and assignment, on their event and timesheet line
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		MwEvent work = dh.getMwEvents().get(dh.getMwEvents().size() - 1);
		assertEquals(23, work.getMwEventTypeId());
		assertEquals(103, work.getMfcMobileWorkerId());
		assertEquals("DEPANNAGE", work.getMfcFinancialCodeName());
		assertEquals(702, work.getFcAssignmentId());
		assertEquals(702, dh.getMwTimeSheetLine(" where MFC_MOBILE_WORKER_ID=103").getFcAssignmentId());
	}

	/** The team's code ENTRETIEN on assignment 701, Luc available on his own DEPANNAGE (702). */
	private TeamMember lucOnHisOwnCode() {
		MfcFinancialCode entretien = new MfcFinancialCode(0, 601, 1, "FC-001", "ENTRETIEN", "");
		dh.insertOrUpdateMfcFinancialCode(entretien);
		dh.insertOrUpdateFcAssignment(new FcAssignment(0, 701, entretien.getId(), "N", null, null, 0, 0, 0, 0, "ERP-701", 1, "", 150));
		app.setDefaultFcAssignmentId(701);
		TeamMember luc = member(103, "Luc", "Martin", 12);
		luc.setWorkCode("DEPANNAGE");
		luc.setFcAssignmentId(702);
		dh.insertOrUpdatePassenger(luc);
		showHome();
		return luc;
	}

	@Test
	public void aMembersCodeChangedInTheConflictDialogTakesTheTeamsAssignment() {
		lucOnHisOwnCode();
		ListView list = (ListView) home.findViewById(R.id.passengerList);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// his code differs from the team's: the team's is chosen
		AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) conflict.findViewById(R.id.fincodeval)).setText("ENTRETIEN");
		press(conflict, AlertDialog.BUTTON_POSITIVE);

		MwEvent work = dh.getMwEvents().get(dh.getMwEvents().size() - 1);
		assertEquals("ENTRETIEN", work.getMfcFinancialCodeName());
		assertEquals(701, work.getFcAssignmentId());
		assertEquals(701, dh.getMwTimeSheetLine(" where MFC_MOBILE_WORKER_ID=103").getFcAssignmentId());
	}

	@Test
	public void theDriversStatusAppliedToTheTeamGivesTheMembersTheCodeWithItsAssignment() {
		lucOnHisOwnCode();

		home.findViewById(R.id.imageStatus).performClick();
		Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		AlertDialog statuses = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) ((ViewGroup) shadowOf(statuses).getView()).getChildAt(0);
		list.setItemChecked(0, true); // at work
		((CheckBox) ((ViewGroup) shadowOf(statuses).getView()).getChildAt(2)).setChecked(true);
		press(statuses, AlertDialog.BUTTON_POSITIVE);

		TeamMember luc = dh.getPassengers().get(0);
		assertEquals("ENTRETIEN", luc.getWorkCode());
		assertEquals(701, luc.getFcAssignmentId());
	}

	@Test
	public void memberRemovedAfterConfirmation() {
		member(102, "Marie", "Leroy", 12);
		TeamMember luc = member(103, "Luc", "Martin", 13);
		TimeSheetHelper.handleTimeSheetStartActivity(app, luc.getStatus(), null, luc, "ENTRETIEN", 0);
		showHome();
		ListView list = (ListView) home.findViewById(R.id.passengerList);

		list.getAdapter().getView(0, null, list).findViewById(R.id.imageDelMember).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Retirer Marie Leroy de l'équipe ?", shadowOf(confirm).getMessage().toString());
		press(confirm, DialogInterface.BUTTON_POSITIVE);

		assertEquals("[Luc Martin]", team().toString());
		assertEquals(1, dh.getPassengers().size());
		assertEquals(103, dh.getPassengers().get(0).getMfcMobileWorkerId());
		// she was available: the server learns that she stopped
		MwEvent stop = dh.getMwEvents().get(0);
		assertEquals(22, stop.getMwEventTypeId());
		assertEquals(102, stop.getMfcMobileWorkerId());
		assertEquals(2, stop.getPreviousMwStatusId());

		// he was at work: his stop event, and his timesheet line closed
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageDelMember).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(24, dh.getMwEvents().get(1).getMwEventTypeId());
		assertTrue(dh.getMwTimeSheetLine(" where MFC_MOBILE_WORKER_ID=103").getStopTime() > 0);
	}

	@Test
	public void teamWorkCodeChangedInTheDialog() {
		dh.insertOrUpdateMfcFinancialCode(new MfcFinancialCode(0, 601, 1, "FC-001", "ENTRETIEN", ""));
		member(102, "Marie", "Leroy", 11);
		showHome();

		home.findViewById(R.id.workCodeTxtPanel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.fincodeval)).setText("entretien");
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		assertEquals("ENTRETIEN", ((TextView) home.findViewById(R.id.workCodeInfo)).getText().toString());
		assertEquals("ENTRETIEN", app.getDefaultWorkCode().getName());
		assertEquals(String.valueOf(app.getDefaultWorkCode().getId()), dh.getParamValue("defaultMfcFinancialCodeId"));
		// a team's code: the driver's status is not changed
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void driverWorkCodeChosenOnTheSelectionScreenStartsWork() {
		dh.insertAppFeatures(new AppFeatures(1, 1, "select_fincode_existing_only", "Y"));
		dh.insertOrUpdateMfcFinancialCode(new MfcFinancialCode(0, 602, 1, "FC-002", "DEPANNAGE", ""));
		member(102, "Marie", "Leroy", 11);
		showHome();

		home.findViewById(R.id.myWorkCodePanel).performClick();
		Intent selection = shadowOf(home).getNextStartedActivity();
		assertEquals(MfcFinancialCodeSelectionActivity.class.getName(), selection.getComponent().getClassName());
		shadowOf(home).receiveResult(selection, Activity.RESULT_OK, new Intent().putExtra("mfcFinancialCodeName", "DEPANNAGE").putExtra("fcAssignmentId", 0));

		Intent status = shadowOf(home).getNextStartedActivity();
		assertEquals(PersonStatusActivity.class.getName(), status.getComponent().getClassName());
		assertEquals("DEPANNAGE", status.getStringExtra("workCode"));
		assertEquals(13, ((com.jaltalio.mobile.android.model.Status) status.getSerializableExtra("selectedStatus")).getStatusId());
		assertEquals("DEPANNAGE", dh.getParamValue("driverWorkCode"));
	}

	@Test
	public void unknownBadgeIdentifiedByTheServerJoinsTheTeam() throws Exception {
		MFrameServer server = Screens.server(dh);
		try {
			dh.updateParamValue("imei", "356938035643809");
			showHome();

			// a badge the device does not know yet: shown as an unidentified badge while the server is asked
			scan("04A1B2C3D40003");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(AffectTagActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			Screens.idleUntil(() -> !app.getTeamMembers().get(0).isIdentifying());
			assertEquals("[Luc Martin]", team().toString());
			assertEquals(103, dh.getPassengers().get(0).getMfcMobileWorkerId());

			// a badge the server does not know either: the unidentified badge goes
			scan("04FFFFFFFFFF01");
			Screens.idleUntil(() -> app.getTeamMembers().size() == 1);
			assertEquals(1, dh.getPassengers().size());
		} finally {
			server.stop();
		}
	}
}
