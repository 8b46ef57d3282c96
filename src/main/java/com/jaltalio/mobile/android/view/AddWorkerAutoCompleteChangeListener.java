/*
 * Refreshes worker suggestions for an autocomplete field each time its text changes. On every edit
 * that is not a list selection, onTextChanged builds an SQL condition from the typed text and may
 * add an exclusion list. It asks DatabaseHelper for the matching workers and sets a new
 * ArrayAdapter over them on the view. The adapter field is replaced on each search, so the adapter
 * passed to the constructor is only in use until the first keystroke.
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

public class AddWorkerAutoCompleteChangeListener implements TextWatcher {

	public static final String TAG = "AddWorkerAutoComplete";

	Context context;
	private CustomAutoCompleteView myAutoComplete;
	private ArrayAdapter<MfcMobileWorker> myAdapter;
	private ArrayList<MfcMobileWorker> workers = new ArrayList<MfcMobileWorker>();
	/**
	 * Appended right after "not in", so it must already be a parenthesised list of worker ids,
	 * such as "(3,7)". When it is null, no exclusion is added.
	 */
	private String notIn;

	// Constructor
	public AddWorkerAutoCompleteChangeListener(Context context,
			CustomAutoCompleteView myAutoComplete,
			ArrayAdapter<MfcMobileWorker> myAdapter, String notIn) {
		this.context = context;
		this.myAutoComplete = myAutoComplete;
		this.myAdapter = myAdapter;
		this.notIn = notIn;
	}

	@Override
	public void onTextChanged(CharSequence userInput, int start, int before,
			int count) {

		if (myAutoComplete.isPerformingCompletion()) {
			// An item has been selected from the list. Ignore.
			return;
		}
		Log.e(TAG, "User input: " + userInput);

		// The fragment begins with " and" rather than " where". Single quotes are doubled, so
		// typing O'Brien gives like '%O''Brien%'. The match runs against first name, last name and
		// company number joined by spaces, so "ann 12" can match across two fields.
		String whereClause = " and FIRST_NAME||' '||LAST_NAME||' '||COMPANY_NR like '%"
				+ userInput.toString().replace("'", "''") + "%'";
		if (notIn != null) {
			whereClause += " and mw.MFC_MOBILE_WORKER_ID not in" + notIn;
		}
		workers = DatabaseHelper.getInstance(context).getMfcMobileWorkers(
				whereClause);

		Log.e(TAG, "Workers found : " + workers.size());

		// update the adapater
		myAdapter.notifyDataSetChanged();
		// Builds a fresh adapter over the new result list and sets it on the view, replacing the
		// one shown before.
		myAdapter = new ArrayAdapter<MfcMobileWorker>(context,
				android.R.layout.simple_dropdown_item_1line, workers);
		myAutoComplete.setAdapter(myAdapter);
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

}
