package com.jaltalio.mobile.android.application;

import android.content.Context;
import android.util.Log;

import com.jaltalio.mobile.android.SyncService;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.WoMobileWorker;
import com.jaltalio.mobile.android.model.WorkOrder;

import java.util.ArrayList;

/**
 * The work orders under way: a work order is ongoing when its mobile worker's status is 23 (or, when it has
 * none, its own status is 3), and on hold at status 25 (as WorkOrderView shows them).
 */
public class WorkOrderManager {

	public static ArrayList<WorkOrder> getOngoingWorkOrders(Context ctx) {
		ArrayList<WorkOrder> workOrders = DatabaseHelper.getInstance(ctx).getWorkOrdersByDateFilter(
				" where (wo_mobile_worker.STATUS_ID=23 or (wo_mobile_worker._id is null and work_order.STATUS_ID=3))", "");
		Log.d("WorkOrderManager", "Ongoing work orders : " + workOrders.size());
		return workOrders;
	}

	/** Puts the work order on hold and reports the hold event (ACTION_HOLD_WO). */
	public static void pauseWorkOrder(Context ctx, WorkOrder wo) {
		Log.d("WorkOrderManager", "Pause work order " + wo.getId());
		MframeApplication app = (MframeApplication) ctx.getApplicationContext();
		DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
		WoMobileWorker wom = wo.getWoMobileWorker();
		if (wom != null) {
			wom.setStatusId(25);
			dh.updateWoMobileWorker(wom);
		} else {
			wo.setStatusId(25);
		}
		dh.updateWorkOrder(wo, 1);

		MwEvent evt = new MwEvent("", MframeApplication.ACTION_HOLD_WO, app.getDriver().getMfcMobileWorkerId(), 0, "", 0, 0, 0, 0, "");
		evt.setWorkOrderId(wo.getId());
		if (wom != null)
			evt.setWoMobileWorkerId(wom.getId());
		SyncService.reportLocation(ctx, evt, false, true);
	}
}
