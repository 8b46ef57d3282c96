/*
 * Form field that shows a vehicle name as a tappable, non-typing text box and keeps its value as a
 * semicolon-separated string whose first part is the displayed text. An empty value is stored as
 * ";" so the value is never an empty string. Taps hand the choice off to an optional Callback, and
 * the new value comes back through updateValue, which needs the text box that genUI creates.
 * getUIValue returns the stored string as is, not the box's text.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.callback.Callback;

public class MFVehicleTextView extends FormElement {

	public static final String TAG=MFVehicleTextView.class.getName();
	private EditText txt;
	private Callback callback;

	public MFVehicleTextView(int id, boolean mand,boolean readOnly, boolean hidden,String label) {
		super(id,mand,readOnly,hidden,label);
		// Starts as ";", so before any value is set the text box stays empty.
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
	 * Called after a vehicle is picked; txt must already exist, so genUI has to run first. For
	 * "Van 3;42" it stores the whole string and shows "Van 3".
	 */
	public void updateValue(String newVal){
		if(newVal == null || newVal.equals("")){
			this.value = ";";
		} else {
			this.value = newVal;
		}
		String[] values = this.getValue().split(";");
		// ";".split(";") yields an empty array, so the length check keeps the box blank instead of
		// failing on index 0.
		if(values.length > 0){
			txt.setText(values[0]);
		}
	}

	@Override
	public String getUIValue() {
		return value;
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
	     
	     txt = new EditText(ctx);
	     RelativeLayout.LayoutParams textLayOutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     textLayOutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
	     txt.setLayoutParams(textLayOutParams);
	     txt.setId(this.elementId);
	     Log.d(TAG, "Value to split : "+this.getValue());
	     String[] values = this.getValue().split(";");
	     if(values.length > 0){
	    	 txt.setText(values[0]);
	     }
	     
	     // Enabled but not focusable, so no keyboard opens and a tap goes to the click listener
	     // instead.
	     txt.setEnabled(true);
	     txt.setFocusable(false);
	     //transform enabled EditText in button
	     if(!this.readOnly){
		     txt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//notify the callback that a vehicle has to be selected
					Log.d(TAG, "Vehicle select clicked");
					v.setBackgroundResource(R.drawable.list_selector_even);
					if(callback!=null){
						// With no callback set, taps only change the background.
						callback.callbackCall(-1);
					}
				}
			});
	     }

	     elementUI.addView(labelView);
	     elementUI.addView(txt);

	     if(this.hidden){
	    	 elementUI.setVisibility(View.GONE);
	     }
	     
	     
		return elementUI;
	}
	
	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
