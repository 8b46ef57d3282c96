/*
 * Form field for choosing a worker through an auto-complete box, storing its value as "name;id".
 * genUI reads the stored value back, loading the saved worker from DatabaseHelper when the id part
 * is present and not "0". Picking a suggestion sets selectedWorker and the text together.
 * getUIValue later rebuilds "name;id" from the typed text, using the selected worker, a name match
 * in the listener's workers, or "0" when nothing matches.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.view.WorkerAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.WorkerAutoCompleteView;

import java.util.ArrayList;

public class MFWorkerTextView extends FormElement {
	
	public static final String TAG=MFWorkerTextView.class.getName();
	/**
	 * These three fields are set in genUI, and getUIValue reads them, so genUI must run first.
	 */
	private WorkerAutoCompleteView myAutoComplete;
	private MfcMobileWorker selectedWorker;
	private WorkerAutoCompleteChangeListener changeListener;

	public MFWorkerTextView(int id, boolean mand,boolean readOnly, boolean hidden,String label) {
		super(id,mand,readOnly,hidden,label);
		// ";" stands for no name and no id.
		this.setValue(";");
	}

	@Override
	public void setValue(String value) {
		if(value.equals("")){
			this.value = ";";
		} else {
			this.value = value;
		}
	}

	/**
	 * The id comes from selectedWorker only while its full name still equals the text. Otherwise
	 * the first worker in changeListener.getWorkers() with that exact full name is used. Typing
	 * "Ann Lee" with no selection and no match gives "Ann Lee;0".
	 */
	@Override
	public String getUIValue() {
		Log.e(TAG, "value: "+myAutoComplete.getText().toString());
		String uiVal;
		uiVal = myAutoComplete.getText().toString();
		uiVal += ";";
		if(selectedWorker==null || !selectedWorker.getBusinessTier().getFullName().equals(myAutoComplete.getText().toString())){
			boolean found = false;
			for(MfcMobileWorker worker:changeListener.getWorkers()){
				if(worker.getBusinessTier().getFullName().equals(myAutoComplete.getText().toString())){
					found = true;
					uiVal += worker.getMfcMobileWorkerId();
					break;
				}
			}
			if(!found){
				uiVal+="0";
			}
		} else {
			uiVal+= selectedWorker.getMfcMobileWorkerId();
		}
		return uiVal;
	}

	@Override
	public View genUI(Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);
	     
		 //label element
		 TextView labelView = new TextView(ctx);
	     RelativeLayout.LayoutParams labelLayOutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     labelLayOutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
	     labelView.setLayoutParams(labelLayOutParams);
	     labelView.setId(this.getElementId());
	     labelView.setText(this.label);
	     labelView.setTextAppearance(ctx, R.style.formElementLabel);
	     
	     myAutoComplete = new WorkerAutoCompleteView(ctx);
	     ArrayList<MfcMobileWorker> workers = new ArrayList<MfcMobileWorker>();
	     // The adapter starts empty and is handed to the change listener together with the view.
	     final ArrayAdapter<MfcMobileWorker> myAdapter = new ArrayAdapter<MfcMobileWorker>(ctx,android.R.layout.simple_dropdown_item_1line,workers);
	     
	     changeListener = new WorkerAutoCompleteChangeListener(ctx,myAutoComplete,myAdapter);
	     myAutoComplete.addTextChangedListener(changeListener);
	     myAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 	    @Override
	 	    public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
	 	    	// Keeping the selection and setting the text to the same full name lets getUIValue
	 	    	// use selectedWorker's id directly.
	 	    	selectedWorker = (MfcMobileWorker)parent.getAdapter().getItem(position);
	 	    	myAutoComplete.setText(selectedWorker.getBusinessTier().getFullName());
			}
	 	});
	     myAutoComplete.setAdapter(myAdapter);
	     
	     RelativeLayout.LayoutParams textLayOutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     textLayOutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
	     myAutoComplete.setLayoutParams(textLayOutParams);
	     myAutoComplete.setId(this.getElementId());
	     Log.d("LocationTextView", "Value to split : "+this.getValue());
	     String[] values = this.getValue().split(";");
	     if(values.length > 0){
	    	 myAutoComplete.setText(values[0]);
	    	 // For "Ann Lee;17" the box shows "Ann Lee" and worker 17 is loaded with its business
	    	 // tier. An id of "0" or empty skips the lookup.
	    	 if(values.length > 1 && !values[1].equals("0") && !values[1].equals("")){
	    		 DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
	    		 try{
	    			 selectedWorker = dh.getMfcMobileWorker(Integer.valueOf(values[1]));
	    			 selectedWorker.setBusinessTier(dh.getBusinessTier(selectedWorker.getBusinessTierId()));
	    		 } catch (Exception e){}
	    	 }
	     }
	     if(this.readOnly){
	    	 // A null key listener stops typed input while keeping the text shown.
	    	 myAutoComplete.setKeyListener(null);
	     }

	     elementUI.addView(labelView);
	     elementUI.addView(myAutoComplete);

	     if(this.hidden){
	    	 elementUI.setVisibility(View.GONE);
	     }
	     
	     
		return elementUI;

		
	}

}
