/*
 * Holds one activity line of six text values (date, worker name, hours, extra hours, start time,
 * kilometres), builds an editable vertical form for them, and turns them into a FormData record.
 * Callers are expected to run genUI first, which creates the input widgets and stores the Context.
 * After that come fillFromUI to copy widget values back into the fields, then validate and
 * genFormData. genFormData joins the values with semicolons in the same order the array
 * constructor reads them, so a saved record can be split and passed back in.
 */
package com.jaltalio.mobile.android.view.model.bemaintenance;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.view.AddWorkerAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.CustomAutoCompleteView;
import com.jaltalio.mobile.android.view.model.MFEditText;
import com.jaltalio.mobile.android.view.model.MFSelectDate;
import com.jaltalio.mobile.android.view.model.MFSelectTime;
import com.jaltalio.mobile.android.view.model.MFTextView;

import java.util.ArrayList;

public class BMActivity {

	private String date;
	private String name;
	private String hours;
	private String extraHours;
	private String startTime;
	private String mobilityKm;
	
	/**
	 * Set only when a suggestion is picked from the autocomplete list of a new entry; otherwise it
	 * keeps its default of 0.
	 */
	private int selectedPersonId;
	
	private MFSelectDate dateEl;
	private CustomAutoCompleteView myAutoComplete;
	private MFSelectTime startTimeEl;
	private MFEditText hoursEl;
	private MFEditText extraHoursEl;
	private MFEditText mobilityKmEl;
	private MFEditText nameEl;
	
	/**
	 * Stored by genUI and used later by validate to look up error strings, so validate throws a
	 * NullPointerException if genUI has not run.
	 */
	private Context ctx;
	
	public BMActivity(){}
	
	/**
	 * Reads positions 0 to 5 in the order genFormData writes them; an array with fewer than six
	 * entries throws ArrayIndexOutOfBoundsException.
	 */
	public BMActivity(String[] arr){
		this.date = arr[0];
		this.name = arr[1];
		this.hours = arr[2];
		this.extraHours = arr[3];
		this.startTime = arr[4];
		this.mobilityKm = arr[5];
	}
	
