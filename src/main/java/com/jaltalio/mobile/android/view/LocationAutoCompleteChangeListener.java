/*
 * Refreshes location suggestions for an autocomplete field on each edit that is not a list
 * selection. It queries DatabaseHelper with a complete condition built from the typed text and
 * sets a new ArrayAdapter over the result on the view. The latest result list stays in a field
 * that getLocations exposes and setLocations can replace.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Location;

import java.util.ArrayList;

public class LocationAutoCompleteChangeListener implements TextWatcher {
	
	/**
	 * Holds the same tag value as the worker listener, so log lines from both appear under one
	 * tag.
	 */
	public static final String TAG = "AddWorkerAutoComplete";
	
	Context context;
	private LocationAutoCompleteView myAutoComplete;
	private ArrayAdapter<Location> myAdapter;
	private ArrayList<Location> locations = new ArrayList<Location>();
		
	// Constructor
	public LocationAutoCompleteChangeListener( Context context,LocationAutoCompleteView myAutoComplete,
	ArrayAdapter<Location> myAdapter) {
	 this.context = context;
	 this.myAutoComplete = myAutoComplete;
	 this.myAdapter = myAdapter;
	}
	
	@Override
	public void onTextChanged(CharSequence userInput, int start, int before,
			int count) {
		if (myAutoComplete.isPerformingCompletion()){
			// An item has been selected from the list. Ignore.
			return;
		}
		
		Log.e(TAG, "User input: " + userInput);

		
		// Rows with status 42 are excluded, but null statuses are kept explicitly, since
		// STATUS_ID!=42 alone is not true for NULL in SQL. Categories named Domicile or Hotels are
		// excluded. The name is matched anywhere in the text and results are sorted by name.
		// Quotes are doubled as in the worker search.
		String whereClause = " where (STATUS_ID is null or STATUS_ID!=42) and location_category_id not in (select location_category_id from location_category where name in ('Domicile','Hotels')) and NAME like '%" +userInput.toString().replace("'","''") + "%' order by name";
		locations = DatabaseHelper.getInstance(context).getLocations(whereClause);		

		Log.e(TAG, "locations found : " + locations.size() );
		
		//update the adapater
		myAdapter.notifyDataSetChanged();
		// A new adapter over the fresh list replaces the current one on the view.
		myAdapter = new ArrayAdapter<Location>(context, android.R.layout.simple_dropdown_item_1line,locations);
		myAutoComplete.setAdapter(myAdapter);
		
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	public ArrayList<Location> getLocations() {
		return locations;
	}

	public void setLocations(ArrayList<Location> locations) {
		this.locations = locations;
	}
}
