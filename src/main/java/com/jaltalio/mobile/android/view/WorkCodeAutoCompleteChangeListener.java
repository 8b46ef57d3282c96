/*
 * Watches typing in a custom auto-complete field. On each text change that does not come from
 * picking a suggestion, it queries the database for distinct financial codes whose name, or whose
 * location's name, contains the typed text, and then installs a new adapter over the results. The
 * caller's where clause is appended straight after a fixed non-empty-name condition, so it has to
 * be empty or start with a connective such as "and".
 */
package com.jaltalio.mobile.android.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.view.adapter.WorkCodeListAdapter;

import java.util.ArrayList;

public class WorkCodeAutoCompleteChangeListener implements TextWatcher {
	
	public final static String TAG = WorkCodeAutoCompleteChangeListener.class.getName();
    
    private CustomAutoCompleteView myAutoComplete;
    // adapter for auto-complete
    private WorkCodeListAdapter myAdapter;
    // for database operations
    private Activity activity;
    // where clause for custom filters
    private String whereClause;
    // just to add some initial value
    private ArrayList<MfcFinancialCode> codes = new ArrayList<MfcFinancialCode>();
 
    public WorkCodeAutoCompleteChangeListener(Activity activity, CustomAutoCompleteView myAutoComplete, WorkCodeListAdapter myAdapter,String whereClause) {
        this.activity = activity;
        this.myAutoComplete = myAutoComplete;
        this.myAdapter = myAdapter;
        this.whereClause = whereClause;
    }
    
 
    @Override
    public void afterTextChanged(Editable arg0) {
 
    }
 
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
 
    }
 
    @Override
    public void onTextChanged(CharSequence userInput, int start, int before,
            int count) {
    	// Picking a suggestion writes its text into the field, which fires this callback again;
    	// returning here stops that write from starting a new query.
    	if (myAutoComplete.isPerformingCompletion()) {
            // An item has been selected from the list. Ignore.
            return;
        }
    	
        Log.e(TAG, "User input: " + userInput);
 
        DatabaseHelper db = DatabaseHelper.getInstance(activity);
 
        // update the adapter
        String wclauseyo = " where mfc.name is not null and mfc.name!='' "+whereClause;
        // Single quotes are doubled so the typed text stays inside the SQL string literal, and
        // both sides are upper-cased so the contains match ignores case; typing O'Brien produces
        // the pattern '%O''BRIEN%'.
        wclauseyo +=" and (upper(mfc.name) like '%" + userInput.toString().replace("'", "''").toUpperCase() + "%' or upper(loc.name) like '%" + userInput.toString().replace("'", "''").toUpperCase() + "%')";
        codes = db.getDistinctMfcFinancialCodes(wclauseyo);
        
        Log.e(TAG, "WorkCodes found : "+ codes.size());
        myAdapter.notifyDataSetChanged();
        // The new adapter over the fresh list, using the fin_code_view row layout, replaces the
        // one passed to the constructor and is set on the field, so the dropdown shows the new
        // matches.
        myAdapter = new WorkCodeListAdapter(activity, R.layout.fin_code_view, codes);
        myAutoComplete.setAdapter(myAdapter);
    }
 
}
