/*
 * Builds a form element that shows one radio button per option in a horizontal row, each under its
 * own caption, and reports the stored value of the chosen option. fieldValues holds the stored
 * values and values holds the captions at matching indices. genUI gives the button at index k the
 * view id k+1, and getUIValue maps that id back into fieldValues. The buttons sit in separate
 * layouts, so their click listeners uncheck the others by hand through radioList. genUI fills
 * radioList, so getUIValue needs genUI to have run.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;

import java.util.ArrayList;

public class MFHorizontalRadioGroup extends FormElement {
	
	/**
	 * Buttons from the latest genUI call, in option order.
	 */
	private ArrayList<RadioButton>radioList;
	private ArrayList<FormTypeFieldValue>fieldValues;
	private ArrayList<String>values;
	
	public ArrayList<FormTypeFieldValue> getFieldValues() {
		return fieldValues;
	}
	public void setFieldValues(ArrayList<FormTypeFieldValue> fieldValues) {
		this.fieldValues = fieldValues;
	}
	public ArrayList<String> getValues() {
		return values;
	}
	public void setValues(ArrayList<String> values) {
		this.values = values;
	}
	/**
	 * values needs at least as many entries as fieldValues, because genUI reads values.get(k) for
	 * every option index.
	 */
	public MFHorizontalRadioGroup(int elementId, boolean mandatory,	boolean readOnly,boolean hidden, String label, ArrayList<FormTypeFieldValue> fieldValues, ArrayList<String> values ) {
		super(elementId, mandatory,  readOnly,  hidden, label);
		this.fieldValues = fieldValues;
		this.values = values;
	}
	@Override
	public String getUIValue() {
		String value ="";
		// If no button is checked, the result is the empty string. If several are checked, the
		// last one in list order wins. For example, a checked button with id 3 maps to
		// fieldValues.get(2).
		for(RadioButton radio: radioList){
			if(radio.isChecked())
				value =fieldValues.get(Integer.valueOf(radio.getId())-1).getFieldValue();
		}
		Log.e("MFRadioGroup-getUIValue", "value: " +value);
		return value;			
	}

	@Override
	public View genUI(Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);
		
		TextView label_v = new TextView(ctx);
		RelativeLayout.LayoutParams lView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		label_v.setLayoutParams(lView);
		label_v.setId(elementId); //set an element id to this view
		label_v.setText(label);
		label_v.setTextAppearance(ctx, R.style.formElementLabel);
	
		Log.e("MFRadioGroup-genUI", "label: " +label+", value: " +value);
		// The list is recreated on each call, so it holds only the buttons of the view being built
		// now.
		radioList = new ArrayList<RadioButton>();
		
		LinearLayout group = new LinearLayout(ctx);
		group.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		group.setLayoutParams(param);
		// Zero width with weight 1 splits the row equally. With three options, each takes a third
		// of the width less its 10-pixel side margins.
		LinearLayout.LayoutParams vParam =  new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		vParam.weight = 1;
		vParam.gravity =Gravity.CENTER_HORIZONTAL;
		vParam.rightMargin =10;
		vParam.leftMargin = 10;
		LinearLayout.LayoutParams radioParam =  new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		radioParam.gravity = Gravity.CENTER_HORIZONTAL; 
		for(int k = 0; k < fieldValues.size(); k++){
			String val = values.get(k);
			FormTypeFieldValue ftfv = fieldValues.get(k);
			LinearLayout vLayout = new LinearLayout(ctx);
			vLayout.setOrientation(LinearLayout.VERTICAL);
			vLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			TextView head =  new TextView(ctx);
			head.setText(val);
			head.setWidth(0);
			head.setHeight(70); 
			head.setGravity(Gravity.CENTER);
			vLayout.addView(head);
			
			final RadioButton subradio = new RadioButton(ctx);
			// Ids start at 1, not 0; getUIValue subtracts 1 to get back the list index.
			subradio.setId(k+1);
			subradio.setGravity(Gravity.CENTER_HORIZONTAL);
			// Pre-checks the option whose stored value equals the element's current value; a null
			// current value matches no option.
			if(ftfv.getFieldValue().equals(value)){
				Log.e("MFRadioGroup-genUI", "value match: setSelected");
				subradio.setChecked(true);
			}
			// Read-only buttons are made non-clickable and get no listener, so their checked state
			// stays as built.
			if(readOnly)
				subradio.setClickable(false);
			else
				subradio.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Checks this button and unchecks every other one in radioList, which
						// gives single choice across the separate layouts.
						subradio.setChecked(true);
						for(RadioButton radio: radioList)
							if(radio.getId() != subradio.getId())
								radio.setChecked(false);	
					}
				});
			radioList.add(subradio);
			vLayout.addView(subradio, radioParam);
			
			//add to view 
			group.addView(vLayout, vParam);
		}
		
		elementUI.addView(label_v);
		elementUI.addView(group);
		
		if(hidden)
			elementUI.setVisibility(View.GONE);
		return elementUI;
	}

}
