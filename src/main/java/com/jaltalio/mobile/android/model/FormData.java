package com.jaltalio.mobile.android.model;

/**
 * A value entered in a form (table form_data): the data of one form type field of a form.
 */
public class FormData {
	private int id;
	private int formDataId;
	private int formTypeFieldId;
	private int formTypeFieldValueId;
	private int formId;
	private String fieldName;
	private String fieldData;
	private String orderNum;

	public FormData() {
	}

	public FormData(int id, int formDataId, int formTypeFieldId, int formTypeFieldValueId, int formId,
			String fieldName, String fieldData, String orderNum) {
		this.id = id;
		this.formDataId = formDataId;
		this.formTypeFieldId = formTypeFieldId;
		this.formTypeFieldValueId = formTypeFieldValueId;
		this.formId = formId;
		this.fieldName = fieldName;
		this.fieldData = fieldData;
		this.orderNum = orderNum;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFormDataId() {
		return formDataId;
	}

	public void setFormDataId(int formDataId) {
		this.formDataId = formDataId;
	}

	public int getFormTypeFieldId() {
		return formTypeFieldId;
	}

	public void setFormTypeFieldId(int formTypeFieldId) {
		this.formTypeFieldId = formTypeFieldId;
	}

	public int getFormTypeFieldValueId() {
		return formTypeFieldValueId;
	}

	public int getFormId() {
		return formId;
	}

	public void setFormId(int formId) {
		this.formId = formId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldData() {
		return fieldData;
	}

	public void setFieldData(String fieldData) {
		this.fieldData = fieldData;
	}

	public String getOrderNum() {
		return orderNum;
	}
}
