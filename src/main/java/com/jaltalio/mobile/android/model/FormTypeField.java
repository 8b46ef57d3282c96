package com.jaltalio.mobile.android.model;

import java.io.Serializable;

/**
 * A field of a form type (table form_type_field). MANDATORY, READ_ONLY and HIDDEN are stored as "Y" or "N".
 */
public class FormTypeField implements Serializable {
	private int formTypeFieldId;
	private int parentId;
	private int formTypeId;
	private int fieldTypeId;
	private String name;
	private String orderNum;
	private String alignment;
	private String dataType;
	private String formatMask;
	private String length;
	private String labelName;
	private int labelStrId;
	private String defaultValue;
	private boolean mandatory;
	private boolean readOnly;
	private boolean hidden;

	public FormTypeField(int formTypeFieldId, int parentId, int formTypeId, int fieldTypeId, String name,
			String orderNum, String alignment, String dataType, String formatMask, String length,
			String labelName, int labelStrId, String defaultValue, String mandatory, String readOnly,
			String hidden) {
		this.formTypeFieldId = formTypeFieldId;
		this.parentId = parentId;
		this.formTypeId = formTypeId;
		this.fieldTypeId = fieldTypeId;
		this.name = name;
		this.orderNum = orderNum;
		this.alignment = alignment;
		this.dataType = dataType;
		this.formatMask = formatMask;
		this.length = length;
		this.labelName = labelName;
		this.labelStrId = labelStrId;
		this.defaultValue = defaultValue;
		this.mandatory = "Y".equalsIgnoreCase(mandatory);
		this.readOnly = "Y".equalsIgnoreCase(readOnly);
		this.hidden = "Y".equalsIgnoreCase(hidden);
	}

	public int getFormTypeFieldId() {
		return formTypeFieldId;
	}

	public int getParentId() {
		return parentId;
	}

	public int getFormTypeId() {
		return formTypeId;
	}

	public int getFieldTypeId() {
		return fieldTypeId;
	}

	public String getName() {
		return name;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getAlignment() {
		return alignment;
	}

	public String getDataType() {
		return dataType;
	}

	public String getFormatMask() {
		return formatMask;
	}

	public String getLength() {
		return length;
	}

	public String getLabelName() {
		return labelName;
	}

	public int getLabelStrId() {
		return labelStrId;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean getMandatory() {
		return mandatory;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isHidden() {
		return hidden;
	}
}
