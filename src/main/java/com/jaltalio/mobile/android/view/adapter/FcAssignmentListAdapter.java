/*
 * Backs a checkable list of financial code assignments, building one row for each assignment with
 * the code's label, its description and a checkbox. The checked state lives on each FcAssignment
 * object. checkItem marks entries by id, and getView then draws those entries ticked.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FcAssignment;

import java.util.ArrayList;
import java.util.List;

public class FcAssignmentListAdapter extends BaseAdapter{
	
	private Activity activity;
	private List<FcAssignment> fcAssignmentList;
	
	public FcAssignmentListAdapter(Activity activity, ArrayList<FcAssignment> fcAssignmentList) {
		this.activity = activity;
		this.fcAssignmentList = fcAssignmentList;
	}

	/**
	 * Only the list reference is swapped; the list redraws after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setFcAssignmentList(ArrayList<FcAssignment> fcAssignmentList) {
		this.fcAssignmentList = fcAssignmentList;
	}

	@Override
	public int getCount() {
		return fcAssignmentList.size();
	}

	/**
	 * Matches by assignment id rather than by object, so every entry with the given id is checked;
	 * nothing is ever unchecked here.
	 */
	public void checkItem(FcAssignment serv){
		for(int i=0;i<this.fcAssignmentList.size();i++){
			FcAssignment cur = this.fcAssignmentList.get(i);
			if(cur.getFcAssignmentId()==serv.getFcAssignmentId()){
				cur.setChecked(true);
			}
		}
	}
	
	@Override
	public FcAssignment getItem(int position) {
		return fcAssignmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FcAssignment fca = fcAssignmentList.get(position);
		// A new row is inflated for every position and convertView is ignored, so each checkbox
		// starts unchecked and the single toggle below ticks exactly the checked entries.
		View v = activity.getLayoutInflater().inflate(R.layout.mfc_service_check_view, null);
		TextView codeName = (TextView) v.findViewById(R.id.codeName);
		TextView description = (TextView) v.findViewById(R.id.description);
		CheckedTextView checkbox = (CheckedTextView) v.findViewById(R.id.checkedTextView1);
		codeName.setPadding(30, 0, 0, 0);
		String codeStr = fca.getMfcFinancialCode().getName();
		// When a reference number is present the label reads "[R12] - Name"; a null or empty
		// reference leaves just the name.
		if(fca.getMfcFinancialCode().getRefNumber()!=null && !fca.getMfcFinancialCode().getRefNumber().equals("")){
			codeStr = "["+fca.getMfcFinancialCode().getRefNumber()+"] - "+fca.getMfcFinancialCode().getName();
		}
		codeName.setText(codeStr);
		description.setVisibility(View.VISIBLE);
		description.setText(fca.getMfcFinancialCode().getDescription());
	    // The description gets the same 30-pixel left padding as the name, so the two texts line
	    // up.
	    description.setPadding(30, 0, 0, 0);
	    checkbox.setVisibility(View.VISIBLE);
	    if(fca.isChecked()){
	    	checkbox.toggle();
	    }
		return v;
	}

	

}
