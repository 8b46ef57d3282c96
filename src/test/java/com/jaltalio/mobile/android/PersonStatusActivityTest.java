package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.application.StatusManager;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AppFeatures;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.WoMobileWorker;
import com.jaltalio.mobile.android.model.WorkOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PersonStatusActivityTest {

	private DatabaseHelper dh;
	private MframeApplication app;
	private Activity home;

	/** Available (12), at work (13, its start form 101 where asked) and break (14, asks a comment), driver 101 available. */
	private void statuses(String currentStatus, int workStartFormTypeId) {
		dh = Screens.freshDb();
		app = Screens.app();
		dh.insertStatus(new Status(12, "DISPO", "Disponible", 0, "status_available", "", "2"));
		dh.insertStatus(new Status(13, "TRAVAIL", "Au travail", 0, "status_work", "", "3"));
		dh.insertStatus(new Status(14, "PAUSE", "Pause", 0, "status_pause", "", "4"));
		dh.insertMwStatus(new MwStatus(2, 1, 12, 1, 12, true, false, 21, 22, false, 0, 0, 0, 0, 0, 0));
		dh.insertMwStatus(new MwStatus(3, 1, 13, 1, 13, true, false, 23, 24, false, workStartFormTypeId, 0, 0, 0, 0, 0));
		dh.insertMwStatus(new MwStatus(4, 1, 14, 1, 14, true, true, 25, 26, false, 0, 0, 0, 0, 0, 0));
		dh.updateParamValue("driverId", "101");
		dh.updateParamValue("driverLastName", "Dupont");
		dh.updateParamValue("currentStatus", currentStatus);
		app.updateStatusList();
		home = Robolectric.buildActivity(MframeBaseActivityTest.Screen.class, new Intent()).setup().get();
	}

	/** Presses a button of the dialog shown last: the click is handed on through the main looper. */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The status screen opened for the driver as the team screen does it. */
	private Activity changeStatus(Status status) {
		StatusManager.updatePersonStatus(home, app.getDriver(), "", status);
		return Robolectric.buildActivity(PersonStatusActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void chosenStatusWithCommentRecordsStopAndStartEventsAndUpdatesTheHeader() {
		statuses("12", 0);
		changeStatus(null);

		// the statuses but the current one, break first; it asks a comment
		press(DialogInterface.BUTTON_POSITIVE);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Livraison en retard");
		press(DialogInterface.BUTTON_POSITIVE);

		ArrayList<MwEvent> events = dh.getMwEvents();
		assertEquals(2, events.size());
		assertEquals(22, events.get(0).getMwEventTypeId());
		assertEquals(25, events.get(1).getMwEventTypeId());
		assertEquals(4, events.get(1).getLastMwStatusId());
		assertEquals(2, events.get(1).getPreviousMwStatusId());
		assertEquals("Livraison en retard", events.get(1).getMwStatusComment());
		assertEquals(101, events.get(1).getMfcMobileWorkerId());
		assertEquals("14", dh.getParamValue("currentStatus"));
		assertEquals("Pause", ((TextView) home.findViewById(R.id.headerStatus)).getText().toString());
	}

	@Test
	public void statusWithStartFormOpensTheFormOfTheWorkCodesWorkOrder() {
		statuses("12", 101);
		dh.insertMfcService(new MfcService(11001, 0, 1, "Entretien chaudière", 0, "ENTRETIEN", "Entretien annuel", "", "N", "N", 1, "N", "N", 1));
		dh.insertFormType(new FormType(101, 11001, 0, "Rapport d'intervention", "", 0, "", "", 1, "N"));
		app.setDefaultWorkCode(new MfcFinancialCode(1, 601, 1, "FC-001", "FC-001", ""));
		WorkOrder wo = new WorkOrder(0, 1001, 11001, new Date(), null, "", "", 0, 0, 0, 2, "FC-001", "", 0, null, 0f, 0, 0, "", 0, 0, "", "");
		dh.insertWorkOrder(wo);

		Activity screen = changeStatus(app.getStatus(13));

		ArrayList<MwEvent> events = dh.getMwEvents();
		assertEquals(23, events.get(1).getMwEventTypeId());
		assertEquals("FC-001", events.get(1).getMfcFinancialCodeName());
		ArrayList<Form> forms = dh.getForms(wo.getId());
		assertEquals(1, forms.size());
		assertEquals(101, forms.get(0).getFormTypeId());
		assertEquals(forms.get(0).getId(), app.getCurrentForm().getId());
		assertEquals(wo.getId(), app.getCurrentWorkOrder().getId());
		assertEquals(WorkOrderFormTabFragmentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingWorkPausesTheOngoingWorkOrdersWhenStartIsBlocked() {
		statuses("13", 0);
		dh.insertAppFeatures(new AppFeatures(1, 1, "wo_start_blocked_when_ongoing_tasks", "Y"));
		WorkOrder started = new WorkOrder(0, 1001, 11001, new Date(), null, "", "", 0, 0, 0, 3, "WO-1001", "", 0, null, 0f, 0, 0, "", 0, 0, "", "");
		WorkOrder assigned = new WorkOrder(0, 1002, 11001, new Date(), null, "", "", 0, 0, 0, 2, "WO-1002", "", 0, null, 0f, 0, 0, "", 0, 0, "", "");
		WorkOrder done = new WorkOrder(0, 1003, 11001, new Date(), null, "", "", 0, 0, 0, 2, "WO-1003", "", 0, null, 0f, 0, 0, "", 0, 0, "", "");
		dh.insertWorkOrder(started);
		dh.insertWorkOrder(assigned);
		dh.insertWorkOrder(done);
		WoMobileWorker ongoing = new WoMobileWorker(0, 5002, 1002, 101, "", 23, "", null, null, 0);
		dh.insertWoMobileWorker(ongoing);
		dh.insertWoMobileWorker(new WoMobileWorker(0, 5003, 1003, 101, "", 24, "", null, null, 0));

		changeStatus(app.getStatus(12));

		assertEquals(25, dh.getWorkOrderById(started.getId()).getStatusId());
		assertEquals(25, dh.getWoMobileWorkerById(ongoing.getId()).getStatusId());
		assertEquals(24, dh.getWoMobileWorker(" where WO_MOBILE_WORKER_ID=5003").getStatusId());
		int holds = 0;
		for (MwEvent evt : dh.getMwEvents())
			if (evt.getMwEventTypeId() == MframeApplication.ACTION_HOLD_WO)
				holds++;
		assertEquals(2, holds);
		assertTrue(dh.getParamValue("currentStatus").equals("12"));
	}
}
