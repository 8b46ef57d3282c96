package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;

/** A text shown in the form: its label, and its value when it has one (not entered by the user).
 * @see FormElement
 */
public class MFTextView extends FormElement {

	public MFTextView(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label) {
		super(elementId, mandatory, readOnly, hidden, label);
	}

	@Override
	public View genUI(Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);

		TextView labelView = new TextView(ctx);
		labelView.setId(elementId);
		labelView.setTextAppearance(ctx, R.style.formElementLabel);
		labelView.setText(label);
		elementUI.addView(labelView);

		if (value != null && !value.equals("")) {
			TextView valueView = new TextView(ctx);
			valueView.setText(value);
			elementUI.addView(valueView);
		}
		if (hidden)
			elementUI.setVisibility(View.GONE);
		return elementUI;
	}
}
