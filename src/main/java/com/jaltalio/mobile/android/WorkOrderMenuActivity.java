package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.application.WorkOrderManager;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.WorkOrderView;

import java.util.ArrayList;
import java.util.Date;

/**
 * The actions on the app's current work order (set by the work order list and the overview, which open this
 * screen without extras): start it (unless started), put it on hold or refuse it. Each is stored on the work
 * order (on its mobile worker's line when it has one) and reported as an event for the next sync. Gives back 2
 * (close the work order's screens) after a hold or a refusal. Its checkout opens the work order's checkout list.
 */
public class WorkOrderMenuActivity extends MframeBaseActivity {

	private WorkOrder workOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_order_overview);
		fillHeader((RelativeLayout) findViewById(R.id.header));
		fillMainMenu(5);

		workOrder = ((MframeApplication) getApplication()).getCurrentWorkOrder();
		if (workOrder == null) {
			Log.d("WorkOrderMenuActivity", "WorkOrder is null, finish activity");
			finish();
			return;
		}
		LinearLayout container = (LinearLayout) findViewById(R.id.overviewLayout1);
		WorkOrderView woView = new WorkOrderView(this, "");
		woView.populateFrom(this, workOrder);
		container.addView(woView);

		if (workOrder.getWomStatus() != 23 && workOrder.getWomStatus() != 3)
			addAction(container, R.drawable.wo_status_ongoing, R.string.wo_menu_start, new View.OnClickListener() {
				public void onClick(View v) {
					start();
				}
			});
		addAction(container, R.drawable.wo_status_onhold, R.string.wo_menu_hold, new View.OnClickListener() {
			public void onClick(View v) {
				WorkOrderManager.pauseWorkOrder(WorkOrderMenuActivity.this, workOrder);
				setResult(2);
				finish();
			}
		});
		addAction(container, R.drawable.wo_status_refuse, R.string.wo_menu_refuse, new View.OnClickListener() {
			public void onClick(View v) {
				updateStatus(32, 31, MframeApplication.ACTION_REFUSE);
				setResult(2);
				finish();
			}
		});
		addAction(container, R.drawable.form_send, R.string.wo_checkout_checkout, new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(WorkOrderMenuActivity.this, WorkOrderCheckoutListActivity.class), 0);
			}
		});
	}

	private void addAction(LinearLayout container, int iconId, int labelId, View.OnClickListener listener) {
		View action = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
		((ImageView) action.findViewById(R.id.actionImage)).setImageResource(iconId);
		((TextView) action.findViewById(R.id.text)).setText(labelId);
		action.setOnClickListener(listener);
		container.addView(action);
	}

	/** Starts the work order; with wo_start_blocked_when_ongoing_tasks, the ongoing ones are put on hold first. */
	private void start() {
		final ArrayList<WorkOrder> ongoing = WorkOrderManager.getOngoingWorkOrders(this);
		if (ongoing.size() == 0 || !MframeUtils.evalAppFeature("wo_start_blocked_when_ongoing_tasks",
				DatabaseHelper.getInstance(this).getAppFeatureMap(), false)) {
			startWorkOrder();
			return;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.wo_menu_ongoing_alert);
		String message = getResources().getString(R.string.wo_menu_ongoing_alert_msg);
		for (WorkOrder wo : ongoing)
			message += "\n" + wo.getRefNumber();
		alert.setMessage(message);
		alert.setPositiveButton(R.string.wo_menu_ongoing_proceed, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				for (WorkOrder wo : ongoing)
					WorkOrderManager.pauseWorkOrder(getApplicationContext(), wo);
				Log.d("WorkOrderMenuActivity", "All ongoing tasks paused, now we can start WO");
				startWorkOrder();
			}
		});
		alert.setNegativeButton(android.R.string.cancel, null);
		alert.show();
	}

	private void startWorkOrder() {
		workOrder.setRepStartTime(new Date(SyncService.getCurrentSysDate()));
		updateStatus(23, 3, MframeApplication.ACTION_START_WO);
		setResult(RESULT_OK);
		finish();
	}

	/** Stores the status (the mobile worker's line's, or the work order's) and reports the event. */
	private void updateStatus(int womStatusId, int woStatusId, int eventTypeId) {
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		if (workOrder.getWoMobileWorker() != null) {
			workOrder.getWoMobileWorker().setStatusId(womStatusId);
			dh.updateWoMobileWorker(workOrder.getWoMobileWorker());
		} else {
			workOrder.setStatusId(woStatusId);
		}
		dh.updateWorkOrder(workOrder, 1);

		MwEvent evt = new MwEvent("", eventTypeId, ((MframeApplication) getApplication()).getDriver().getMfcMobileWorkerId(),
				0, "", 0, 0, 0, 0, "");
		evt.setWorkOrderId(workOrder.getId());
		if (workOrder.getWoMobileWorker() != null)
			evt.setWoMobileWorkerId(workOrder.getWoMobileWorker().getId());
		Log.d("WorkOrderMenuActivity", "Work order " + workOrder.getId() + " event " + eventTypeId);
		SyncService.reportLocation(this, evt, false, true);
	}
}
