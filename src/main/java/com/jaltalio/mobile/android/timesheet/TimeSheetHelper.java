package com.jaltalio.mobile.android.timesheet;

import android.content.Context;
import android.util.Log;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMActivity;

import java.text.SimpleDateFormat;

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
		
	}
	
	/**
	 * Create a single timesheet record from a bemaintenance activity
	 * @param ctx
	 * @param dh
	 * @param workOrder
	 * @param bmActivity
	 */
	public static void createFromBMActivity(Context ctx, DatabaseHelper dh, WorkOrder workOrder, BMActivity bmActivity) {
		
		
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
		try {
			
			MframeApplication applicationContext = (MframeApplication) ctx.getApplicationContext();
						

		} catch (Exception e) {
			Log.d("TimesheetHelper", "Error in createFromBMActivity", e);
		}
		
	}
}
