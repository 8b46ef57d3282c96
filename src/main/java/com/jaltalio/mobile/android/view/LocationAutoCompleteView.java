package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Auto-complete field proposing the locations (name)
 * found in the database by LocationAutoCompleteChangeListener.
 */
public class LocationAutoCompleteView extends CustomAutoCompleteView {

	public LocationAutoCompleteView(Context context) {
		super(context);
	}

	public LocationAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocationAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