	/**
	 * isNew chooses between a searchable worker field and a read-only one showing the stored name.
	 * Every input is prefilled from the current field values and kept in a field so fillFromUI can
	 * read it back later.
	 */
	public View genUI(Context ctx, boolean isNew){
		this.ctx = ctx;
		ScrollView root = new ScrollView(ctx);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// ----- FILL UI ------
		
		FormTypeField datefield = new FormTypeField(1, 0, 0, 0, "", "", "", "", "", "", "Date", 0, "", "", "", "");
		dateEl = new MFSelectDate(10, true, false, false, ctx.getResources().getString(R.string.wo_bem_regie_s2_add_date));
		dateEl.setFormTypeField(datefield);
		dateEl.setValue(date);
		layout.addView(dateEl.genUI(ctx));
		
		// ------- autocomplete employee name
		myAutoComplete = new CustomAutoCompleteView(ctx);
		// For a new entry the adapter starts empty and is handed to the text-change listener along
		// with the view, so suggestions come from that listener as the user types.
		if(isNew){
			ArrayAdapter<MfcMobileWorker> myAdapter = new ArrayAdapter<MfcMobileWorker>(ctx, android.R.layout.simple_dropdown_item_1line, new ArrayList<MfcMobileWorker>());
			myAutoComplete.addTextChangedListener(new AddWorkerAutoCompleteChangeListener(ctx, myAutoComplete, myAdapter, null));
			myAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    	Log.d("TeamMgrActivity", "WORKER SELECTED : " + position);
			    	// The clicked row is looked up in the adapter holding the suggestions, and
			    	// only its worker id is kept; fillFromUI still stores the visible text as
			    	// name.
			    	selectedPersonId = ((MfcMobileWorker)parent.getAdapter().getItem(position)).getMfcMobileWorkerId();
			    }
			});
			myAutoComplete.setAdapter(myAdapter);
		}
		else{
			// An existing entry shows the stored name with editing disabled, so its worker cannot
			// be changed here.
			myAutoComplete.setText(name);
			myAutoComplete.setEnabled(false);
			myAutoComplete.setTextColor(Color.WHITE);
		}
		MFTextView vTeam = new MFTextView(11, true, false, false, ctx.getResources().getString(R.string.wo_bem_regie_s2_add_tech));
		// The label is added before the autocomplete view so that it appears above it in the
		// vertical layout.
		layout.addView(vTeam.genUI(ctx));
		layout.addView(myAutoComplete);
		//-----------------------------------
		
				
		FormTypeField starttimefield = new FormTypeField(5, 0, 0, 0, "", "", "", "", "", "", "Start time", 0, "", "", "", "");
		startTimeEl = new MFSelectTime(14, true, false, false, ctx.getResources().getString(R.string.wo_bem_regie_s2_add_start));
		startTimeEl.setFormTypeField(starttimefield);
		startTimeEl.setValue(startTime);
		layout.addView(startTimeEl.genUI(ctx));

		FormTypeField hrsfield = new FormTypeField(3, 0, 0, 0, "", "", "", "INTEGER", "", "", ctx.getResources().getString(R.string.wo_bem_regie_s2_add_hrn), 0, "", "", "", "");
		hoursEl = new MFEditText(12, true, false, false, ctx.getResources().getString(R.string.wo_bem_regie_s2_add_hrn));
		hoursEl.setValue(hours);
		hoursEl.setFormTypeField(hrsfield);
		hoursEl.setValue(hours);
		layout.addView(hoursEl.genUI(ctx));
		
		FormTypeField xhrsfield = new FormTypeField(4, 0, 0, 0, "", "", "", "INTEGER", "", "", ctx.getResources().getString(R.string.wo_bem_regie_s2_add_hre), 0, "", "", "", "");
		extraHoursEl = new MFEditText(13, true, false, false, ctx.getResources().getString(R.string.wo_bem_regie_s2_add_hre));
		extraHoursEl.setValue(extraHours);
		extraHoursEl.setFormTypeField(xhrsfield);
		extraHoursEl.setValue(extraHours);
		layout.addView(extraHoursEl.genUI(ctx));
		
		FormTypeField kmfield = new FormTypeField(6, 0, 0, 0, "", "", "", "INTEGER", "", "", ctx.getResources().getString(R.string.wo_bem_regie_s2_add_km), 0, "", "", "", "");
		mobilityKmEl = new MFEditText(15, true, false, false, ctx.getResources().getString(R.string.wo_bem_regie_s2_add_km));
		mobilityKmEl.setFormTypeField(kmfield);
		mobilityKmEl.setValue(mobilityKm);
		layout.addView(mobilityKmEl.genUI(ctx));
		
		// ----- END FILL -------
		
		
		root.addView(layout);
		return root;
	}

	/**
	 * Must run after genUI, because every element field is null until then; it overwrites all six
	 * values, including name, from the widgets.
	 */
	public void fillFromUI(){
		date = dateEl.getUIValue();
		name = myAutoComplete.getText().toString();
		startTime = startTimeEl.getUIValue();
		hours = hoursEl.getUIValue();
		extraHours = extraHoursEl.getUIValue();
		mobilityKm = mobilityKmEl.getUIValue();
		
	}
	
	/**
	 * Adds one error message for each empty required value and returns an empty string when date,
	 * name, hours and extra hours are all filled; start time and kilometres are not checked. A
	 * null field throws NullPointerException, so fillFromUI or the array constructor must set the
	 * values first.
	 */
	public String validate(){
		String toReturn = "";
		if(date.equals("")) { toReturn += ctx.getResources().getString(R.string.wo_bem_regie_s2_add_error_1); }
		if(name.equals("")){ toReturn += ctx.getResources().getString(R.string.wo_bem_regie_s2_add_error_2); }
		if(hours.equals("")){ toReturn += ctx.getResources().getString(R.string.wo_bem_regie_s2_add_error_3); }
		if(extraHours.equals("")){ toReturn += ctx.getResources().getString(R.string.wo_bem_regie_s2_add_error_4); }
		return toReturn;
	}

	public FormData genFormData(int formTypeFieldId){
		// Example: the values "a", "b", "8", "0", "c", "12" become "a;b;8;0;c;12". A null field is
		// written as the text "null".
		String vals = date + ";" + name + ";" + hours + ";" + extraHours + ";" + startTime + ";" + mobilityKm;
		
		FormData fd = new FormData();
		fd.setFormTypeFieldId(formTypeFieldId);
		// This fixed tag sets these records apart from the ones BMMaterial builds, which use
		// "BMMaterial".
		fd.setFieldName("BMActivity");
		fd.setFieldData(vals);
		return fd;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getExtraHours() {
		return extraHours;
	}

	public void setExtraHours(String extraHours) {
		this.extraHours = extraHours;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getMobilityKm() {
		return mobilityKm;
	}

	public void setMobilityKm(String mobilityKm) {
		this.mobilityKm = mobilityKm;
	}
	
	
}
