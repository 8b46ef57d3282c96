/*
 * Builds a labelled text input for a form. genUI creates a vertical layout with a label and an
 * EditText, and sets the EditText up from the form field's data type and length and from the
 * read-only and hidden flags. The EditText is kept in a field so that getUIValue can read the
 * typed text back later, which means genUI must run before getUIValue. Digit-only input is chosen
 * from the field's data type.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;

public class MFEditText extends FormElement {
	
	private boolean numeric = false;
	private	EditText	txt;

	// Forces the typed text to upper case and keeps the cursor at the end
	final TextWatcher upperCaseTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			txt.setText(txt.getText().toString().toUpperCase());
			// setText moves the cursor back to the start, so the selection is put after the last
			// character again.
			txt.setSelection(txt.getText().toString().length());
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	public MFEditText(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label) {
		super(elementId, mandatory, readOnly, hidden, label);
	}
	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public boolean isNumeric() {
		return numeric;
	}

	public void setNumeric(boolean numeric) {
		this.numeric = numeric;
	}

	@Override
	public String getUIValue() {
		// This reads the EditText that genUI creates, so it throws a NullPointerException if genUI
		// has not run yet.
		Log.e("MFEditText-getUIValue", "value: " + txt.getText().toString());
		return String.valueOf(txt.getText().toString());
	}
	
	@Override
	public View genUI(Context ctx) {
		Log.e("MFEditText-getUIValue", "readOnly: " + readOnly);
		
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);
		
		TextView label_v = new TextView(ctx);
		RelativeLayout.LayoutParams lView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		label_v.setLayoutParams(lView);
		label_v.setId(elementId); //set an element id to this view
		if(isMandatory())
			label_v.setTextAppearance(ctx, R.style.formElementLabelMandatory);
		else
			label_v.setTextAppearance(ctx, R.style.formElementLabel);
		label_v.setText(label);
		
		txt = new EditText(ctx);
		RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		txt.setLayoutParams(tParams);
		
		// The data type is compared case-insensitively, so "integer" matches too. formTypeField
		// must be set before this call. DigitsKeyListener(true, true) accepts a sign and a decimal
		// point as well as digits.
		if(formTypeField.getDataType().toUpperCase().equals("INTEGER"))
			txt.setKeyListener(new DigitsKeyListener(true, true));
		
		
		txt.setId(elementId); //set an element id to this view
		// Shows the value held by the base element when the view is built; later edits live only
		// in the EditText until getUIValue reads them.
		txt.setText(value);
		// A length of "long", in any case, gives a fixed-height, top-aligned multi-line box with
		// its own background. A null or any other length gives a single-line box.
		if(getFormTypeField().getLength()!=null && getFormTypeField().getLength().toLowerCase().equals("long")) {
			txt.setHeight(300);
			txt.setGravity(Gravity.TOP);
			txt.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.edittext_bg));
		} else {
			txt.setSingleLine(true);
		}
		
		txt.setEnabled(!isReadOnly()); //set text box read only--hide cursor
		// Removing the key listener stops typing. For a read-only element it also replaces the
		// digits listener set above.
		if(readOnly) {
			txt.setKeyListener(null);
			txt.setTextColor(Color.WHITE);
		}
		txt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// contains() matches any data type with UPPER in it. AllCaps upper-cases text as it is
		// entered, and setFilters replaces any filters set before.
		if(this.formTypeField.getDataType().toUpperCase().contains("UPPER")){
			
			InputFilter[] FilterArray = new InputFilter[1];  
			FilterArray[0] = new InputFilter.AllCaps();
			txt.setFilters(FilterArray);
		}
		
		// This later call replaces the DONE action set above, so the keyboard shows PREVIOUS.
		txt.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
		
		elementUI.addView(label_v);
		elementUI.addView(txt);
		// Hidden elements are still built in full, so getUIValue keeps working for them.
		if(hidden)
			elementUI.setVisibility(View.GONE);
		return elementUI;
	}
	

}
