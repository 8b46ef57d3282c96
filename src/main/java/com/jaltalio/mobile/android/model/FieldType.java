package com.jaltalio.mobile.android.model;

/**
 * A type of form field (table field_type): how a form type field is shown and entered.
 */
public class FieldType {
	private int fieldTypeId;
	private String name;
	private String alignment;
	private String dataType;
	private String formatMask;
	private String length;
	private String description;

	public FieldType(int fieldTypeId, String name, String alignment, String dataType, String formatMask,
			String length, String description) {
		this.fieldTypeId = fieldTypeId;
		this.name = name;
		this.alignment = alignment;
		this.dataType = dataType;
		this.formatMask = formatMask;
		this.length = length;
		this.description = description;
	}

	public int getFieldTypeId() {
		return fieldTypeId;
	}

	public String getName() {
		return name;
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

	public String getDescription() {
		return description;
	}
}
