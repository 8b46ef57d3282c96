/*
 * A list row that shows one work order. The constructor inflates a compact or a full layout
 * depending on the display mode and caches the child views; populateFrom then fills them from a
 * WorkOrder. The status icon is picked from the order's numeric status, and the address falls back
 * from the order to its location. The time slot shows the planned start time, or in compact mode
 * the location's post code, or nothing. The last order passed in is kept so callers can read it
 * back through getWorkOrder.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.WorkOrder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * WorkOrderView.java - View to contain the work order information on list
 */
public class WorkOrderView extends LinearLayout{
	
	private WorkOrder workOrder;
	ImageView icon;
	TextView location;
	
	TextView refNumber;
	TextView finCode;
	TextView hour;
	TextView description;
	TextView locationName;
	private String displayMode;
	
	TextView formsToSend;
	
	TextView formsSent;
	
	/**
	 * populateFrom - populates data to the view from database object
	 * 
	 * @param context
	 * @param workOrder
	 */
	public void populateFrom(final Context context,WorkOrder workOrder) {
		// Only an exact "Y" turns on the planned start time below; any other value falls through
		// to the post-code or hidden branch.
		String displayTime = DatabaseHelper.getInstance(context).getAppFeaturesValue("wo_list_display_plan_start_time");
		
		// The field is stored before the null check, so passing null clears the stored order but
		// leaves the child views showing whatever they showed before.
		this.workOrder = workOrder;
		
		if(workOrder == null){
			return;
		}
		this.setId(workOrder.getWorkOrderId());
		int presId = workOrder.getWomStatus();
		Log.d("WorkOrderView","WORK ORDER "+workOrder.getWorkOrderId()+" STATUS :"+presId + " DISPLAYMODE:"+this.displayMode);
		// Statuses are mapped to icons in groups; any code not listed here, for example 6, falls
		// to the planned icon in the final else, while 23 shares the ongoing icon with 3.
		if (presId == 1 || presId == 2 || presId == 7) {
			this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wo_status_new));
        } else if (presId == 3 || presId == 23) {
        	this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wo_status_ongoing));
        } else if (presId == 4 || presId == 8) {
        	this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wo_status_finished));
        } else if (presId == 5 || presId == 24) {
        	this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.form_send));
        } else if (presId == 25) {
        	this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wo_status_onhold));
        } else if (presId == 31 || presId == 32) {
        	this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wo_status_refuse));
        } else if (presId == 100080 || presId == 100100) {
        	this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wo_status_order_new));
        } else if (presId == 100081) {
        	this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wo_status_order_assigned));
        } else if (presId == 100082) {
        	this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wo_status_order_prepared));
        } else if (presId == 100083) {
        	this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wo_status_order_delivered));
        } else {
    	   this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.wo_status_planned));
        }
		
		Log.e("DatabaseHelper", "WO LOCATION:"+workOrder.getLocation());
		// Location text is only written when a location exists; otherwise both location views keep
		// what an earlier call set. locationName is checked for null because findViewById returns
		// null when the inflated layout has no view with that id.
		if (workOrder.getLocation() != null) {
			if(this.locationName!=null) this.locationName.setText(workOrder.getLocation().getName());
			// An order's own non-empty address takes priority over the location's full address.
			if(workOrder.getAddress()!=null && !workOrder.getAddress().equals("")){
				this.location.setText(workOrder.getAddress());	
			} 
			else{
				this.location.setText(workOrder.getLocation().getFullAddress());
			}
			Log.e("DatabaseHelper", "WO LOCATION address:"+workOrder.getLocation().getFullAddress());
		}
		// GONE removes the financial code view from the layout entirely when the order has no
		// assignment or no code.
		if(workOrder.getFcAssignment()!=null && workOrder.getFcAssignment().getMfcFinancialCode()!=null ){
			this.finCode.setVisibility(View.VISIBLE);
			this.finCode.setText(workOrder.getFcAssignment().getMfcFinancialCode().getName());	
		}
		else{
			this.finCode.setVisibility(View.GONE);
		}

		if(displayTime.equals("Y") && workOrder.getPlanStartTime()!=null ){
				this.hour.setVisibility(View.VISIBLE);
				// The UTC calendar only round-trips the Date and leaves the instant unchanged; the
				// formatter uses the device's zone, so an instant of 08:30 UTC shows as 10:30 on a
				// device at UTC+2.
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				cal.setTime(workOrder.getPlanStartTime());
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				formatter.setTimeZone(Calendar.getInstance().getTimeZone()); 
				this.hour.setText(formatter.format(cal.getTime()));
		}
		else{
			// Without a start time to show, compact rows reuse the hour view for the location's
			// post code, and full rows hide it.
			if(displayMode.equals("small") && workOrder.getLocation()!=null && workOrder.getLocation().getPostCode()!=null){
				this.hour.setVisibility(View.VISIBLE);
				this.hour.setText(workOrder.getLocation().getPostCode());
			}
			else{
				this.hour.setVisibility(View.GONE);	
			}
		}
		
		this.refNumber.setText(workOrder.getShortDesc());	
		
		// The short description is shown by default and is replaced by the reference number when
		// it is null or empty.
		if(workOrder.getShortDesc()==null || workOrder.getShortDesc().equals("")){
			this.refNumber.setText(workOrder.getRefNumber());
		}
		
		this.description.setText(workOrder.getDescription());		
		// The counters use INVISIBLE rather than GONE, so their space stays reserved and the row
		// does not shift when a count is zero or below.
		if(workOrder.getFormsToSend()>0){
			this.formsToSend.setVisibility(View.VISIBLE);
			this.formsToSend.setText(String.valueOf(workOrder.getFormsToSend()));
		}
		else{
			this.formsToSend.setVisibility(View.INVISIBLE);
		}
		if(workOrder.getFormsSent()>0){
			this.formsSent.setVisibility(View.VISIBLE);
			this.formsSent.setText(String.valueOf(workOrder.getFormsSent()));
		}
		else{
			this.formsSent.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * WorkOrderView constructor
	 * @param context
	 * @param mode
	 */	
	public WorkOrderView(Context context,String mode) {
		super(context);
		this.displayMode = mode;
		LayoutInflater li = LayoutInflater.from(context);
		Log.d("WorkOrderView","displayMode:"+mode);
		// Only the exact mode "small" selects the compact layout; every other mode inflates the
		// full one. The mode is also kept for populateFrom, which checks it again.
		if(displayMode.equals("small")){
			li.inflate(R.layout.work_order_small, this);
		}
		else{
			li.inflate(R.layout.work_order, this);
		}
		
		// Passing this as the root to inflate attaches the layout as children of this
		// LinearLayout, so these lookups find its views; they run once and are reused by every
		// populateFrom call.
		this.icon = (ImageView) findViewById(R.id.icon);
		this.location = (TextView) findViewById(R.id.location);
		this.locationName = (TextView) findViewById(R.id.locationName);
		this.refNumber = (TextView) findViewById(R.id.refNumber);
		this.finCode = (TextView) findViewById(R.id.finCode);
		this.hour = (TextView) findViewById(R.id.hour);
		this.description = (TextView) findViewById(R.id.description);
		this.formsToSend = (TextView) findViewById(R.id.formsToSend);
		this.formsSent = (TextView) findViewById(R.id.formsSent);
	}

	public WorkOrder getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(WorkOrder workOrder) {
		this.workOrder = workOrder;
	}

	
}
