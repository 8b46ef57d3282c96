package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Auto-complete field proposing the workers (first and last name)
 * found in the database by WorkerAutoCompleteChangeListener.
 */
public class WorkerAutoCompleteView extends CustomAutoCompleteView {

	public WorkerAutoCompleteView(Context context) {
		super(context);
	}

	public WorkerAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorkerAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
