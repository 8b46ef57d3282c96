package com.jaltalio.mobile.android.view.model;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltalio.mobile.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** A time field: the time is chosen in a time picker and kept as HH:mm.
 * @see FormElement
 */
public class MFSelectTime extends FormElement {

	public static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

	private TextView timeView;

	public MFSelectTime(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label) {
		super(elementId, mandatory, readOnly, hidden, label);
	}

	@Override
	public String getUIValue() {
		return timeView.getText().toString();
	}

	@Override
	public View genUI(final Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);

		TextView labelView = new TextView(ctx);
		labelView.setTextAppearance(ctx, mandatory ? R.style.formElementLabelMandatory : R.style.formElementLabel);
		labelView.setText(label);

		timeView = new TextView(ctx);
		timeView.setId(elementId);
		timeView.setText(value);
		if (!readOnly) {
			timeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Calendar cal = Calendar.getInstance();
					try {
						cal.setTime(formatter.parse(timeView.getText().toString()));
					} catch (Exception e) {
						// no time yet: now
					}
					new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute) {
							cal.set(Calendar.HOUR_OF_DAY, hour);
							cal.set(Calendar.MINUTE, minute);
							timeView.setText(formatter.format(cal.getTime()));
						}
					}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
				}
			});
		}

		elementUI.addView(labelView);
		elementUI.addView(timeView);
		if (hidden)
			elementUI.setVisibility(View.GONE);
		return elementUI;
	}
}
