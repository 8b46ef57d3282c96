/*
 * Looks up a financial code by name, case-insensitively, in the local database. When none matches,
 * it creates one under the configured customer id and links it to the application's selected
 * location, if there is one.
 */
package com.jaltalio.mobile.android.application;

import android.content.Context;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;

import java.util.ArrayList;

public class FinancialCodeManager {
	public static MfcFinancialCode getMfcFinancialCode(Context ctx, String codeName) {
		// An empty name returns null and creates nothing; a null name throws here.
		if (codeName.equals("")) return null;
		DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
		// Single quotes are doubled so the name can sit inside the SQL string literal; with
		// several matches the first one returned wins.
		ArrayList<MfcFinancialCode> finCodes = dh.getMfcFinancialCodes(" WHERE UPPER(NAME) = '" + codeName.toUpperCase().replace("'", "''") + "'");
		if (finCodes.size() > 0) return finCodes.get(0);
		else {
			// The new code is stored uppercased under the customer id read from the "mfCustomerId"
			// parameter, and its id is read after the insert to build the assignment.
			MfcFinancialCode finCode = new MfcFinancialCode(0, 0, Integer.valueOf(dh.getParamValue("mfCustomerId")), "", codeName.toUpperCase(), "");
			dh.insertOrUpdateMfcFinancialCode(finCode);
			
			//CREATE ASSIGNMENT FOR CURRENT LOCATION
			MframeApplication app = (MframeApplication) ctx.getApplicationContext();
			Location selectedLoc = app.getSelectedLocation();
			if (selectedLoc != null) {
				FcAssignment assignment = new FcAssignment(0, 0, finCode.getId(), null, null, null, selectedLoc.getId(), 0, 0, 0, "", 0, "", 0);
				dh.insertOrUpdateFcAssignment(assignment);
			}
			return finCode;
		}
	}
	
	public static MfcFinancialCode getMfcFinancialCode(Context ctx, int fcAssignmentId) {
		DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
		dh.getFcAssignmentByMframeId(fcAssignmentId);
		return null;
	}
}
