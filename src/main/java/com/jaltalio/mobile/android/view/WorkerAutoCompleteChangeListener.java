/*
 * Watches typing in a worker auto-complete field. For each change that does not come from picking
 * a suggestion, it loads the mobile workers whose full name contains the input and installs a new
 * dropdown adapter over them. The latest result list is held in a field that getWorkers returns
 * and setWorkerss replaces.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MfcMobileWorker;

import java.util.ArrayList;

public class WorkerAutoCompleteChangeListener implements TextWatcher {

	public final static String TAG = "AddWorkerAutoComplete";
    
    private WorkerAutoCompleteView myAutoComplete;
    // adapter for auto-complete
    private ArrayAdapter<MfcMobileWorker> myAdapter;
    // for database operations
    Context context;

    // just to add some initial value
    private ArrayList<MfcMobileWorker> workers = new ArrayList<MfcMobileWorker>();
 
    public WorkerAutoCompleteChangeListener( Context context, WorkerAutoCompleteView myAutoComplete, ArrayAdapter<MfcMobileWorker> myAdapter) {
        this.context = context;
        this.myAutoComplete = myAutoComplete;
        this.myAdapter = myAdapter;
    }
    
 
    @Override
    public void afterTextChanged(Editable arg0) {
 
    }
 
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 
    }
 
    @Override
    public void onTextChanged(CharSequence userInput, int start, int before, int count) {
    	// Setting a picked suggestion's text triggers this callback again; skipping it keeps the
    	// selection from being turned into a new search.
    	if (myAutoComplete.isPerformingCompletion()) {
            // An item has been selected from the list. Ignore.
            return;
        }
    	
        Log.e(TAG, "User input: " + userInput);
 
        // First and last name are joined with a space before matching, so "n Sm" can match John
        // Smith; quotes are doubled to keep the input inside the SQL literal.
        String whereClause = " and FIRST_NAME||' '||LAST_NAME like '%" + userInput.toString().replace("'", "''") + "%'";
        // update the adapter
        workers = DatabaseHelper.getInstance(context).getMfcMobileWorkers(whereClause);
        Log.e(TAG, "workers found : "+ workers.size());
        myAdapter.notifyDataSetChanged();
        // A fresh ArrayAdapter with the platform one-line dropdown row replaces the one given to
        // the constructor; each row shows the worker's toString text.
        myAdapter = new ArrayAdapter<MfcMobileWorker>(context, android.R.layout.simple_dropdown_item_1line, workers);
        myAutoComplete.setAdapter(myAdapter);
    }

	/**
	 * @return the workers
	 */
	public ArrayList<MfcMobileWorker> getWorkers() {
		return workers;
	}

	/**
	 * @param locations the workers to set
	 */
	public void setWorkerss(ArrayList<MfcMobileWorker> locations) {
		// Only the stored list is replaced; the adapter on the view is rebuilt at the next text
		// change.
		this.workers = locations;
	}
}
