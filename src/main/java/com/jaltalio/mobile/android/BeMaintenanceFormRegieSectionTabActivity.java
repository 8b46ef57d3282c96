package com.jaltalio.mobile.android;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

/**
 * Hosts section 3 as two tabs: the section form on tab 0 and its picture list on tab 1.
 */
public class BeMaintenanceFormRegieSectionTabActivity extends TabActivity {

	private TabHost tabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.bemaintenance_regie_s3_tabview);
	 
	    Resources res = getResources();
	    tabHost = getTabHost();  // The activity TabHost
	    Intent intent;  // Reusable Intent for each tab
	 
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, BeMaintenanceFormRegieSectionActivity.class);
	 
	    // Initialize a TabSpec for each tab and add it to the TabHost
	    TabHost.TabSpec spec = tabHost.newTabSpec("form")
	    		.setIndicator(getResources().getString(R.string.wo_bem_regie_s3_tab_form), res.getDrawable(R.drawable.ic_tab_form))
	    		.setContent(intent);
	    tabHost.addTab(spec);
	 
	    // Do the same for the other tabs
	    intent = new Intent().setClass(this, FormPictureListActivity.class);
	    spec = tabHost.newTabSpec("pictures")
	    		.setIndicator(getResources().getString(R.string.wo_bem_regie_s3_tab_pictures), res.getDrawable(R.drawable.ic_tab_camera))
	    		.setContent(intent);
	    tabHost.addTab(spec);

	    tabHost.setCurrentTab(0);
	    
	}
	
	@Override
	public void onBackPressed(){
    	Log.d("BeMaintenanceSectionTabActivity",	"ONBACKPRESSED");
		// On the pictures tab, back switches to the form tab and hands back to the form activity,
		// so its own back handling runs. On tab 0 this method does nothing.
		if(tabHost != null && tabHost.getCurrentTab() != 0){
			Log.d("BeMaintenanceSectionTabActivity",	"BeMaintenanceSectionActivity is not current tab, call storeForm manually");
        	getTabHost().setCurrentTab(0);
        	Activity MyActivity = getCurrentActivity();
			MyActivity.onBackPressed();
		}
    }
	
}
