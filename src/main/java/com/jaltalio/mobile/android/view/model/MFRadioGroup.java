/*
 * Models a single-choice form field as a labelled radio group. values supplies the text shown for
 * each button, and fieldValues supplies the code stored for the button at the same index, so the
 * two lists run in parallel. genUI checks the button whose code equals the element's current
 * value, and getUIValue maps the checked button back to its code. getUIValue needs genUI to have
 * run first because it reads the radio group genUI creates.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;

import java.util.ArrayList;

public class MFRadioGroup extends FormElement {

	private RadioGroup radio;
	private ArrayList<FormTypeFieldValue> fieldValues;
	private ArrayList<String> values;
	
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

	public MFRadioGroup(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label, ArrayList<FormTypeFieldValue> fieldValues, ArrayList<String> values) {
		super(elementId, mandatory, readOnly, hidden, label);
		Log.d("MFRadioGroup", label + " is mandatory? " + mandatory);
		this.fieldValues = fieldValues;
		this.values = values;
	}
	
	@Override
	public String getUIValue() {
		
		String value = "";
		for (int j=0; j<radio.getChildCount(); j++){
			RadioButton radiob = (RadioButton) radio.getChildAt(j);
			if (radiob.isChecked()) {
				value = this.fieldValues.get(j).getFieldValue();
			}
		}
		Log.e("MFRadioGroup-getUIValue", "value: " + value);

		return value;
	}

	@Override
	public View genUI(Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);
		
		TextView labelView = new TextView(ctx);
		RelativeLayout.LayoutParams labelParams =
		new RelativeLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		labelView.setLayoutParams(labelParams);
		labelView.setId(elementId);
		if (mandatory) {
			labelView.setText("(*) "+label);
		} else {
			labelView.setText(label);
		}
		labelView.setTextAppearance(ctx, R.style.formElementLabel);
		Log.e("MFRadioGroup-genUI", "value: " + value);
		radio = new RadioGroup(ctx);
		radio.setId(getElementId());
		int checked = 0;
		// The button count follows fieldValues, and each index i also reads values.get(i), so
		// values must be at least as long.
		for (int i=0; i<fieldValues.size(); i++) {
			String val = values.get(i);
			RadioButton subradio = new RadioButton(ctx);
			// Ids start at 1 so that checked staying 0 means no code matched and nothing is
			// preselected.
			subradio.setId(i+1);
			subradio.setText(val);
			if (fieldValues.get(i).getFieldValue().equals(value)) {
				Log.e("MFRadioGroup-genUI", "value match: setSelected");
				checked = subradio.getId();
			}
			if (readOnly) {
				subradio.setClickable(false);
			}
			radio.addView(subradio);
		}
		if (checked > 0) {
			radio.check(checked);
		}
		// With readOnly set, both the buttons and the group are made non-clickable.
		if (readOnly) {
			radio.setClickable(false);
		}
		elementUI.addView(labelView);
		elementUI.addView(radio);
		if (hidden) {
			elementUI.setVisibility(View.GONE);
		}
		return elementUI;
	}

}
