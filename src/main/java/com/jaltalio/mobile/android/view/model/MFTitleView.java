package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;

/** A title that starts a part of the form.
 * @see FormElement
 */
public class MFTitleView extends FormElement {

	public MFTitleView(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label) {
		super(elementId, mandatory, readOnly, hidden, label);
	}

	@Override
	public View genUI(Context ctx) {
		TextView titleView = new TextView(ctx);
		titleView.setId(elementId);
		titleView.setTextAppearance(ctx, R.style.formSectionTitle);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setText(label);
		if (hidden)
			titleView.setVisibility(View.GONE);
		return titleView;
	}
}
