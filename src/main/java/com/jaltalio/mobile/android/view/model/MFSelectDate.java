package com.jaltalio.mobile.android.view.model;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** A date field: the date is chosen in a date picker and kept as dd/MM/yyyy.
 * @see FormElement
 */
public class MFSelectDate extends FormElement {

	public static SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

	private TextView dateView;

	public MFSelectDate(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label) {
		super(elementId, mandatory, readOnly, hidden, label);
	}

	@Override
	public String getUIValue() {
		return dateView.getText().toString();
	}

	@Override
	public View genUI(final Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);

		TextView labelView = new TextView(ctx);
		labelView.setTextAppearance(ctx, mandatory ? R.style.formElementLabelMandatory : R.style.formElementLabel);
		labelView.setText(label);

		dateView = new TextView(ctx);
		dateView.setId(elementId);
		dateView.setText(value);
		if (!readOnly) {
			dateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Calendar cal = Calendar.getInstance();
					try {
						cal.setTime(formatter.parse(dateView.getText().toString()));
					} catch (Exception e) {
						// no date yet: today
					}
					new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int day) {
							cal.set(year, month, day);
							dateView.setText(formatter.format(cal.getTime()));
						}
					}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
				}
			});
		}

		elementUI.addView(labelView);
		elementUI.addView(dateView);
		if (hidden)
			elementUI.setVisibility(View.GONE);
		return elementUI;
	}
}
