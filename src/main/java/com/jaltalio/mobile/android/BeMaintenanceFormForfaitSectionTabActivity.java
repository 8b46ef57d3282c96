package com.jaltalio.mobile.android;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

/**
 * Hosts the form section screen and the picture list as two tabs. Tab 0 is the form.
 */
public class BeMaintenanceFormForfaitSectionTabActivity extends TabActivity {

	private TabHost tabHost;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.bemaintenance_regie_s3_tabview);

		Resources res = getResources();

		tabHost = getTabHost();

		// Set tab to form section part

		Intent intent = new Intent().setClass(this,
				BeMaintenanceFormForfaitSectionActivity.class);

		TabHost.TabSpec spec = tabHost
				.newTabSpec("form")
				.setIndicator(
						getResources().getString(
								R.string.wo_bem_regie_s3_tab_form),
						res.getDrawable(R.drawable.ic_tab_form))
				.setContent(intent);

		tabHost.addTab(spec);

		// Set a tab for the pictures

		intent = new Intent().setClass(this, FormPictureListActivity.class);

		spec = tabHost
				.newTabSpec("pictures")
				.setIndicator(
						getResources().getString(
								R.string.wo_bem_regie_s3_tab_pictures),
						res.getDrawable(R.drawable.ic_tab_camera))
				.setContent(intent);

		tabHost.addTab(spec);

		// set to the first tab
		tabHost.setCurrentTab(0);

	}

	@Override
	public void onBackPressed() {

		Log.d("BeMaintenanceSectionTabActivity", "ONBACKPRESSED");

		// if form tab is not active, switch to it and forward the back press

		if (tabHost != null && tabHost.getCurrentTab() != 0) {

			Log.d("BeMaintenanceSectionTabActivity",
					"BeMaintenanceSectionActivity is not current tab, call storeForm manually");

			// The switch must come first so that getCurrentActivity returns the form activity and
			// not the picture list.
			getTabHost().setCurrentTab(0);

			Activity MyActivity = getCurrentActivity();

			// The form activity's own back handling then runs as if the press had reached it.
			MyActivity.onBackPressed();
		}

	}

}
