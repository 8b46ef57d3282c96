/*
 * Holds a list of form sections; the list stays null until setSections is called.
 */
package com.jaltalio.mobile.android.model;

import java.util.ArrayList;

public class SectionForm {
	private ArrayList<FormSection> sections;
	
	public SectionForm(FormType formType){
	}
	
	public ArrayList<FormSection> getSections() {
		return sections;
	}
	public void setSections(ArrayList<FormSection> sections) {
		this.sections = sections;
	}
	
}
