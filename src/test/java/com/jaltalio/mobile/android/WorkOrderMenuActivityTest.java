package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AppFeatures;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.WoMobileWorker;
import com.jaltalio.mobile.android.model.WorkOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** A work order's overview and its menu: start, hold, refuse. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderMenuActivityTest {

	private DatabaseHelper dh;
	private MframeApplication app;

	@Before
	public void setUp() {
		dh = Screens.team();
		app = Screens.app();
		dh.insertMfcService(new MfcService(11002, 0, 1, "Dépannage", 0, "DEPANNAGE", "Intervention de dépannage", "", "N", "N", 1, "N", "N", 2));
	}

	/** A work order of today, planned (2), with the driver's line (planned too) when asked. */
	private WorkOrder workOrder(int workOrderId, boolean withWorkerLine) {
		WorkOrder wo = new WorkOrder(0, workOrderId, 11002, new Date(), null, "Le four ne chauffe plus", "Dépannage four", 0, 0, 0, 2,
				"WO-" + workOrderId, "", 0, null, 0f, 0, 0, "", 0, 0, "", "");
		dh.insertWorkOrder(wo);
		if (withWorkerLine)
			dh.insertWoMobileWorker(new WoMobileWorker(0, workOrderId + 50, workOrderId, 101, "1", 2, "", new Date(), null, 0));
		return dh.getWorkOrdersByDateFilter(" where work_order._id=" + wo.getId(), "").get(0);
	}

	/** Clicks the action row showing the text. */
	private static void action(Activity screen, String text) {
		find(screen.findViewById(R.id.overviewLayout1), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return (View) view.getParent();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private WorkOrderMenuActivity menu(WorkOrder wo) {
		app.setCurrentWorkOrder(wo);
		return Robolectric.buildActivity(WorkOrderMenuActivity.class, new Intent()).setup().get();
	}

	private MwEvent lastEvent() {
		return dh.getMwEvents().get(dh.getMwEvents().size() - 1);
	}

	@Test
	public void startedFromTheListThroughTheOverview() {
		WorkOrder planned = workOrder(1002, false);
		WorkOrderListActivity list = Robolectric.buildActivity(WorkOrderListActivity.class, new Intent()).setup().get();
		ListView items = (ListView) ((LinearLayout) list.findViewById(R.id.taskListLayout)).getChildAt(0);
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

		Activity overview = Robolectric.buildActivity(WorkOrderOverviewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertNotNull(find(overview.findViewById(R.id.overviewLayout1), "Référence : WO-1002"));
		action(overview, "Actions");
		Intent menuIntent = shadowOf(overview).getNextStartedActivity();
		assertEquals(WorkOrderMenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		WorkOrderMenuActivity menu = Robolectric.buildActivity(WorkOrderMenuActivity.class, menuIntent).setup().get();
		action(menu, "Démarrer");

		WorkOrder started = dh.getWorkOrderById(planned.getId());
		assertEquals(3, started.getStatusId());
		assertNotNull(started.getRepStartTime());
		assertEquals(MframeApplication.ACTION_START_WO, lastEvent().getMwEventTypeId());
		assertEquals(planned.getId(), lastEvent().getWorkOrderId());
		assertEquals(101, lastEvent().getMfcMobileWorkerId());
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void startPutsTheOngoingOnHoldWhenBlocked() {
		dh.insertAppFeatures(new AppFeatures(1, 1, "wo_start_blocked_when_ongoing_tasks", "Y"));
		WorkOrder ongoing = workOrder(1001, true);
		ongoing.getWoMobileWorker().setStatusId(23);
		dh.updateWoMobileWorker(ongoing.getWoMobileWorker());
		WorkOrder planned = workOrder(1002, true);

		action(menu(planned), "Démarrer");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(25, dh.getWoMobileWorkerById(ongoing.getWoMobileWorker().getId()).getStatusId());
		assertEquals(23, dh.getWoMobileWorkerById(planned.getWoMobileWorker().getId()).getStatusId());
		assertEquals(2, dh.getMwEvents().size());
		assertEquals(MframeApplication.ACTION_HOLD_WO, dh.getMwEvents().get(0).getMwEventTypeId());
		assertEquals(MframeApplication.ACTION_START_WO, lastEvent().getMwEventTypeId());
		assertEquals(planned.getWoMobileWorker().getId(), lastEvent().getWoMobileWorkerId());
	}

	@Test
	public void startedWorkOrdersFormsAreCheckedOutFromItsMenu() {
		WorkOrder started = workOrder(1002, true);
		started.getWoMobileWorker().setStatusId(23);
		dh.updateWoMobileWorker(started.getWoMobileWorker());
		dh.insertFormType(new FormType(101, 11002, 0, "Rapport d'intervention", "", 0, "", "", 1, "N"));
		dh.insertForm(new Form(0, 0, started.getId(), 101, 0, new Date(), null, null));
		app.setCurrentWorkOrder(started);

		Activity overview = Robolectric.buildActivity(WorkOrderOverviewActivity.class, new Intent()).setup().get();
		action(overview, "Actions");
		WorkOrderMenuActivity menu = Robolectric.buildActivity(WorkOrderMenuActivity.class, shadowOf(overview).getNextStartedActivity()).setup().get();
		assertNull(find(menu.findViewById(R.id.overviewLayout1), "Démarrer")); // started once only
		action(menu, "Clôturer");
		Intent listIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(WorkOrderCheckoutListActivity.class.getName(), listIntent.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(WorkOrderCheckoutListActivity.class, listIntent).setup().get();
		assertEquals(1, ((ListView) list.findViewById(R.id.ListView_formsToSubmit)).getAdapter().getCount());
	}

	@Test
	public void heldWorkOrderIsCheckedOutAndRestartedFromItsActions() {
		WorkOrder held = workOrder(1001, true);
		action(menu(held), "Mettre en attente");
		app.setCurrentWorkOrder(dh.getWorkOrdersByDateFilter(" where work_order._id=" + held.getId(), "").get(0));

		Activity overview = Robolectric.buildActivity(WorkOrderOverviewActivity.class, new Intent()).setup().get();
		action(overview, "Actions");
		WorkOrderMenuActivity menu = Robolectric.buildActivity(WorkOrderMenuActivity.class, shadowOf(overview).getNextStartedActivity()).setup().get();
		action(menu, "Clôturer");
		assertEquals(WorkOrderCheckoutListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		action(menu, "Démarrer");
		assertEquals(23, dh.getWoMobileWorkerById(held.getWoMobileWorker().getId()).getStatusId());
	}

	@Test
	public void holdAndRefuseCloseTheWorkOrdersScreens() {
		WorkOrder held = workOrder(1001, true);
		WorkOrderMenuActivity menu = menu(held);
		action(menu, "Mettre en attente");
		assertEquals(25, dh.getWoMobileWorkerById(held.getWoMobileWorker().getId()).getStatusId());
		assertEquals(MframeApplication.ACTION_HOLD_WO, lastEvent().getMwEventTypeId());
		assertEquals(held.getWoMobileWorker().getId(), lastEvent().getWoMobileWorkerId());
		assertEquals(2, shadowOf(menu).getResultCode());

		WorkOrder refused = workOrder(1002, true);
		app.setCurrentWorkOrder(refused);
		Activity overview = Robolectric.buildActivity(WorkOrderOverviewActivity.class, new Intent()).setup().get();
		action(overview, "Actions");
		Intent menuIntent = shadowOf(overview).getNextStartedActivity();
		menu = Robolectric.buildActivity(WorkOrderMenuActivity.class, menuIntent).setup().get();
		action(menu, "Refuser");
		assertEquals(32, dh.getWoMobileWorkerById(refused.getWoMobileWorker().getId()).getStatusId());
		assertEquals(2, dh.getWorkOrdersToSend().size()); // both are to be sent
		assertEquals(MframeApplication.ACTION_REFUSE, lastEvent().getMwEventTypeId());
		assertEquals(refused.getId(), lastEvent().getWorkOrderId());

		shadowOf(overview).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
		assertTrue(overview.isFinishing());
		assertEquals(2, shadowOf(overview).getResultCode());
	}
}
