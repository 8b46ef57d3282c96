package com.jaltalio.mobile.android;

import static com.jaltalio.mobile.android.TimesheetData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.mobile.android.connectivity.MFrameConnectService;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.MwTimeSheetLineService;
import com.jaltalio.mobile.android.stubs.server.MFrameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TimesheetActivityTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void dayShowsItsLinesAndTheirHoursAndALinesServicesAreEditedSavedAndKeptAtTheNextStart() {
		worker(5, "Marc", "Leroy");
		dh.insertMfcService(new MfcService(20, 0, 3, "Pose", 0, "", "", "", "N", "N", 0, "N", "N", 1));
		dh.insertMfcService(new MfcService(21, 0, 3, "Dépose", 0, "", "", "", "N", "N", 0, "N", "N", 2));
		Calendar today = Calendar.getInstance();
		MwTimeSheetLine line = line(5, today, "C70", "8");
		line(5, plus(today, -1), "C71", "4");
		dh.insertOrUpdateMwTimeSheetLineService(new MwTimeSheetLineService(0, 0, line.getId(), 20, "8"));

		TimesheetActivity activity = Robolectric.buildActivity(TimesheetActivity.class).setup().get();

		View entry = ((ViewGroup) activity.findViewById(R.id.mainMenu)).findViewWithTag(1);
		assertEquals(1, entry.getTag());
		assertTrue(entry.isSelected());
		ListView lines = (ListView) activity.findViewById(R.id.timeSheetLineList);
		assertEquals(1, lines.getAdapter().getCount());
		View row = lines.getAdapter().getView(0, null, lines);
		assertEquals("Marc Leroy", text(row, R.id.passenger_name));
		assertEquals("N5", text(row, R.id.passenger_info));
		assertEquals("C70", text(row, R.id.workCode));
		assertEquals("8", text(row, R.id.hours));
		assertEquals("Pose (8)", text(row, R.id.mfcServices));

		// edit the line: its services are chosen again (one added), then their hours are given
		row.performLongClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		edit.findViewById(R.id.imageEditMfcServiceList).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActivityTypeSelectionActivity.class.getName(), chooser.intent.getComponent().getClassName());
		assertEquals("20", chooser.intent.getStringExtra("currentMfcServiceList"));
		Intent chosen = new Intent().putIntegerArrayListExtra("selected_activities", new ArrayList<Integer>(Arrays.asList(20, 21)));
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, chosen);
		shadowOf(Looper.getMainLooper()).idle();
		ListView services = (ListView) edit.findViewById(R.id.listact);
		assertEquals(2, services.getChildCount());
		((EditText) services.getChildAt(0).findViewById(R.id.hrrep)).setText("5");
		((EditText) services.getChildAt(1).findViewById(R.id.hrrep)).setText("3");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<MwTimeSheetLineService> saved = dh.getMwTimeSheetLineServices(" where MW_TIME_SHEET_LINE_ID=" + line.getId() + " order by MFC_SERVICE_ID");
		assertEquals(2, saved.size());
		assertEquals("5", saved.get(0).getHrRep());
		assertEquals(21, saved.get(1).getMfcServiceId());
		assertEquals("3", saved.get(1).getHrRep());
		assertEquals("Pose (5), Dépose (3)", text(lines.getAdapter().getView(0, null, lines), R.id.mfcServices));

		// the app started again keeps them
		app.initMframeData();
		lines = (ListView) Robolectric.buildActivity(TimesheetActivity.class).setup().get().findViewById(R.id.timeSheetLineList);
		assertEquals("Pose (5), Dépose (3)", text(lines.getAdapter().getView(0, null, lines), R.id.mfcServices));
	}

	@Test
	public void theHoursOfALineWithoutServicesAreSplitOverTheServicesChosenToTheirWholeTotal() {
		worker(5, "Marc", "Leroy");
		for (int id = 20; id <= 22; id++)
			dh.insertMfcService(new MfcService(id, 0, 3, "S" + id, 0, "", "", "", "N", "N", 0, "N", "N", id));
		line(5, Calendar.getInstance(), "C70", "10");
		TimesheetActivity activity = Robolectric.buildActivity(TimesheetActivity.class).setup().get();
		ListView lines = (ListView) activity.findViewById(R.id.timeSheetLineList);
		lines.getAdapter().getView(0, null, lines).performLongClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		edit.findViewById(R.id.imageEditMfcServiceList).performClick();
		Intent chosen = new Intent().putIntegerArrayListExtra("selected_activities", new ArrayList<Integer>(Arrays.asList(20, 21, 22)));
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
		shadowOf(Looper.getMainLooper()).idle();
		ListView services = (ListView) edit.findViewById(R.id.listact);
		assertEquals("3.4", ((EditText) services.getChildAt(2).findViewById(R.id.hrrep)).getText().toString());
	}

	@Test
	public void hoursTypedForAServiceAreSavedForItAfterTheServiceListIsScrolled() {
		worker(5, "Marc", "Leroy");
		MwTimeSheetLine line = line(5, Calendar.getInstance(), "C70", "8");
		for (int id = 20; id < 60; id++) {
			dh.insertMfcService(new MfcService(id, 0, 3, "S" + id, 0, "", "", "", "N", "N", 0, "N", "N", id));
			dh.insertOrUpdateMwTimeSheetLineService(new MwTimeSheetLineService(0, 0, line.getId(), id, "0.2"));
		}
		TimesheetActivity activity = Robolectric.buildActivity(TimesheetActivity.class).setup().get();
		ListView lines = (ListView) activity.findViewById(R.id.timeSheetLineList);
		lines.getAdapter().getView(0, null, lines).performLongClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle();
		ListView services = (ListView) edit.findViewById(R.id.listact);
		((EditText) services.getChildAt(0).findViewById(R.id.hrrep)).setText("0.5");
		services.setSelection(39);
		shadowOf(Looper.getMainLooper()).idle();
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<MwTimeSheetLineService> saved = dh.getMwTimeSheetLineServices(" where MW_TIME_SHEET_LINE_ID=" + line.getId() + " order by MFC_SERVICE_ID");
		assertEquals("0.5", saved.get(0).getHrRep());
		assertEquals("0.2", saved.get(39).getHrRep());
	}

	@Test
	public void aLockedDayIsNoLongerEditedAndItsLinesReachTheServerAtTheNextSync() throws Exception {
		worker(5, "Marc", "Leroy");
		MwTimeSheetLine line = line(5, Calendar.getInstance(), "C70", "8");
		TimesheetActivity activity = Robolectric.buildActivity(TimesheetActivity.class).setup().get();

		activity.findViewById(R.id.imageValidate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// the day, opened again, is locked
		activity = Robolectric.buildActivity(TimesheetActivity.class).setup().get();
		ListView lines = (ListView) activity.findViewById(R.id.timeSheetLineList);
		assertEquals(View.GONE, activity.findViewById(R.id.imageAddLine).getVisibility());
		assertFalse(lines.getAdapter().getView(0, null, lines).isLongClickable());
		assertTrue(dh.getMwTimeSheetLine(" where _id=" + line.getId()).isLocked());
		// its hours in the calendar
		app.setCurrentTsMfcFinancialCode(new MfcFinancialCode(0, 70, 1, "C70", "C70", ""));
		ListView week = (ListView) Robolectric.buildActivity(TimesheetCalendarActivity.class).setup().get().findViewById(R.id.weekList);
		assertEquals("8", text(week.getAdapter().getView(0, null, week), DAY_CELLS[weekDay(0)]));

		MFrameServer server = Screens.server(dh);
		try {
			sync();
			List<HashMap<String, Object>> rows = server.rows("MW_TIME_SHEET_LINE");
			HashMap<String, Object> sent = rows.get(rows.size() - 1);
			assertEquals(5, sent.get("MFC_MOBILE_WORKER_ID"));
			assertEquals("8", sent.get("HRD"));
			assertEquals(MwTimeSheetLine.VALIDATION_STATUS_PREVAL, sent.get("VALIDATION_STATUS_ID"));
			assertEquals(sent.get("MW_TIME_SHEET_LINE_ID"), dh.getMwTimeSheetLine(" where _id=" + line.getId()).getMwTimeSheetLineId());
			// the server's answer keeps the day locked
			activity = Robolectric.buildActivity(TimesheetActivity.class).setup().get();
			assertEquals(View.GONE, activity.findViewById(R.id.imageAddLine).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aWeekPrevalidatedInTheWorkersTimesheetLeavesTheDayOpenAndItsLinesReachTheServerOnceWhenTheDayIsLocked() throws Exception {
		worker(5, "Marc", "Leroy");
		dh.updateParamValue("driverId", "5");
		app.setDriver();
		MwTimeSheetLine line = line(5, Calendar.getInstance(), "C70", "8");
		TimesheetWorkerActivity week = Robolectric.buildActivity(TimesheetWorkerActivity.class).setup().get();
		week.findViewById(R.id.prevalidate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MwTimeSheetLine.VALIDATION_STATUS_PREVAL, dh.getMwTimeSheetLine(" where _id=" + line.getId()).getValidationStatusId());

		TimesheetActivity activity = Robolectric.buildActivity(TimesheetActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageAddLine).getVisibility());

		MFrameServer server = Screens.server(dh);
		try {
			sync();
			activity.findViewById(R.id.imageValidate).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			sync();
			int sent = 0;
			for (HashMap<String, Object> row : server.rows("MW_TIME_SHEET_LINE"))
				if (row.get("MFC_MOBILE_WORKER_ID").equals(5)) sent++;
			assertEquals(1, sent);
			activity = Robolectric.buildActivity(TimesheetActivity.class).setup().get();
			assertEquals(View.GONE, activity.findViewById(R.id.imageAddLine).getVisibility());
		} finally {
			server.stop();
		}
	}

	private static void sync() throws Exception {
		final Service sync = Robolectric.buildService(MFrameConnectService.class, new Intent()).create().startCommand(0, 1).get();
		Screens.idleUntil(() -> shadowOf(sync).isStoppedBySelf());
	}

	@Test
	public void aPastedCopyOfAValidatedLineStartsWithoutAStatusAndUnlocked() {
		worker(5, "Marc", "Leroy");
		MwTimeSheetLine validated = line(5, plus(Calendar.getInstance(), -1), "C70", "8");
		validated.setValidationStatusId(MwTimeSheetLine.VALIDATION_STATUS_VALIDATED);
		validated.setLocked(true);
		dh.insertOrUpdateMwTimeSheetLine(validated);
		app.prevDay();
		TimesheetActivity activity = Robolectric.buildActivity(TimesheetActivity.class).setup().get();
		activity.findViewById(R.id.imageCopy).performClick();
		app.nextDay();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.imagePaste).performClick();

		MwTimeSheetLine pasted = dh.getMwTimeSheetLine(" where _id!=" + validated.getId());
		assertEquals(0, pasted.getValidationStatusId());
		assertFalse(pasted.isLocked());
	}

	/** "+": the new line's dialog, its worker picked in the worker field's list (none if null), its hours and code typed, added. */
	private static void addLine(TimesheetActivity activity, String worker, String code, String hours) {
		activity.findViewById(R.id.imageAddLine).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup fields = (ViewGroup) add.findViewById(R.id.activity).getParent(); // worker, hours and code fields
		if (worker != null) {
			AutoCompleteTextView workerField = (AutoCompleteTextView) fields.getChildAt(1);
			workerField.setText(worker);
			Screens.pickFirstProposed(workerField);
		}
		((EditText) fields.getChildAt(3)).setText(hours);
		((EditText) fields.getChildAt(5)).setText(code);
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewLineWithTheWorkerFieldLeftEmptyIsRefusedAfterALineWasAddedAndOneWithAWorkerPickedIsTheirs() {
		worker(5, "Marc", "Leroy");
		worker(6, "Anne", "Dubois");
		TimesheetActivity activity = Robolectric.buildActivity(TimesheetActivity.class).setup().get();
		addLine(activity, "Marc", "C70", "8");

		addLine(activity, null, "C71", "2");
		assertEquals("Veuillez choisir un travailleur.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dh.getMwTimeSheetLines("").size());

		addLine(activity, "Anne", "C71", "2");
		MwTimeSheetLine anne = dh.getMwTimeSheetLine(" where HRD='2'");
		assertEquals(6, anne.getMfcMobileWorkerId());
		assertEquals("C71", anne.getMfcFinancialCodeName());
	}
}
