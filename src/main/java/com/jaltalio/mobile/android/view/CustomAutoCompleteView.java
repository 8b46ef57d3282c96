package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Auto-complete field whose proposals come from the database: the change listener
 * queries the database with what the user typed and sets a new adapter, so the
 * field does not filter that adapter again.
 */
public class CustomAutoCompleteView extends AutoCompleteTextView {

	public CustomAutoCompleteView(Context context) {
		super(context);
	}

	public CustomAutoCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// the adapter already holds the matching rows: show them all
	@Override
	protected void performFiltering(final CharSequence text, final int keyCode) {
		super.performFiltering("", keyCode);
	}
}
