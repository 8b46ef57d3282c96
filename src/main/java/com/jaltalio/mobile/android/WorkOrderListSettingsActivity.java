/*
 * Lets the user pick a sort field, a sort direction and a pending-only filter for the work order
 * list, each kept as a named parameter through DatabaseHelper. onCreate reads the stored strings,
 * turns them into spinner positions or a checkbox state, and then attaches listeners that write
 * any change straight back. The two position fields are shared by the loading code, the listeners
 * and the two getters that turn a position back into the stored string. Those mappings must match
 * each other and the order in which items are added to each adapter.
 */
package com.jaltalio.mobile.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.jaltalio.mobile.android.database.DatabaseHelper;

import java.util.ArrayList;

public class WorkOrderListSettingsActivity extends FragmentActivity {

	/**
	 * Position of the chosen sort field. Its index must line up with the order of the entries
	 * added to sortbyValues.
	 */
	private int sortbyPos;
	/**
	 * Position of the chosen sort direction, where 0 means ascending and 1 means descending.
	 */
	private int sortorderPos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_order_list_settings);
		setTitle(getResources().getString(R.string.wo_list_settings_title));
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		
		Spinner sortbySpinner = (Spinner) findViewById(R.id.sortBy);
		ArrayList<String> sortbyValues = new ArrayList<String>();
		sortbyValues.add(getResources().getString(R.string.wo_list_settings_sort_by_stime));
		sortbyValues.add(getResources().getString(R.string.wo_list_settings_sort_by_etime));
		sortbyValues.add(getResources().getString(R.string.wo_list_settings_sort_by_postcode));
		ArrayAdapter<String> sortbyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sortbyValues);
		sortbyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortbySpinner.setAdapter(sortbyAdapter);

		Spinner sortorderSpinner = (Spinner) findViewById(R.id.sortOrder);
		ArrayList<String> sortorderValues = new ArrayList<String>();
		sortorderValues.add(getResources().getString(R.string.wo_list_settings_sort_order_asc));
		sortorderValues.add(getResources().getString(R.string.wo_list_settings_sort_order_desc));
		ArrayAdapter<String> sortorderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sortorderValues);
		sortorderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortorderSpinner.setAdapter(sortorderAdapter);
		
		final CheckBox filterPending = (CheckBox) findViewById(R.id.showPendingOnly);
		
		// These three keys are the same ones the listeners below update, so reading and writing
		// stay paired.
		String sortby = dh.getParamValue("wo_list_sort_by");
		String sortorder = dh.getParamValue("wo_list_sort_order");
		String filterPendingOnly = dh.getParamValue("wo_list_filter_pending_only");
		
		// load sort by's position
		if (sortby.equals("END_TIME")) {
			sortbyPos = 1;
		}
		else if (sortby.equals("POSTCODE")) {
			sortbyPos = 2;
		}
		else if (sortby.equals("LOCATION_DIST")) {
			sortbyPos = 3;
		}
		else
			sortbyPos = 0;
		// Any stored value not matched above, including "START_TIME", falls back to position 0,
		// the first entry.
		sortbySpinner.setSelection(sortbyPos);
		
		// load sort order's position
		if (sortorder.equals("DESC"))
			sortorderPos = 1;
		else
			sortorderPos = 0;
	// Only an exact "DESC" selects position 1. Every other value shows ascending.
	sortorderSpinner.setSelection(sortorderPos);

	// add listeners to sort by's spinner
	sortbySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			Log.d("WOListSettings", "New value selected for sortbySpinner:" + selectedItemView.toString());
			// A selection event that reports the position already loaded writes nothing, so only a
			// real change is stored. For example, a stored "POSTCODE" gives position 2, and
			// picking the first entry passes 0 and stores "START_TIME".
			if (position != sortbyPos) {
				// This is set before the call to getSortByString, which reads the field rather
				// than the listener's argument.
				sortbyPos = position;
				// set value
				DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderListSettingsActivity.this);
				dh.updateParamValue("wo_list_sort_by", getSortByString());
			}
		}

		public void onNothingSelected(AdapterView<?> parentView) {
			// nothing to do
		}
	});
	
	// add listeners to sort order's spinner
	sortorderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			Log.d("WOListSettings", "New value selected for sortorderSpinner:" + selectedItemView.toString());
			if (position != sortorderPos) {
				// Updated first because getSortOrderString reads this field.
				sortorderPos = position;
				// set value
				DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderListSettingsActivity.this);
				dh.updateParamValue("wo_list_sort_order", getSortOrderString());
			}
		}

		public void onNothingSelected(AdapterView<?> parentView) {
			// nothing to do
		}
	});
	// Only an exact "Y" checks the box. Any other value leaves the layout's default state.
	if (filterPendingOnly.equals("Y")) {
		filterPending.setChecked(true);
	}
	filterPending.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
    		// set value
    		DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderListSettingsActivity.this);
    		// Stores the state after the click as "Y" or "N", the form the check in onCreate
    		// expects.
    		dh.updateParamValue("wo_list_filter_pending_only", ((CheckBox) v).isChecked() ? "Y" : "N");
	    }
	});
		
	}
	
	/**
	 * The inverse of the string-to-position mapping in onCreate. Any position outside 1 to 3
	 * stores "START_TIME".
	 */
	private String getSortByString() {
		switch (sortbyPos) {
		case 1:
			return "END_TIME";
		case 2:
			return "POSTCODE";
		case 3:
			return "LOCATION_DIST";
		default:
			return "START_TIME";
		}
	}
	
	/**
	 * Every position except 1 maps to "ASC".
	 */
	private String getSortOrderString() {
		switch(sortorderPos) {
		case 1:
			return "DESC";
		default:
			return "ASC";
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
