/*
 * Shows the combustion work order form as a fixed list of eight sections, each marked filled when
 * certain form data entries of the current form hold values. onCreate prepares the form, builds
 * and checks the sections and binds them to the list. Tapping a section with id 1 to 4 stores it
 * in the static currentSection and opens the section screen. When that screen returns, result 99
 * closes this screen with 99 as well, and any other result rechecks every section and redraws.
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
import android.widget.Toast;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormSection;
import com.jaltalio.mobile.android.view.adapter.bemaintenance.FormSectionListAdapter;
import com.jaltalio.mobile.android.view.bemaintenance.FormSectionView;

import java.util.ArrayList;

public class BeMaintenanceFormCombustionActivity extends
		WorkOrderFormActivity {

	/**
	 * Static so the section screen can reach the tapped section; shared by all instances and kept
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

		this.setTitle(getResources().getString(R.string.wo_bem_regie_title));

		setContentView(R.layout.work_order_complex_form);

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

					// Set before the section screen is started so the section is in place when
					// that screen reads it.
					BeMaintenanceFormCombustionActivity.setCurrentSection(((FormSectionView) view).getFormSection());
					// sections 5 to 8 have no screen
					if (currentSection.getFormSectionId() <= 4)
						startActivityForResult(new Intent(BeMaintenanceFormCombustionActivity.this, BeMaintenanceFormCombustionSectionActivity.class), 0);

				}
			});

			container.addView(listView);

		} catch (Exception e) {
			Log.e("BeMaintenanceFormCombustionActivity", "Error:", e);
			Toast.makeText(this, "Error : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// check if form is sent, return immediately

		if (resultCode == 99) {
			// Result 99 from the section screen is passed on so the chain of form screens closes.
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
	 * Builds sections 1 to 8 in display order, all unfilled until checkSection runs.
	 */
	public static ArrayList<FormSection> getSections(Context context) {

		ArrayList<FormSection> sections = new ArrayList<FormSection>();

		sections.add(new FormSection(1,
				context.getResources().getString(R.string.wo_bem_combu_s1_title), false));
		sections.add(new FormSection(2, context
				.getResources().getString(R.string.wo_bem_combu_s2_title), false));
		sections.add(new FormSection(3, context
				.getResources().getString(R.string.wo_bem_combu_s3_title), false));
		sections.add(new FormSection(4, context
				.getResources().getString(R.string.wo_bem_combu_s4_title), false));
		sections.add(new FormSection(5, context
				.getResources().getString(R.string.wo_bem_combu_s5_title), false));
		sections.add(new FormSection(6, context
				.getResources().getString(R.string.wo_bem_combu_s6_title), false));
		sections.add(new FormSection(7, context
				.getResources().getString(R.string.wo_bem_combu_s7_title), false));
		sections.add(new FormSection(8, context
				.getResources().getString(R.string.wo_bem_combu_s8_title), false));

		return sections;
	}

	/**
	 * Builds a fresh section list and marks each section against the given form, without needing
	 * the list view.
	 */
	public static ArrayList<FormSection> getCheckedSections(Context context,
			Form currentForm) {

		ArrayList<FormSection> sections = getSections(context);

		for (FormSection sec : sections)
			checkSection(currentForm, sec);

		return sections;
	}

	/**
	 * A section counts as filled when the last entry with its type field id is non-empty: 24 for
	 * section 1, 36 for 2, 37 for 3 and 38 for 4. Section 4 also counts as filled when entry 42 is
	 * exactly "true", even with 38 empty. Sections 5 to 8 are not touched and keep the false set
	 * by getSections.
	 */
	public static void checkSection(Form currentForm, FormSection currentSection) {

		ArrayList<FormData> formDatas = currentForm.getFormDatas();

		if (currentSection.getFormSectionId() == 1) {

			if (getFromFormData(formDatas, 24).equals(""))
				currentSection.setFilled(false);
			else
				currentSection.setFilled(true);

		} else if (currentSection.getFormSectionId() == 2) {
			if (getFromFormData(formDatas, 36).equals(""))
				currentSection.setFilled(false);
			else
				currentSection.setFilled(true);
		} else if (currentSection.getFormSectionId() == 3) {
			if (getFromFormData(formDatas, 37).equals(""))
				currentSection.setFilled(false);
			else
				currentSection.setFilled(true);

		} else if (currentSection.getFormSectionId() == 4) {
			if (getFromFormData(formDatas, 38).equals("")
					&& !getFromFormData(formDatas, 42).equals("true"))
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
