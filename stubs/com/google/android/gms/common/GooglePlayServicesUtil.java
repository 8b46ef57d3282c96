/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil, written for this project: Google
 * Play services is an app on the device that these machines lack. This stand-in answers that the
 * services are available (the maps and location stand-ins beside it are always there).
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		Log.d("GooglePlayServicesUtil", "isGooglePlayServicesAvailable: SUCCESS");
		return ConnectionResult.SUCCESS;
	}

	/*
	 * Dialog telling the user that the services cannot be used (never needed while they are available)
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		Log.d("GooglePlayServicesUtil", "getErrorDialog: " + errorCode + ", request " + requestCode);
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services: " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
