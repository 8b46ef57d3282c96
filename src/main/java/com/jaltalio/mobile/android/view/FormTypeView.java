/*
 * A list row, inflated from work_order_form_listitem, that shows either a form type that has not
 * been filled yet or a stored form. The two populateFrom overloads fill the same title,
 * description and status views. Each one also sets the view id, from the form type id or from the
 * form id respectively, so callers can tell rows apart by id. The status icon is hidden in both
 * cases.
 */
package com.jaltalio.mobile.android.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormType;

import java.text.SimpleDateFormat;

public class FormTypeView extends LinearLayout{
	private FormType formType;
    private Form storedForm;
	
	/**
	 * INVISIBLE hides the description but keeps its space, so rows for unfilled types keep the
	 * same height as rows for stored forms.
	 */
	public void populateFrom(Context context, FormType formType) {
		this.formType = formType;
		
		this.setId(formType.getFormTypeId());
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(formType.getDescription());
		
		TextView description = (TextView)findViewById(R.id.description);
		description.setVisibility(View.INVISIBLE);
		
		ImageView filled = (ImageView) findViewById(R.id.status);
		filled.setVisibility(View.INVISIBLE);
	}

	public void populateFrom(Context context, Form storedForm) {
		this.storedForm = storedForm;
		
		// formType is taken from the stored form, so getFormType returns the type of whichever
		// form was populated last.
		formType = storedForm.getFormType();

		this.setId(storedForm.getFormId());
		
		TextView title = (TextView)findViewById(R.id.title);
		Log.e("FormTypeView","title: "+title);
		Log.e("FormTypeView","formType: "+formType);
		title.setText(formType.getDescription());
		
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		TextView description = (TextView)findViewById(R.id.description);
		// When a submit date exists it replaces the creation text, giving "Submitted on :
		// dd/MM/yyyy HH:mm". Otherwise the row shows "Created on : …". If there is no creation
		// date, nothing is shown, even when a submit date is set.
		if (storedForm.getCreationDate() != null){
			description.setVisibility(View.VISIBLE);
			String text = "Created on : " + formatter.format(storedForm.getCreationDate());
			if (storedForm.getSubmitDate() != null) {
				text = "Submitted on : " + formatter.format(storedForm.getSubmitDate());
			}
			description.setText(text);
		}
		else {
			description.setVisibility(View.INVISIBLE);
		}
		
		ImageView filled = (ImageView) findViewById(R.id.status);
		filled.setVisibility(View.INVISIBLE);
	}

	
	/**
	 * Inflates the row layout into this view itself, so the findViewById calls in populateFrom
	 * find its children. populateFrom can only work after this constructor has run.
	 */
	public FormTypeView(Context context) {
		super(context);
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.work_order_form_listitem, this);
	}

	public FormType getFormType() {
		return formType;
	}

	public void setFormType(FormType formType) {
		this.formType = formType;
	}

	public Form getStoredForm() {
		return storedForm;
	}

	public void setStoredForm(Form storedForm) {
		this.storedForm = storedForm;
	}

}
