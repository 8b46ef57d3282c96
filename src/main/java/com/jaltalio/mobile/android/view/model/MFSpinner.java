package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;

import java.util.ArrayList;

/** A drop-down list: the user chooses one of the field values (shown translated); the first entry is
 * empty, for no choice.
 * @see FormElement
 */
public class MFSpinner extends FormElement {

	private Spinner spinner;
	private ArrayList<FormTypeFieldValue> fieldValues;
	private ArrayList<String> values;

	public MFSpinner(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label, ArrayList<FormTypeFieldValue> fieldValues, ArrayList<String> values) {
		super(elementId, mandatory, readOnly, hidden, label);
		this.fieldValues = fieldValues;
		this.values = values;
	}

	@Override
	public String getUIValue() {
		int pos = spinner.getSelectedItemPosition();
		String value = pos > 0 ? fieldValues.get(pos - 1).getFieldValue() : "";
		Log.e("MFSpinner-getUIValue", "value: " + value);
		return value;
	}

	@Override
	public View genUI(Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);

		TextView labelView = new TextView(ctx);
		labelView.setTextAppearance(ctx, mandatory ? R.style.formElementLabelMandatory : R.style.formElementLabel);
		labelView.setText(label);

		ArrayList<String> entries = new ArrayList<String>();
		entries.add("");
		entries.addAll(values);
		spinner = new Spinner(ctx);
		spinner.setId(elementId);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, entries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		for (int i = 0; i < fieldValues.size(); i++) {
			if (fieldValues.get(i).getFieldValue().equals(value))
				spinner.setSelection(i + 1);
		}
		spinner.setEnabled(!readOnly);

		elementUI.addView(labelView);
		elementUI.addView(spinner);
		if (hidden)
			elementUI.setVisibility(View.GONE);
		return elementUI;
	}
}
