package com.jaltalio.mobile.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.FieldType;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	public FormType getFormType(int form_type_id) {
		FormType formType = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT FORM_TYPE_ID as _id, MFC_SERVICE_ID, MF_CUSTOMER_ID, NAME, DESCRIPTION, TITLE_STR_ID, PAPER_REPORT_NAME, PAPER_REPORT_FORMAT, ORDER_NUM, SUBMIT_STOPS_WO from form_type where FORM_TYPE_ID = "
						+ form_type_id,
						new String[]{});
		
		if (cur != null && cur.moveToFirst()) {
			formType = new FormType(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
					cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getString(cur.getColumnIndex("DESCRIPTION")),
					cur.getInt(cur.getColumnIndex("TITLE_STR_ID")),
					cur.getString(cur.getColumnIndex("PAPER_REPORT_NAME")),
					cur.getString(cur.getColumnIndex("PAPER_REPORT_FORMAT")),
					cur.getInt(cur.getColumnIndex("ORDER_NUM")),
					cur.getString(cur.getColumnIndex("SUBMIT_STOPS_WO"))
					);
		}
		cur.close();
		return formType;
	}
	
	public ArrayList<FormType> getFormTypes(int mfc_service_id) {
		ArrayList<FormType> formTypes = new ArrayList<FormType>();
		SQLiteDatabase db = getReadableDatabase();
		String whereClause = "";
		if (mfc_service_id > 0) {
			whereClause = " where MFC_SERVICE_ID = " + mfc_service_id;
		}
		Cursor cur = db.rawQuery(
				"SELECT FORM_TYPE_ID as _id, MFC_SERVICE_ID, MF_CUSTOMER_ID, NAME, DESCRIPTION, TITLE_STR_ID, PAPER_REPORT_NAME, PAPER_REPORT_FORMAT, ORDER_NUM, SUBMIT_STOPS_WO from form_type"
						+ whereClause + " order by ORDER_NUM, FORM_TYPE_ID",
					new String[]{});
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Log.d("DatabaseHelper", "Form type " + cur.getInt(cur.getColumnIndex("_id")));
			FormType formType = new FormType(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
					cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getString(cur.getColumnIndex("DESCRIPTION")),
					cur.getInt(cur.getColumnIndex("TITLE_STR_ID")),
					cur.getString(cur.getColumnIndex("PAPER_REPORT_NAME")),
					cur.getString(cur.getColumnIndex("PAPER_REPORT_FORMAT")),
					cur.getInt(cur.getColumnIndex("ORDER_NUM")),
					cur.getString(cur.getColumnIndex("SUBMIT_STOPS_WO"))
					);
			formTypes.add(formType);
			cur.moveToNext();
		}
		cur.close();
		return formTypes;
	}

	public long insertFormType(FormType formType) {
		if (getFormType(formType.getFormTypeId()) == null) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("FORM_TYPE_ID", formType.getFormTypeId());
			cv.put("MFC_SERVICE_ID", formType.getMfcServiceId());
			cv.put("MF_CUSTOMER_ID", formType.getMfCustomerId());
			cv.put("NAME", formType.getName());
			cv.put("DESCRIPTION", formType.getDescription());
			cv.put("TITLE_STR_ID", formType.getTitleStrId());
			cv.put("PAPER_REPORT_NAME", formType.getPaperReportName());
			cv.put("PAPER_REPORT_FORMAT", formType.getPaperReportFormat());
			cv.put("ORDER_NUM", formType.getOrderNum());
			cv.put("SUBMIT_STOPS_WO", formType.getSubmitStopsWo());
			long res = db.insert("form_type", "FORM_TYPE_ID", cv);
			return res;
		}
		else
			return 0;
	}

	public FormTypeField getFormTypeField(int form_type_field_id) {
		FormTypeField formTypeField = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT FORM_TYPE_FIELD_ID as _id, FORM_TYPE_ID, FIELD_TYPE_ID, PARENT_ID, NAME, ORDER_NUM, ALIGNMENT, DATA_TYPE, FORMAT_MASK, LENGTH, LABEL_NAME, LABEL_STR_ID, DEFAULT_VALUE, MANDATORY, READ_ONLY, HIDDEN from form_type_field where FORM_TYPE_FIELD_ID = "
						+ form_type_field_id,
						new String[]{});
		
		if (cur != null && cur.moveToFirst()) {
			formTypeField = new FormTypeField(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("PARENT_ID")),
					cur.getInt(cur.getColumnIndex("FORM_TYPE_ID")),
					cur.getInt(cur.getColumnIndex("FIELD_TYPE_ID")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getString(cur.getColumnIndex("ORDER_NUM")), 
					cur.getString(cur.getColumnIndex("ALIGNMENT")),
					cur.getString(cur.getColumnIndex("DATA_TYPE")),
					cur.getString(cur.getColumnIndex("FORMAT_MASK")),
					cur.getString(cur.getColumnIndex("LENGTH")),
					cur.getString(cur.getColumnIndex("LABEL_NAME")),
					cur.getInt(cur.getColumnIndex("LABEL_STR_ID")),
					cur.getString(cur.getColumnIndex("DEFAULT_VALUE")),
					cur.getString(cur.getColumnIndex("MANDATORY")),
					cur.getString(cur.getColumnIndex("READ_ONLY")),
					cur.getString(cur.getColumnIndex("HIDDEN")));
		}
		cur.close();
		return formTypeField;
	}
	
	public ArrayList<FormTypeField> getFormTypeFields(int form_type_id) {
		ArrayList<FormTypeField> formTypeFields = new ArrayList<FormTypeField>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT FORM_TYPE_FIELD_ID as _id, FORM_TYPE_ID, PARENT_ID, FIELD_TYPE_ID, NAME, ORDER_NUM, ALIGNMENT, DATA_TYPE, FORMAT_MASK, LENGTH, LABEL_NAME, LABEL_STR_ID, DEFAULT_VALUE, MANDATORY, READ_ONLY, HIDDEN from form_type_field where FORM_TYPE_ID = "
						+ form_type_id + " order by ORDER_NUM",
					new String[]{});
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			FormTypeField formTypeField = new FormTypeField(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("PARENT_ID")),
					cur.getInt(cur.getColumnIndex("FORM_TYPE_ID")),
					cur.getInt(cur.getColumnIndex("FIELD_TYPE_ID")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getString(cur.getColumnIndex("ORDER_NUM")), 
					cur.getString(cur.getColumnIndex("ALIGNMENT")),
					cur.getString(cur.getColumnIndex("DATA_TYPE")),
					cur.getString(cur.getColumnIndex("FORMAT_MASK")),
					cur.getString(cur.getColumnIndex("LENGTH")),
					cur.getString(cur.getColumnIndex("LABEL_NAME")),
					cur.getInt(cur.getColumnIndex("LABEL_STR_ID")),
					cur.getString(cur.getColumnIndex("DEFAULT_VALUE")),
					cur.getString(cur.getColumnIndex("MANDATORY")),
					cur.getString(cur.getColumnIndex("READ_ONLY")),
					cur.getString(cur.getColumnIndex("HIDDEN"))
					);
			formTypeFields.add(formTypeField);
			cur.moveToNext();
		}
		cur.close();
		return formTypeFields;
	}

	public long insertFormTypeField(FormTypeField formTypeField) {
		if (getFormTypeField(formTypeField.getFormTypeFieldId()) == null) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("FORM_TYPE_FIELD_ID", formTypeField.getFormTypeFieldId());
			cv.put("PARENT_ID", formTypeField.getParentId());
			cv.put("FORM_TYPE_ID", formTypeField.getFormTypeId());
			cv.put("FIELD_TYPE_ID", formTypeField.getFieldTypeId());
			cv.put("NAME", formTypeField.getName());
			cv.put("ORDER_NUM", formTypeField.getOrderNum());
			cv.put("ALIGNMENT", formTypeField.getAlignment());
			cv.put("DATA_TYPE", formTypeField.getDataType());
			cv.put("FORMAT_MASK", formTypeField.getFormatMask());
			cv.put("LENGTH", formTypeField.getLength());
			cv.put("LABEL_NAME", formTypeField.getLabelName());
			cv.put("LABEL_STR_ID", formTypeField.getLabelStrId());
			cv.put("DEFAULT_VALUE", formTypeField.getDefaultValue());
			cv.put("MANDATORY", formTypeField.getMandatory() ? "Y" : "N");
			cv.put("READ_ONLY", formTypeField.isReadOnly() ? "Y" : "N");
			cv.put("HIDDEN", formTypeField.isHidden() ? "Y" : "N");
			long res = db.insert("form_type_field", "FORM_TYPE_FIELD_ID", cv);
			return res;
		}
		else
			return 0;
	}

	public FormTypeFieldValue getFormTypeFieldValue(int form_type_field_value_id) {
		FormTypeFieldValue formTypeFieldValue = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT FORM_TYPE_FIELD_VALUE_ID as _id, FORM_TYPE_FIELD_ID, PARENT_ID, FIELD_VALUE, FIELD_VALUE_STR_ID, ORDER_NUM from form_type_field_value where FORM_TYPE_FIELD_VALUE_ID = "
						+ form_type_field_value_id,
						new String[]{});
		
		if (cur != null && cur.moveToFirst()) {
			formTypeFieldValue = new FormTypeFieldValue(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("PARENT_ID")),
					cur.getInt(cur.getColumnIndex("FORM_TYPE_FIELD_ID")),
					cur.getString(cur.getColumnIndex("ORDER_NUM")), 
					cur.getString(cur.getColumnIndex("FIELD_VALUE")),
					cur.getInt(cur.getColumnIndex("FIELD_VALUE_STR_ID"))
					);
		}
		cur.close();
		return formTypeFieldValue;
	}
	
	public ArrayList<FormTypeFieldValue> getFormTypeFieldValues(int form_type_field_id) {
		ArrayList<FormTypeFieldValue> formTypeFieldValues = new ArrayList<FormTypeFieldValue>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT FORM_TYPE_FIELD_VALUE_ID as _id, FORM_TYPE_FIELD_ID, PARENT_ID, FIELD_VALUE, FIELD_VALUE_STR_ID, ORDER_NUM from form_type_field_value where FORM_TYPE_FIELD_ID = "
						+ form_type_field_id + " order by ORDER_NUM",
					new String[]{});
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			FormTypeFieldValue formTypeFieldValue = new FormTypeFieldValue(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("PARENT_ID")),
					cur.getInt(cur.getColumnIndex("FORM_TYPE_FIELD_ID")),
					cur.getString(cur.getColumnIndex("ORDER_NUM")), 
					cur.getString(cur.getColumnIndex("FIELD_VALUE")),
					cur.getInt(cur.getColumnIndex("FIELD_VALUE_STR_ID"))
					);
			formTypeFieldValues.add(formTypeFieldValue);
			cur.moveToNext();
		}
		cur.close();
		return formTypeFieldValues;
	}

	public long insertFormTypeFieldValue(FormTypeFieldValue formTypeFieldValue) {
		if (getFormTypeFieldValue(formTypeFieldValue.getFormTypeFieldValueId()) == null) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("FORM_TYPE_FIELD_VALUE_ID", formTypeFieldValue.getFormTypeFieldValueId());
			cv.put("PARENT_ID", formTypeFieldValue.getParentId());
			cv.put("FORM_TYPE_FIELD_ID", formTypeFieldValue.getFormTypeFieldId());
			cv.put("FIELD_VALUE", formTypeFieldValue.getFieldValue());
			cv.put("FIELD_VALUE_STR_ID", formTypeFieldValue.getFieldValueStrId());
			cv.put("ORDER_NUM", formTypeFieldValue.getOrderNum());
			long res = db.insert("form_type_field_value", "FORM_TYPE_FIELD_VALUE_ID", cv);
			return res;
		}
		else
			return 0;
	}

	public FieldType getFieldType(int field_type_id) {
		FieldType fieldType = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT FIELD_TYPE_ID as _id, NAME, ALIGNMENT, DATA_TYPE, FORMAT_MASK, LENGTH, DESCRIPTION from field_type where FIELD_TYPE_ID = "
						+ field_type_id,
						new String[]{});
		
		if (cur != null && cur.moveToFirst()) {
			fieldType = new FieldType(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getString(cur.getColumnIndex("ALIGNMENT")),
					cur.getString(cur.getColumnIndex("DATA_TYPE")),
					cur.getString(cur.getColumnIndex("FORMAT_MASK")),
					cur.getString(cur.getColumnIndex("LENGTH")),
					cur.getString(cur.getColumnIndex("DESCRIPTION"))
					);
		}
		cur.close();
		return fieldType;
	}
	
	public ArrayList<FieldType> getFieldTypes() {
		ArrayList<FieldType> fieldTypes = new ArrayList<FieldType>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT FIELD_TYPE_ID as _id, NAME, ALIGNMENT, DATA_TYPE, FORMAT_MASK, LENGTH, DESCRIPTION from field_type",
					new String[]{});
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Log.d("DatabaseHelper", "Form type field " + cur.getInt(cur.getColumnIndex("_id")));
			FieldType fieldType = new FieldType(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getString(cur.getColumnIndex("ALIGNMENT")),
					cur.getString(cur.getColumnIndex("DATA_TYPE")),
					cur.getString(cur.getColumnIndex("FORMAT_MASK")),
					cur.getString(cur.getColumnIndex("LENGTH")),
					cur.getString(cur.getColumnIndex("DESCRIPTION"))
					);
			fieldTypes.add(fieldType);
			cur.moveToNext();
		}
		cur.close();
		return fieldTypes;
	}

	public long insertFieldType(FieldType fieldType) {
		if (getFieldType(fieldType.getFieldTypeId()) == null) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("FIELD_TYPE_ID", fieldType.getFieldTypeId());
			cv.put("NAME", fieldType.getName());
			cv.put("ALIGNMENT", fieldType.getAlignment());
			cv.put("DATA_TYPE", fieldType.getDataType());
			cv.put("FORMAT_MASK", fieldType.getFormatMask());
			cv.put("LENGTH", fieldType.getLength());
			cv.put("DESCRIPTION", fieldType.getDescription());
			long res = db.insert("field_type", "FIELD_TYPE_ID", cv);
			return res;
		}
		else
			return 0;
	}
	
	/////////////////////////////////////
	// ATTACHED DOC METHODS
	/////////////////////////////////////

	public ArrayList<AttachedDoc> getAttachedDocs(String whereClause) {
		ArrayList<AttachedDoc> attachedDocs = new ArrayList<AttachedDoc>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT _id as _id, ATTACH_DOC_ID, NAME, DESCRIPTION, FILE_PATH, FORM_ID, WORK_ORDER_ID, EQUIPMENT_ID, MFC_CUSTOMER_ID, LOCATION_ID, ORDER_NUM, MFC_MSG_ID, CONTENT_TYPE from attached_doc "
						+ whereClause,
					new String[]{});
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			Log.d("DatabaseHelper", "Attached doc " + cur.getInt(cur.getColumnIndex("_id")));
			AttachedDoc attachedDoc = new AttachedDoc(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("ATTACH_DOC_ID")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getString(cur.getColumnIndex("DESCRIPTION")),
					cur.getString(cur.getColumnIndex("FILE_PATH")),
					cur.getInt(cur.getColumnIndex("FORM_ID")),
					cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
					cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
					cur.getInt(cur.getColumnIndex("MFC_CUSTOMER_ID")),
					cur.getInt(cur.getColumnIndex("LOCATION_ID")),
					cur.getString(cur.getColumnIndex("ORDER_NUM")),
					cur.getInt(cur.getColumnIndex("MFC_MSG_ID")),
					cur.getString(cur.getColumnIndex("CONTENT_TYPE"))
					);
			attachedDocs.add(attachedDoc);
			cur.moveToNext();
		}
		cur.close();
		return attachedDocs;
	}

	public ArrayList<AttachedDoc> getFormAttachedDocs(int form_id) {
		return getAttachedDocs("where FORM_ID = " + form_id);
	}

	public ArrayList<AttachedDoc> getWOAttachedDocs(int work_order_id) {
		return getAttachedDocs("where WORK_ORDER_ID = " + work_order_id + " and " +
				"FORM_ID = 0 order by ATTACH_DOC_ID desc");
	}

	public AttachedDoc getAttachedDoc(String whereClause) {
		AttachedDoc attachedDoc = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery(
				"SELECT _id as _id, ATTACH_DOC_ID, NAME, DESCRIPTION, FILE_PATH, FORM_ID, WORK_ORDER_ID, EQUIPMENT_ID, MFC_CUSTOMER_ID, LOCATION_ID, ORDER_NUM, MFC_MSG_ID, CONTENT_TYPE from attached_doc "
						+ whereClause,
					new String[]{});
		
		if (cur != null && cur.moveToFirst()) {
			attachedDoc = new AttachedDoc(cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("ATTACH_DOC_ID")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getString(cur.getColumnIndex("DESCRIPTION")),
					cur.getString(cur.getColumnIndex("FILE_PATH")),
					cur.getInt(cur.getColumnIndex("FORM_ID")),
					cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
					cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
					cur.getInt(cur.getColumnIndex("MFC_CUSTOMER_ID")),
					cur.getInt(cur.getColumnIndex("LOCATION_ID")),
					cur.getString(cur.getColumnIndex("ORDER_NUM")),
					cur.getInt(cur.getColumnIndex("MFC_MSG_ID")),
					cur.getString(cur.getColumnIndex("CONTENT_TYPE"))
					);
		}
		cur.close();
		return attachedDoc;
	}

	public AttachedDoc getAttachedDoc(int id) {
		return getAttachedDoc("where _id = " + id);
	}

}
