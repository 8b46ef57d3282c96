/*
 * Records worker time as timesheet lines in the local database. A start call opens a line stamped
 * with the start event's creation time. A later stop call finds that worker's newest open line and
 * closes it with the stop time and the elapsed hours. createFromBMActivity builds a complete line
 * from a maintenance activity's date, start time and hours. New lines go through storeLine, which
 * also makes sure a day record exists for the worker and date. A stop only finds a line that a
 * start has opened, because it looks for a start time that is set and a stop time that is still
 * '0'.
 */
package com.jaltalio.mobile.android.timesheet;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.jaltalio.mobile.android.SyncService;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MwDay;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeSheetHelper {
	
	/**
	 * Handle the start activity timesheet record
	 * @param ctx
	 * @param status
	 * @param mwEventStart
	 * @param teamMember
	 * @param mfcFinancialCode
	 * @param workOrderId
	 */
	public static void handleTimeSheetStartActivity(Context ctx, Status status, MwEvent mwEventStart, TeamMember teamMember, String mfcFinancialCode, int workOrderId) {
		Log.d("PersonStatusActivity", "handleTimeSheetStartActivity");
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
		// Without a start event the line uses the current system date, and the start event id and
		// assignment id stay 0.
		long startTime = mwEventStart != null ? mwEventStart.getCreationDate() : SyncService.getCurrentSysDate();
		MwTimeSheetLine line = new MwTimeSheetLine();
		line.setDateDay(startTime);
		line.setMfcMobileWorkerId(teamMember.getMfcMobileWorkerId());
		line.setMwStatusId(status.getMwStatus().getMwStatusId());
		line.setMfcFinancialCodeName(mfcFinancialCode);
		line.setWorkOrderId(workOrderId);
		line.setStartMwEventId(mwEventStart != null ? mwEventStart.getMwEventId() : 0);
		line.setFcAssignmentId(mwEventStart != null ? mwEventStart.getFcAssignmentId() : 0);
		line.setStartTime(startTime);
		line.setCreationDate(new Date().getTime());
		// storeLine is used rather than a plain insert, so the first line of a date also creates
		// the worker's day record.
		storeLine(dbHelper, line);
	}

	
	/**
	 * Handle the stop activity timesheet record
	 * @param ctx
	 * @param status
	 * @param mwEventEnd
	 * @param teamMember
	 * @param mfcFinancialCode
	 * @param workOrderId
	 */
	public static void handleTimeSheetStopActivity(Context ctx, Status status, MwEvent mwEventEnd, TeamMember teamMember, String mfcFinancialCode, int workOrderId) {
		
		Log.d("PersonStatusActivity", "handleTimeSheetStopActivity");
				
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
		// the line the member's start opened
		MwTimeSheetLine line = dbHelper.getMwTimeSheetLine(" where MFC_MOBILE_WORKER_ID=" + teamMember.getMfcMobileWorkerId()
				+ " and START_TIME!='0' and STOP_TIME='0' order by _id desc");
		// The query picks the newest line (highest _id) for the worker that has a start time and
		// no stop time; if there is none, nothing is changed.
		if (line == null) {
			Log.d("PersonStatusActivity", "No open timesheet line for " + teamMember.getMfcMobileWorkerId());
			return;
		}
		long stopTime = mwEventEnd != null ? mwEventEnd.getCreationDate() : SyncService.getCurrentSysDate();
		line.setStopMwEventId(mwEventEnd != null ? mwEventEnd.getMwEventId() : 0);
		line.setStopTime(stopTime);
		// Hours are rounded to two decimals: milliseconds divided by 36000 give hundredths of an
		// hour, which are rounded and then divided by 100; 4,800,000 ms (80 minutes) gives 133.33,
		// rounded to 133, stored as "1.33".
		line.setHrd(String.valueOf(Math.round((stopTime - line.getStartTime()) / 36000.0) / 100.0));
		// Closing updates the line directly, with no day record check as storeLine makes.
		dbHelper.insertOrUpdateMwTimeSheetLine(line);
	}
	
	/**
	 * Create a single timesheet record from a bemaintenance activity
	 * @param ctx
	 * @param dh
	 * @param workOrder
	 * @param bmActivity
	 */
	public static void createFromBMActivity(Context ctx, DatabaseHelper dh, WorkOrder workOrder, BMActivity bmActivity) {
		
		
		// Activity dates are read as day/month/year, and start times are joined to the date before
		// parsing with the second format.
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdfTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		try {
			
			MframeApplication applicationContext = (MframeApplication) ctx.getApplicationContext();
			// the technician as the activity names him (the worker list's text), else the driver
			ArrayList<MfcMobileWorker> workers = dh.getMfcMobileWorkers(" and FIRST_NAME||' '||LAST_NAME||' ('||COMPANY_NR||')'="
					+ DatabaseUtils.sqlEscapeString(bmActivity.getName()));
			// Hours and extra hours may use a comma as decimal separator, so "7,5" and "0,5"
			// become 7.5 + 0.5 = 8.0; an unparsable value throws and the catch below skips the
			// store.
			double hours = Double.parseDouble(bmActivity.getHours().replace(",", ".")) + Double.parseDouble(bmActivity.getExtraHours().replace(",", "."));
			MwTimeSheetLine line = new MwTimeSheetLine();
			line.setDateDay(sdfDate.parse(bmActivity.getDate()).getTime());
			line.setMfcMobileWorkerId(workers.size() > 0 ? workers.get(0).getMfcMobileWorkerId() : applicationContext.getDriver().getMfcMobileWorkerId());
			line.setMwStatusId(applicationContext.getStatus(13).getMwStatus().getMwStatusId());
			line.setWorkOrderId(workOrder.getId());
			line.setMfcServiceId(workOrder.getMfcServiceId());
			line.setFcAssignmentId(workOrder.getFcAssignmentId());
			FcAssignment fca = dh.getFcAssignmentByMframeId(workOrder.getFcAssignmentId());
			// Without a matching assignment the financial code name is left unset.
			if (fca != null)
				line.setMfcFinancialCodeName(dh.getMfcFinancialCode(fca.getMfcFinancialCodeId()).getName());
			// An empty start time leaves both start and stop unset; otherwise stop is start plus
			// the hours, so 8.0 hours adds 28,800,000 ms.
			if (!bmActivity.getStartTime().equals("")) {
				line.setStartTime(sdfTime.parse(bmActivity.getDate() + " " + bmActivity.getStartTime()).getTime());
				line.setStopTime(line.getStartTime() + Math.round(hours * 3600000));
			}
			line.setHrd(String.valueOf(hours));
			line.setCreationDate(new Date().getTime());
			storeLine(dh, line);

		} catch (Exception e) {
			// Any failure, such as a date not in dd/MM/yyyy form, is only logged; when it happens
			// before storeLine, no line is written.
			Log.d("TimesheetHelper", "Error in createFromBMActivity", e);
		}
		
	}

	/**
	 * Store a line as the worker's timesheet does: with the worker's day (MW_DAY), which the sync sends with it
	 * @param dh
	 * @param line
	 */
	public static void storeLine(DatabaseHelper dh, MwTimeSheetLine line) {
		dh.insertOrUpdateMwTimeSheetLine(line);
		// The day key is the line's date formatted as dd/MM/yyyy, which is how DATE_DAY is matched
		// in the query below.
		String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date(line.getDateDay()));
		// A default day record is inserted only when none exists for this worker and date, so
		// several lines on the same day share one record.
		if (dh.getMwDay("where MFC_MOBILE_WORKER_ID=" + line.getMfcMobileWorkerId() + " and DATE_DAY='" + day + "'") == null)
			dh.insertOrUpdateMwDay(new MwDay(0, 0, line.getMfcMobileWorkerId(), new Date(line.getDateDay()), 0, "", "", 0, "", "", "Y", 0.0, 0.0, 0.0, 0.0, 0.0, 0.0));
	}
}
