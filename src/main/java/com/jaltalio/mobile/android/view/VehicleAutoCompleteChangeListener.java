/*
 * Refreshes vehicle suggestions for an autocomplete field on each edit that is not a list
 * selection. The query keeps vehicles where the company number or the number plate is non-empty,
 * adds the caller's condition, and matches the typed text case-insensitively against either field.
 * The results are wrapped in a new VehicleListAdapter using vehicle_view and set on the view. The
 * latest list stays available through getVehicles.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.view.adapter.VehicleListAdapter;

import java.util.ArrayList;

public class VehicleAutoCompleteChangeListener implements TextWatcher {

	public static final String TAG = VehicleAutoCompleteChangeListener.class.getName();

	private Context ctx;
	private VehicleAutoCompleteView myAutoComplete;
	private VehicleListAdapter myAdapter;
	private ArrayList<MfcVehicle> vehicles = new ArrayList<MfcVehicle>();
	/**
	 * Inserted between the base condition and the search condition, so it must be empty or begin
	 * with " and".
	 */
	private String whereClause;

		
	
	// Constructor
		public VehicleAutoCompleteChangeListener( Context ctx, VehicleAutoCompleteView myAutoComplete,
				VehicleListAdapter myAdapter, String whereClause) {
			this.ctx = ctx;
			this.myAutoComplete = myAutoComplete;
			this.myAdapter = myAdapter;
			this.whereClause = whereClause;
		}
	public void onTextChanged(CharSequence userInput, int start, int before,
			int count) {

		if (myAutoComplete.isPerformingCompletion()){
			// An item has been selected from the list. Ignore.
			return;
		}
		Log.e(TAG, "User input: " + userInput);

		// The text has its quotes doubled and is then uppercased, and it is compared with upper()
		// of each column. For example, "ab-1" matches a plate "AB-123" or a company number
		// containing "AB-1".
		vehicles = DatabaseHelper.getInstance(ctx).getMfcVehicles(" where (company_nr != '' or numberplate != '') " + whereClause + " and (upper(company_nr) like '%"+userInput.toString().replace("'", "''").toUpperCase()+"%' or upper(numberplate) like '%"+userInput.toString().replace("'", "''").toUpperCase()+"%')");

		Log.e(TAG, "MfcVehicles found : " + vehicles.size() );
		
		//update the adapater
		myAdapter.notifyDataSetChanged();
		// A new adapter over the fresh results replaces the current one on the view.
		myAdapter = new VehicleListAdapter( ctx , R.layout.vehicle_view,
				vehicles);
		myAutoComplete.setAdapter(myAdapter);
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	
	public ArrayList<MfcVehicle> getVehicles() {
		return vehicles;
	}

	public void setVehicles(ArrayList<MfcVehicle> vehicles) {
		this.vehicles = vehicles;
	}

	

}
