/*
 * Shows the four sections of the regie work-order form as a list and marks each one filled or not
 * from the data of the application's current form. Tapping a row stores its section in the static
 * currentSection and opens a section screen for result: the tabbed one for section 3, the plain
 * one otherwise. When that screen returns, every section is checked again and the list redrawn,
 * unless it returned 99, which this activity passes on to its caller before closing.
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

public class BeMaintenanceFormRegieActivity extends WorkOrderFormActivity {
	
	private FormSectionListAdapter lvAdapter;

	private ArrayList<FormSection> sections;
	
	/**
	 * Shared across the process, not per instance; it is set on each row tap just before the
	 * section screen starts, so that screen can read it through getCurrentSection.
	 */
	private static FormSection currentSection; 
	public static FormSection getCurrentSection() {
		return currentSection;
	}

	public static void setCurrentSection(FormSection newCurrentSection) {
		currentSection = newCurrentSection;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		// Back always ends with result code 2, distinct from the 99 passed up in onActivityResult.
		setResult(2);
		finish();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
			
		// inflate title
		setTitle(getResources().getString(R.string.wo_bem_regie_title));
		setContentView(R.layout.work_order_complex_form);
		
		// inflate subtitle
		TextView subtitle = (TextView) findViewById(R.id.subtitle);
		subtitle.setText(getResources().getString(R.string.wo_bem_regie_subtitle));
		
		// apply header
		fillHeader((RelativeLayout) findViewById(R.id.header));

		// parent layout
		final LinearLayout container = (LinearLayout) findViewById(R.id.woFormListLayout);
		
		try{
			Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();

			prepareForm(currentForm, DatabaseHelper.getInstance(this), currentForm.getSubmitDate() != null);
			
			final ListView listView = new ListView(this);
			listView.setAdapter(null);

			sections = getSections(this);

			for(FormSection sec : sections){
				checkSection(currentForm, sec);
			}
			
			lvAdapter = new FormSectionListAdapter(this, sections);
			
			listView.setAdapter(lvAdapter);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
			listView.setLayoutParams(layoutParams);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Assumes every row view is a FormSectionView; the section is stored before
					// startActivityForResult so it is in place when the new screen is created.
					currentSection = ((FormSectionView)view).getFormSection();

					// Section 3 alone opens the tab screen, which puts a pictures tab beside the
					// form tab.
					if(currentSection.getFormSectionId() == 3){
						Intent startNewActivityOpen = new Intent(BeMaintenanceFormRegieActivity.this, BeMaintenanceFormRegieSectionTabActivity.class);
						BeMaintenanceFormRegieActivity.this.startActivityForResult(startNewActivityOpen, 0);
					} else {
						Intent startNewActivityOpen = new Intent(BeMaintenanceFormRegieActivity.this, BeMaintenanceFormRegieSectionActivity.class);
						BeMaintenanceFormRegieActivity.this.startActivityForResult(startNewActivityOpen, 0);
					}
				}
			});
			container.addView(listView);
		}catch(Exception e){
			Log.e("BeMaintenanceFormRegieActivity", "Error:",e);
			Toast.makeText(this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A child finishing with 99 makes this activity finish with 99 too, so the code travels on
		// up the chain of callers.
		if(resultCode == 99){
			setResult(99);
			finish();
		}else{
			// update section list items
			Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();
			for(FormSection sec : sections){
				checkSection(currentForm, sec);
			}
			lvAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds new objects on each call, all unfilled; checkSection and the row click branch on
	 * these ids 1 to 4.
	 */
	public static ArrayList<FormSection> getSections(final Context context) {
		ArrayList<FormSection> sections = new ArrayList<FormSection>();
		sections.add(new FormSection(1, context.getResources().getString(R.string.wo_bem_regie_s1_title), false));
		sections.add(new FormSection(2, context.getResources().getString(R.string.wo_bem_regie_s2_title), false));
		sections.add(new FormSection(3, context.getResources().getString(R.string.wo_bem_regie_s3_title), false));
		sections.add(new FormSection(4, context.getResources().getString(R.string.wo_bem_regie_s4_title), false));
		return sections;
	}

	public static ArrayList<FormSection> getCheckedSections(final Context context, final Form currentForm) {
		ArrayList<FormSection> sections = getSections(context);
		for(FormSection sec : sections){
        	checkSection(currentForm, sec);
        }
		return sections;
	}

	/**
	 * Only ids 1 to 4 are touched; any other id keeps its flag. For section 4, type 38 empty with
	 * type 42 "true" gives filled, while type 38 empty with type 42 "false" gives not filled.
	 */
	public static void checkSection(final Form currentForm, final FormSection currentSection) {
		
		final ArrayList<FormData> formDatas = currentForm.getFormDatas();
		
		// the section is filled when :
		// s1: form field type 24 is filled in
		// s2: form field type 36 is filled in
		// s3: form field type 37 is filled in
		// s4: form field type 38 is filled in, or form field type 42 is "true"
		
		if(currentSection.getFormSectionId() == 1){
			if(getFromFormData(formDatas,24).equals("")){
				currentSection.setFilled(false);
			} else {
				currentSection.setFilled(true);
			}
		}else if(currentSection.getFormSectionId() == 2){
			if(getFromFormData(formDatas,36).equals("")){
				currentSection.setFilled(false);
			} else {
				currentSection.setFilled(true);
			}
		}else if(currentSection.getFormSectionId() == 3){
			if(!getFromFormData(formDatas,37).equals("")){
				currentSection.setFilled(true);
			}else{
				currentSection.setFilled(false);
			}
		}else if(currentSection.getFormSectionId() == 4){
			if(getFromFormData(formDatas,38).equals("") && !getFromFormData(formDatas,42).equals("true")){
				currentSection.setFilled(false);
			} else {
				currentSection.setFilled(true);
			}
		}
		
	}
	
	

	/**
	 * Scans every entry and keeps the last match, so two type 24 entries "a" then "" give ""; with
	 * no match it returns "", which checkSection reads as not filled.
	 */
	public static String getFromFormData(ArrayList<FormData> formDatas, int formFieldTypeId) {
		String value = "";
		for(FormData formData : formDatas)
		{
			if(formData.getFormTypeFieldId() == formFieldTypeId)
			{
				value = formData.getFieldData();
			}
		}
		return value;
	}
}
