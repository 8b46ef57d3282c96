/*
 * Shows services as checkable rows, sorted with CustomComparator when the adapter is built and
 * whenever the list is replaced, so each top-level service (parent id 0) is followed by its
 * children. When isMultiLevel finds any child, top-level rows become bold headers with no
 * description or checkbox. Other rows are indented. checkItem sets the model's checked flag, and
 * getView turns that flag into the checkbox state when the row is next drawn.
 */
package com.jaltalio.mobile.android.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.MfcService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MfcServiceListAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<MfcService> mfcServiceList;
	
	public MfcServiceListAdapter(Activity activity, ArrayList<MfcService> mfcServiceList) {
		super();
		this.activity = activity;
		this.mfcServiceList = mfcServiceList;
		// Collections.sort reorders the caller's own list in place, so the caller sees the same
		// order.
		Collections.sort(mfcServiceList, new CustomComparator());
	}
	
	public void setMfcServiceList(ArrayList<MfcService> mfcServiceList) {
		this.mfcServiceList = mfcServiceList;
		Collections.sort(mfcServiceList, new CustomComparator());
	}

	public int getCount() {
		return mfcServiceList.size();
	}

	public void checkItem(MfcService serv){
		// Marks every service with a matching id, so duplicates are all checked. Nothing is ever
		// unchecked here.
		for (int i=0;i<mfcServiceList.size();i++){
			MfcService cur = mfcServiceList.get(i);
			if(cur.getMfcServiceId()==serv.getMfcServiceId()){
				cur.setChecked(true);;
			}
		}
	}
	
	/**
	 * True when at least one service has a positive parent id. The whole list is scanned on every
	 * call, once per row drawn.
	 */
	public boolean isMultiLevel(){
		boolean ret = false;
		for (MfcService serv:mfcServiceList){
			if(serv.getParentMfcServiceId()>0){
				ret=true;
			}
		}
		
		return ret;
	}
	
	public MfcService getItem(int position) {
		return mfcServiceList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MfcService code = mfcServiceList.get(position);		
		View v = activity.getLayoutInflater().inflate(R.layout.mfc_service_check_view, null);		
		
		boolean isMultiLevel = isMultiLevel();
		
		TextView codeName = (TextView) v.findViewById(R.id.codeName);
		TextView description = (TextView) v.findViewById(R.id.description);
		CheckedTextView checkbox = (CheckedTextView) v.findViewById(R.id.checkedTextView1);		
		
		// A top-level row in a multi-level list becomes a header. Every other row, including all
		// rows of a flat list, gets 30 pixels of left padding.
		if(code.getParentMfcServiceId()==0 && isMultiLevel){
			codeName.setTypeface(null, Typeface.BOLD);
		}else{
			codeName.setPadding(30,0,0,0);
		}
		
		String codeStr = code.getName();
		// With short name AB and name Repair the label reads [AB] - Repair. A null or empty short
		// name leaves just the name.
		if(code.getShortName()!=null && !code.getShortName().equals("")){
			codeStr = "["+code.getShortName()+"] - "+code.getName();			
		}
		codeName.setText(codeStr );
		
		if(code.getParentMfcServiceId()==0 && isMultiLevel){
			description.setVisibility(View.GONE);
		}else{
			if(code.getDescription()!=null && !code.getDescription().equals("")){				
				description.setVisibility(View.VISIBLE);
				description.setText(code.getDescription());
				description.setPadding(30,0,0,0);
			}else{
				description.setVisibility(View.GONE);
			}
		}
		
		if(isMultiLevel && code.getParentMfcServiceId()==0){
			checkbox.setVisibility(View.GONE);
		}else{
			checkbox.setVisibility(View.VISIBLE);
			if(code.isChecked()){
				// The view is freshly inflated, so toggle flips the state the layout gives it,
				// once for a checked service.
				checkbox.toggle();
			}
		}
		
		return v;
	}
	
	/**
	 * Top-level services sort by id, each child after its parent, and children compare by parent
	 * id, then by id. For example, a child of 3 against top-level 5: parent 3 < 5 gives 1, so the
	 * child comes first. Equal ids return 1, never 0.
	 */
	public class CustomComparator implements Comparator<MfcService> {
		@Override
		public int compare(MfcService o1, MfcService o2) {	
			
			if(o1.getParentMfcServiceId()==0){ //o1 key of comparison
				if(o2.getParentMfcServiceId()>0){ //o2 son !
					if(o2.getParentMfcServiceId()<o1.getMfcServiceId()){ //o2<o1
						return 1;         //o2 before o1
					}else{
						return -1;        //o2 after o1
					}
				}else{ //o2 not son !
					if(o2.getMfcServiceId()>o1.getMfcServiceId()){
						return -1;       //o2 after o1
					}else{
						return 1;
					}				
				}			
			}else{ //o1 son
				if(o2.getParentMfcServiceId()==0){ //o2 possibly father of o1
					if(o2.getMfcServiceId()>o1.getParentMfcServiceId()){
						return -1;
					}else{
						return 1;
					}
				}else{ //o2 & o1 on same level ok
					if(o1.getParentMfcServiceId()<o2.getParentMfcServiceId()){
						return -1;       //o1 parent before o2 parent
					}
					if(o1.getParentMfcServiceId()>o2.getParentMfcServiceId()){
						return 1;
					}
					if(o2.getMfcServiceId()>o1.getMfcServiceId()){
						return -1;       //o2 after o1
					}else{
						return 1;
					}				
				}
			}
		}
	}
}
