/*
 * Lets the worker pick several services of group type 3 that have a MOBILE_WORKER_SERVICE row with
 * status 100, then hands the picked ids back to the caller. onCreate loads these candidates and
 * pre-checks the ones whose ids appear in the comma-separated list passed in. It binds them to a
 * multi-choice list, and each click flips both the row and the model's checked flag. validate
 * later reads those flags, so the model, not the ListView, holds the selection.
 */
package com.jaltalio.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.view.adapter.MfcServiceListAdapter;

import java.util.ArrayList;

public class ActivityTypeSelectionActivity extends MframeBaseActivity {
	
	private ArrayList<MfcService> activities;

	/**
	 * Received in the extras and echoed back unchanged in the result intent.
	 */
	private String target;

	ListView listact;

	Button confirm, ignore;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_sheet_service_selection);

    	Bundle b = getIntent().getExtras();

    	String serviceList = "";
    	Log.d("ActivityTypeSelection","In ActivityTypeSelectionActivity - b:"+b);
		if (b != null) {
			serviceList = b.getString("currentMfcServiceList");
			target = b.getString("target");
		}
		
    	activities = DatabaseHelper.getInstance(this).getMfcServices("where MFC_GROUP_TYPE_ID=3 and MFC_SERVICE_ID in (select MFC_SERVICE_ID from MOBILE_WORKER_SERVICE where STATUS_ID=100)");
    	Log.d("ActivityTypeSelection","selected serviceList:"+serviceList);
    	// Only numeric tokens survive toIdList, so the IN clause below gets a plain integer list.
    	// If no token parses, the pre-check step is skipped entirely.
    	String serviceIds = serviceList.equals("") ? "" : toIdList(serviceList);
    	if(!serviceIds.equals("")) {
        	DatabaseHelper dh = DatabaseHelper.getInstance(this);
    		ArrayList<MfcService> currentMfcServiceList = dh.getMfcServices("where MFC_SERVICE_ID in("+serviceIds+")");
    		// Matching is by id, so a passed service that is not among the candidates is simply
    		// not shown.
    		for (MfcService current : currentMfcServiceList) {
    			for (MfcService serv : activities) {
    				if (current.getMfcServiceId() == serv.getMfcServiceId()) {
    					serv.setChecked(true);
    				}
    			}
    		}
    	}

        
    	final MfcServiceListAdapter mfcServicesAdapter = new MfcServiceListAdapter(this, activities);

        listact = (ListView) findViewById(R.id.listact);
        listact.setAdapter(mfcServicesAdapter);
        listact.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        listact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView l, View v, int position, long id) {
		      CheckedTextView chkTxt = (CheckedTextView) v.findViewById(R.id.checkedTextView1);
		      chkTxt.toggle();
		      // The model flag is flipped along with the view because validate reads isChecked
		      // from the list items, not the ListView's checked state.
		      mfcServicesAdapter.getItem(position).setChecked(!mfcServicesAdapter.getItem(position).isChecked());
		    }
		});
        
        ignore = (Button) findViewById(R.id.ignore);
        ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
            	finish();
            }
        });
		confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	validate();
            }
        });
        
	}
	
	/**
	 * Splits on commas, trims each token, keeps those that parse as int and rejoins them with
	 * commas. For example, " 4, x ,7" gives "4,7" and "abc" gives an empty string.
	 */
	private static String toIdList(String list) {
		StringBuilder ids = new StringBuilder();
		for (String token : list.split(",")) {
			try {
				int id = Integer.parseInt(token.trim());
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(id);
			} catch (NumberFormatException e) {
				// not a service id
			}
		}
		return ids.toString();
	}

	private void validate() {
		
		ArrayList<Integer> selected = new ArrayList<Integer>();

		// Ids are collected in list order, which is the order the candidate query returned them.
		for (int i = 0; i < activities.size(); i++) {
			MfcService serv = activities.get(i);
			if (serv.isChecked()) {
				selected.add(activities.get(i).getMfcServiceId());
			}
		}

		// Reuses the launching intent, so its original extras travel back along with
		// selected_activities and target.
		Intent intent = getIntent();
		intent.putIntegerArrayListExtra("selected_activities", selected);
		intent.putExtra("target", target);
		setResult(RESULT_OK, intent);

		// Closing the dialog
		finish();
	}

}
