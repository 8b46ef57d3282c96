package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Auto-complete field proposing the vehicles (company number or number plate)
 * found in the database by VehicleAutoCompleteChangeListener.
 */
public class VehicleAutoCompleteView extends CustomAutoCompleteView {

	public VehicleAutoCompleteView(Context context) {
		super(context);
	}

	public VehicleAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VehicleAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
