package com.jaltalio.mobile.android;

import static com.jaltalio.mobile.android.TimesheetData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltalio.mobile.android.model.AppFeatures;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.model.MwDay;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.view.VehicleAutoCompleteView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TimesheetWorkerActivityTest {

	private TimesheetWorkerActivity activity;

	@Before
	public void setUp() throws Exception {
		reset();
		worker(5, "Marc", "Leroy");
		dh.updateParamValue("driverId", "5");
		app.setDriver();
	}

	/** The worker's timesheet, and the line dialog of monday opened (a new line). */
	private AlertDialog newMondayLine() {
		activity = Robolectric.buildActivity(TimesheetWorkerActivity.class).setup().get();
		RecyclerView week = (RecyclerView) activity.findViewById(R.id.weekList);
		week.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tsContainer).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void chooseWorkCode(AlertDialog line, String code) {
		line.findViewById(R.id.fincodeval).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MfcFinancialCodeSelectionActivity.class.getName(), chooser.intent.getComponent().getClassName());
		Intent chosen = new Intent().putExtra("fcAssignmentId", 0).putExtra("mfcFinancialCodeName", code).putExtra("address", "Rue Haute 3");
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, chosen);
	}

	@Test
	public void aLineIsAddedWithAWorkCodeAndAVehicle() {
		dh.insertAppFeatures(new AppFeatures(1, 1, "timesheet_editline_vehicle", "Y"));
		dh.insertOrUpdateMfcVehicle(new MfcVehicle(0, 40, "V12", "1-ABC-123", "Camionnette", 0, "", 0));

		AlertDialog line = newMondayLine();
		assertEquals("Marc Leroy", ((TextView) activity.findViewById(R.id.workerName)).getText().toString());
		chooseWorkCode(line, "C70");
		line.findViewById(R.id.vehicle).performClick();
		AlertDialog vehicles = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		VehicleAutoCompleteView vehicleInput = (VehicleAutoCompleteView) vehicles.findViewById(R.id.vehicleval);
		Screens.pickFirstProposed(vehicleInput);
		assertEquals("V12 (1-ABC-123)", ((EditText) line.findViewById(R.id.vehicle)).getText().toString());
		line.findViewById(R.id.update).performClick();

		ArrayList<MwTimeSheetLine> lines = dh.getMwTimeSheetLines(" where MFC_MOBILE_WORKER_ID=5");
		assertEquals(1, lines.size());
		assertEquals("C70", lines.get(0).getMfcFinancialCodeName());
		assertEquals("Rue Haute 3", lines.get(0).getAddress());
		assertEquals("8", lines.get(0).getHrd());
		assertEquals(0, lines.get(0).getMwTimeSheetId());
		String monday = new SimpleDateFormat("dd/MM/yyyy").format(monday().getTime());
		MwDay day = dh.getMwDay("where MFC_MOBILE_WORKER_ID=5 and DATE_DAY='" + monday + "'");
		assertEquals(40, day.getMfcVehicleId());
		assertEquals("V12 (1-ABC-123)", day.getVehicleRef());
		assertEquals("8", ((TextView) activity.findViewById(R.id.totalField)).getText().toString());
	}

	@Test
	public void aLineWithoutWorkCodeOrHoursIsRefused() {
		AlertDialog line = newMondayLine();
		line.findViewById(R.id.update).performClick();
		assertEquals(activity.getString(R.string.mf_ts_alert_error_nofincode),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		chooseWorkCode(line, "C70");
		((EditText) line.findViewById(R.id.hours)).setText("");
		line.findViewById(R.id.update).performClick();
		assertEquals(activity.getString(R.string.mf_ts_alert_error_nohr),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(line.isShowing());
		assertEquals(0, dh.getMwTimeSheetLines(" where MFC_MOBILE_WORKER_ID=5").size());
	}
}
