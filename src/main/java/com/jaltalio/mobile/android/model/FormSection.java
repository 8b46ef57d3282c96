package com.jaltalio.mobile.android.model;

/**
 * A section of a form filled section by section (BeMaintenance forms, checkout), and whether it is filled.
 */
public class FormSection {
	private int formSectionId;
	private String name;
	private boolean filled;

	public FormSection(int formSectionId, String name, boolean filled) {
		this.formSectionId = formSectionId;
		this.name = name;
		this.filled = filled;
	}

	public int getFormSectionId() {
		return formSectionId;
	}

	public String getName() {
		return name;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}
}
