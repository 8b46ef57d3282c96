package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.view.View;

import com.jaltalio.mobile.android.model.FieldType;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormTypeField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A field of a dynamic form, built from a form type field: it shows its value, and turns what the user
 * entered into the form's FormData.
 */
public abstract class FormElement implements Serializable {
	protected int elementId;
	protected boolean mandatory;
	protected boolean readOnly;
	protected boolean hidden;
	protected String label;
	protected String value;
	protected FormTypeField formTypeField;
	protected FieldType fieldType;

	public FormElement(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label) {
		this.elementId = elementId;
		this.mandatory = mandatory;
		this.readOnly = readOnly;
		this.hidden = hidden;
		this.label = label;
	}

	/** Builds the view of the field. */
	public abstract View genUI(Context ctx);

	/** The value shown by the field's view. */
	public String getUIValue() {
		return value;
	}

	/** The value entered, as the FormData of this field. */
	public ArrayList<FormData> genFormData() {
		value = getUIValue();
		FormData formData = new FormData();
		formData.setFormTypeFieldId(formTypeField.getFormTypeFieldId());
		formData.setFieldName(formTypeField.getName());
		formData.setFieldData(value);
		ArrayList<FormData> formDatas = new ArrayList<FormData>();
		formDatas.add(formData);
		return formDatas;
	}

	public int getElementId() {
		return elementId;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public FormTypeField getFormTypeField() {
		return formTypeField;
	}

	public void setFormTypeField(FormTypeField formTypeField) {
		this.formTypeField = formTypeField;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}
}
