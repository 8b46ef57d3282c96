/*
 * Shows the forfait work order form as a list of four sections, each marked filled when certain
 * form data entries of the current form hold values. onCreate prepares the form, sets the
 * subtitle, builds and checks the sections and binds them to the list. Tapping a section stores it
 * in the static currentSection and opens either the tabbed screen for section 6 or the plain
 * section screen. When that screen returns, result 99 closes this screen with 99, and any other
 * result rechecks every section and redraws.
 */
package com.jaltalio.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormSection;
import com.jaltalio.mobile.android.view.adapter.bemaintenance.FormSectionListAdapter;
import com.jaltalio.mobile.android.view.bemaintenance.FormSectionView;

import java.util.ArrayList;

public class BeMaintenanceFormForfaitActivity extends
		WorkOrderFormActivity {

	/**
	 * Static so the section screens can reach the tapped section; shared by all instances and kept
	 * until the next tap replaces it.
	 */
	private static FormSection currentSection;

	private FormSectionListAdapter lvAdapter;

	private ArrayList<FormSection> sections;

	public static FormSection getCurrentSection() {
		return currentSection;
	}

	public static void setCurrentSection(FormSection newCurrentSection) {
		currentSection = newCurrentSection;
	}

	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Back finishes with result code 2 instead of the default result.
		setResult(2);
		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(getResources().getString(R.string.wo_bem_forfait_title));

		setContentView(R.layout.work_order_complex_form);
		// The subtitle view only exists once the layout is set on the line above.
		TextView subtitle = (TextView) findViewById(R.id.subtitle);

		subtitle.setText(getResources().getString(R.string.wo_bem_forfait_subtitle));

		fillHeader((RelativeLayout) findViewById(R.id.header));

		LinearLayout container = (LinearLayout) findViewById(R.id.woFormListLayout);

		try {

			Form currentForm = ((MframeApplication) getApplication())
					.getCurrentForm();

			// The third argument tells prepareForm whether the form already has a submit date.
			prepareForm(currentForm, DatabaseHelper.getInstance(this),
					currentForm.getSubmitDate() != null);

			ListView listView = new ListView(this);
			listView.setAdapter(null);

			sections = getSections(this);

			for (FormSection sec : sections)
				checkSection(currentForm, sec);

			lvAdapter = new FormSectionListAdapter(this, sections);

			listView.setAdapter(lvAdapter);

			// A height of 0 with weight 1 makes the list fill the space left in the container.
			LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

			listView.setLayoutParams(Params);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Set before either screen is started, so the section is in place when the
					// started screen reads it.
					BeMaintenanceFormForfaitActivity.setCurrentSection(((FormSectionView) view).getFormSection());

					// section 6 opens the tabbed view with pictures
					if(BeMaintenanceFormForfaitActivity.getCurrentSection().getFormSectionId() == 6) {
						// The tabbed screen's first tab hosts the same section activity, with a
						// picture list in the second tab.
						Intent startNewActivityOpen = new Intent(
								BeMaintenanceFormForfaitActivity.this,
								BeMaintenanceFormForfaitSectionTabActivity.class);
						BeMaintenanceFormForfaitActivity.this.startActivityForResult(
								startNewActivityOpen, 0);
					} else {
						Intent startNewActivityOpen = new Intent(
								BeMaintenanceFormForfaitActivity.this,
								BeMaintenanceFormForfaitSectionActivity.class);
						BeMaintenanceFormForfaitActivity.this.startActivityForResult(
								startNewActivityOpen, 0);
					}

				}
			});

			container.addView(listView);

		} catch (Exception e) {
			Log.e("BeMaintenanceFormForfaitActivity", "Error:", e);
			Toast.makeText(this, "Error : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// check if form is sent, return immediately

		if (resultCode == 99) {
			// Result 99 from a section screen is passed on so the chain of form screens closes.
			setResult(99);
			finish();
		} else {

			Form currentForm = ((MframeApplication) getApplication())
					.getCurrentForm();

			// Every section is rechecked, since the section screen may have changed the form data.
			for (FormSection sec : sections)
				checkSection(currentForm, sec);

			lvAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * The section ids are not in display order: rows appear as 5, 8, 6, 7, with titles taken from
	 * the regie s1 to s4 strings in that order.
	 */
	public static ArrayList<FormSection> getSections(Context context) {

		ArrayList<FormSection> sections = new ArrayList<FormSection>();

		sections.add(new FormSection(5,
				context.getResources().getString(R.string.wo_bem_regie_s1_title), false));
		sections.add(new FormSection(8, context
				.getResources().getString(R.string.wo_bem_regie_s2_title), false));
		sections.add(new FormSection(6, context
				.getResources().getString(R.string.wo_bem_regie_s3_title), false));
		sections.add(new FormSection(7, context
				.getResources().getString(R.string.wo_bem_regie_s4_title), false));
		

		return sections;
	}

	public static ArrayList<FormSection> getCheckedSections(Context context,
			Form currentForm) {

		// Builds a fresh section list and marks each section against the given form, without
		// needing the list view.
		ArrayList<FormSection> sections = getSections(context);

		for (FormSection sec : sections)
			checkSection(currentForm, sec);

		return sections;
	}

	/**
	 * A section counts as filled when the last entry with its type field id is non-empty: 44 for
	 * section 5, 56 for 8, 57 for 6 and 58 for 7. Section 7 also counts as filled when entry 62 is
	 * exactly "true"; with 58 empty, 62 set to "true" gives filled and 62 set to "false" gives
	 * unfilled.
	 */
	public static void checkSection(Form currentForm, FormSection currentSection) {

		ArrayList<FormData> formDatas = currentForm.getFormDatas();

		if (currentSection.getFormSectionId() == 5) {

			if (getFromFormData(formDatas, 44).equals(""))
				currentSection.setFilled(false);
			else
				currentSection.setFilled(true);

		} else if (currentSection.getFormSectionId() == 8) {
			if (getFromFormData(formDatas, 56).equals(""))
				currentSection.setFilled(false);
			else
				currentSection.setFilled(true);
		} else if (currentSection.getFormSectionId() == 6) {
			if (getFromFormData(formDatas, 57).equals(""))
				currentSection.setFilled(false);
			else
				currentSection.setFilled(true);

		} else if (currentSection.getFormSectionId() == 7) {
			if (getFromFormData(formDatas, 58).equals("")
					&& !getFromFormData(formDatas, 62).equals("true"))
				currentSection.setFilled(false);
			else
				currentSection.setFilled(true);
		}

	}

	/**
	 * The last matching entry wins, and "" is returned when none matches, so a missing entry and
	 * an empty one look the same.
	 */
	public static String getFromFormData(ArrayList<FormData> formDatas,
			int formFieldTypeId) {
		String value = "";

		for (FormData formData : formDatas)
			if (formData.getFormTypeFieldId() == formFieldTypeId)
				value = formData.getFieldData();

		return value;

	}

}
