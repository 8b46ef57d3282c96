package com.jaltalio.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.util.MframeUtils;

/**
 * The start of the app (MAIN/LAUNCHER): fills the parameters still empty from the settings file
 * (mframe.properties: the account, its customer and the device, and the driver), starts the app's data and its sync,
 * and opens the home screen, TeamMgrActivity; ends when the home screen logs off (result 99).
 */
public class StartActivity extends Activity {

	private static final String[] SETTINGS = { "username", "password", "customer_ref", "imei", "mfCustomerId",
			"driverId", "driverFirstName", "driverLastName", "driverNr" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		for (String name : SETTINGS) {
			String value = MframeUtils.getPropertyValue(this, name);
			if (value != null && dh.getParamValue(name).equals(""))
				dh.updateParamValue(name, value);
		}
		((MframeApplication) getApplication()).initMframeData();
		startActivityForResult(new Intent(this, TeamMgrActivity.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 99)
			finish();
	}
}
