package com.jaltalio.mobile.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MobileWorkerService;
import com.jaltalio.mobile.android.util.MframeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper{

	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// format used for the stored dates
	
	public Form getForm(String whereClause){
		Form form = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT _id as _id, FORM_ID, WORK_ORDER_ID, FORM_TYPE_ID, MW_EVENT_ID, CREATION_DATE, SUBMIT_DATE, DATE_SENT from form" + whereClause, new String[0]);
		if(cur!=null && cur.moveToFirst()){
			// dates can be null, so we have to check:
			Date cd=null;
			Date sd=null;
			Date ds=null;
			try{
				if(cur.getString(cur.getColumnIndex("CREATION_DATE"))!=null)
					cd=formatter.parse(cur.getString(cur.getColumnIndex("CREATION_DATE")));
				if(cur.getString(cur.getColumnIndex("SUBMIT_DATE"))!=null)
					sd=formatter.parse(cur.getString(cur.getColumnIndex("SUBMIT_DATE")));
				if(cur.getString(cur.getColumnIndex("DATE_SENT"))!=null)
					ds=formatter.parse(cur.getString(cur.getColumnIndex("DATE_SENT")));
			}catch(Exception e){
				Log.e("DatabaseHelper","Error:"+e.getMessage());
			}
			form = new Form(cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("FORM_ID")),
					cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
					cur.getInt(cur.getColumnIndex("FORM_TYPE_ID")),
					cur.getInt(cur.getColumnIndex("MW_EVENT_ID")),
					cd,
					sd,
					ds);
		}
		cur.close();
		return form;
	}

	public long insertForm(Form form){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("WORK_ORDER_ID", form.getWorkOrderId());
		cv.put("FORM_TYPE_ID", form.getFormTypeId());
		if(form.getCreationDate()!=null)
			cv.put("CREATION_DATE", formatter.format(form.getCreationDate()));
		cv.put("MW_EVENT_ID", form.getMwEventId());
		long res = db.insert("form","_id",cv);
		return res;
	}

	public void deleteFormAndData(Integer formId){
		Log.d("DatabaseHelper","Delete Form and sub data "+formId);

		try{
			// first delete formData:
			int count = this.deleteObjects("form_data", "FORM_ID=?", new String[] { String.valueOf(formId) });
			Log.d("DatabaseHelper","deleted form_data :"+count);
			// delete attached docs:
			ArrayList<AttachedDoc> docs = getAttachedDocs("where FORM_ID = "+formId);
			Log.d("DatabaseHelper","Found docs to delete :"+docs.size());
			for(AttachedDoc doc : docs){
				Log.d("DatabaseHelper","delete attached_doc :"+doc.getFilePath());
				MframeUtils.deleteFile(doc.getFilePath()); // delete file
			}
			count = this.deleteObjects("attached_doc", "FORM_ID=?", new String[] { String.valueOf(formId) });
			Log.d("DatabaseHelper","deleted attached_doc :"+count);
			// then delete form:
			count = this.deleteObjects("form", "_id=?", new String[] { String.valueOf(formId) });
			Log.d("DatabaseHelper","deleted form :"+count);
		}catch(Exception e){
			Log.d("DatabaseHelper","Delete Form and sub data error",e);
		}
	}

	public int updateForm(Form form){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("FORM_ID", form.getFormId());
		cv.put("FORM_TYPE_ID", form.getFormTypeId());
		if(form.getSubmitDate()!=null)
			cv.put("SUBMIT_DATE", formatter.format(form.getSubmitDate()));
		if(form.getDateSent()!=null)
			cv.put("DATE_SENT", formatter.format(form.getDateSent()));
		Log.e("DatabaseHelper","update F, F_FORM_ID:"+form.getFormId());

		//update:
		int res = db.update("form", cv, "_id" + "=?", new String[] { String.valueOf(form.getId()) });
		return res;
	}

	/*
	 * FORM DATA QUERIES
	 */
	public ArrayList<FormData> getFormDatas(int form_id){
		return getFormDatas(" where FORM_ID = "+form_id+" order by ORDER_NUM");
	}
	
	public ArrayList<FormData> getFormDatas(String whereClause){
		ArrayList<FormData> formDatas = new ArrayList<FormData>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT _id as _id, "
				+ "FORM_DATA_ID, "
				+ "FORM_TYPE_FIELD_ID, "
				+ "FORM_TYPE_FIELD_VALUE_ID, "
				+ "FORM_ID, "
				+ "FIELD_NAME, "
				+ "FIELD_DATA, "
				+ "ORDER_NUM from form_data"
				+ whereClause,new String[0]);
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			FormData formData = new FormData(cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("FORM_DATA_ID")), 
					cur.getInt(cur.getColumnIndex("FORM_TYPE_FIELD_ID")), 
					cur.getInt(cur.getColumnIndex("FORM_TYPE_FIELD_VALUE_ID")),
					cur.getInt(cur.getColumnIndex("FORM_ID")),
					cur.getString(cur.getColumnIndex("FIELD_NAME")), 
					cur.getString(cur.getColumnIndex("FIELD_DATA")), 
					cur.getString(cur.getColumnIndex("ORDER_NUM"))
					);
			formDatas.add(formData);
			cur.moveToNext();
		}
		cur.close();
		return formDatas;
	}

	public FormData getFormData(int form_data_id){
		FormData formData = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT _id as _id, "
				+ "FORM_DATA_ID, "
				+ "FORM_TYPE_FIELD_ID, "
				+ "FORM_TYPE_FIELD_VALUE_ID, "
				+ "FORM_ID, "
				+ "FIELD_NAME, "
				+ "FIELD_DATA, "
				+ "ORDER_NUM from form_data where _id = "+form_data_id,new String[0]);
		if(cur!=null && cur.moveToFirst()){
			formData = new FormData(cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("FORM_DATA_ID")), 
					cur.getInt(cur.getColumnIndex("FORM_TYPE_FIELD_ID")), 
					cur.getInt(cur.getColumnIndex("FORM_TYPE_FIELD_VALUE_ID")),
					cur.getInt(cur.getColumnIndex("FORM_ID")),
					cur.getString(cur.getColumnIndex("FIELD_NAME")), 
					cur.getString(cur.getColumnIndex("FIELD_DATA")), 
					cur.getString(cur.getColumnIndex("ORDER_NUM"))
					);
		}
		cur.close();
		return formData;
	}

	public long insertFormData(FormData formData){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("FORM_TYPE_FIELD_ID", formData.getFormTypeFieldId());
		cv.put("FORM_TYPE_FIELD_VALUE_ID", formData.getFormTypeFieldValueId());
		cv.put("FORM_ID",formData.getFormId());
		cv.put("FIELD_NAME",formData.getFieldName());
		cv.put("FIELD_DATA", formData.getFieldData());
		cv.put("ORDER_NUM", formData.getOrderNum());
		long res = db.insert("form_data","_id",cv);
		formData.setId(Long.valueOf(res).intValue());
		return res;
	}

	public int updateFormData(FormData formData){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("FORM_DATA_ID", formData.getFormDataId());
		cv.put("FORM_TYPE_FIELD_ID", formData.getFormTypeFieldId());
		cv.put("FIELD_DATA", formData.getFieldData());
		Log.e("DatabaseHelper","update FD, FD_FORM_DATA_ID:"+formData.getId());
		//update:
		int res = db.update("form_data", cv, "_id" + "=?", new String[] { String.valueOf(formData.getId()) });
		return res;
	}


	public void createOrUpdateFormData(ArrayList<FormData> datas, int formId,int formFieldTypeId, String value) {
		boolean update=false;
		for(FormData formData : datas){
			if(formData.getFormTypeFieldId()==formFieldTypeId){
				update=true;
				formData.setFieldData(value);
				updateFormData(formData);
			}
		}
		if(!update){
			FormData formData = new FormData();
			formData.setFormTypeFieldId(formFieldTypeId);
			formData.setFieldName("");
			formData.setFieldData(value);
			datas.add(formData);

			formData.setFormId(formId);
			long res2 = insertFormData(formData);
			Log.e("DatabaseHelper","insert FormData res: "+res2);
		}
	}

	public void deleteFormData(Integer formDataId){
		Log.d("DatabaseHelper","Delete FormData "+formDataId);
		this.deleteObjects("form_data", "_id=?", new String[] { String.valueOf(formDataId) });
	}
	
	public void deleteFormDatas(Integer formId){
		Log.d("DatabaseHelper","Delete FormData for form "+formId);
		this.deleteObjects("form_data", "FORM_ID=?", new String[] { String.valueOf(formId) });
	}
	/*
	 * MFC SERVICE QUERIES
	 */
	public ArrayList<MfcService> getMfcServices(String whereClause){
		ArrayList<MfcService> mfcServices = new ArrayList<MfcService>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT MFC_SERVICE_ID as _id, " +
				"PARENT_MFC_SERVICE_ID, " +
				"NAME, " +
				"STR_ID, " +
				"MFC_GROUP_TYPE_ID, " +
				"SHORT_NAME, " +
				"DESCRIPTION, " +
				"GRAPHICAL_SYMBOL, " +
				"IS_ONE_SHOT, " +
				"QUICK_CHECKOUT, " +
				"LOCATION_CATEGORY_ID, " +
				"ASK_SIGNATURE, " +
				"ASK_CUSTOMER_INFO, " +
				"ORDER_NUM from mfc_service " +
				whereClause+
				" order by ORDER_NUM, "+
				"SHORT_NAME,"+
				"NAME",new String[0]);
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			Log.d("DatabaseHelper","MfcService "+cur.getInt(cur.getColumnIndex("_id")));
			MfcService mfcService = new MfcService(cur.getInt(cur.getColumnIndex("_id")), 
					cur.getInt(cur.getColumnIndex("PARENT_MFC_SERVICE_ID")), 
					cur.getInt(cur.getColumnIndex("MFC_GROUP_TYPE_ID")),
					cur.getString(cur.getColumnIndex("NAME")), 
					cur.getInt(cur.getColumnIndex("STR_ID")), 
					cur.getString(cur.getColumnIndex("SHORT_NAME")), 
					cur.getString(cur.getColumnIndex("DESCRIPTION")), 
					cur.getString(cur.getColumnIndex("GRAPHICAL_SYMBOL")), 
					cur.getString(cur.getColumnIndex("IS_ONE_SHOT")), 
					cur.getString(cur.getColumnIndex("QUICK_CHECKOUT")), 
					cur.getInt(cur.getColumnIndex("LOCATION_CATEGORY_ID")),
					cur.getString(cur.getColumnIndex("ASK_SIGNATURE")),
					cur.getString(cur.getColumnIndex("ASK_CUSTOMER_INFO")),
					cur.getInt(cur.getColumnIndex("ORDER_NUM")));
			mfcServices.add(mfcService);
			cur.moveToNext();
		}
		cur.close();
		return mfcServices;
	}

	public MfcService getMfcService(int mfc_service_id){
		MfcService mfcService = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT MFC_SERVICE_ID as _id, " +
				"PARENT_MFC_SERVICE_ID, " +
				"NAME, " +
				"STR_ID, " +
				"MFC_GROUP_TYPE_ID, " +
				"SHORT_NAME, " +
				"DESCRIPTION, " +
				"GRAPHICAL_SYMBOL, " +
				"IS_ONE_SHOT, " +
				"QUICK_CHECKOUT, " +
				"LOCATION_CATEGORY_ID, " +
				"ASK_SIGNATURE, " +
				"ASK_CUSTOMER_INFO, " +
				"ORDER_NUM from mfc_service " +
				"where MFC_SERVICE_ID = "+ mfc_service_id,new String[0]);
		if(cur!=null && cur.moveToFirst()){
			mfcService = new MfcService(cur.getInt(cur.getColumnIndex("_id")), 
					cur.getInt(cur.getColumnIndex("PARENT_MFC_SERVICE_ID")), 
					cur.getInt(cur.getColumnIndex("MFC_GROUP_TYPE_ID")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getInt(cur.getColumnIndex("STR_ID")), 
					cur.getString(cur.getColumnIndex("SHORT_NAME")), 
					cur.getString(cur.getColumnIndex("DESCRIPTION")), 
					cur.getString(cur.getColumnIndex("GRAPHICAL_SYMBOL")), 
					cur.getString(cur.getColumnIndex("IS_ONE_SHOT")), 
					cur.getString(cur.getColumnIndex("QUICK_CHECKOUT")), 
					cur.getInt(cur.getColumnIndex("LOCATION_CATEGORY_ID")),
					cur.getString(cur.getColumnIndex("ASK_SIGNATURE")),
					cur.getString(cur.getColumnIndex("ASK_CUSTOMER_INFO")),
					cur.getInt(cur.getColumnIndex("ORDER_NUM"))
					);
		}
		cur.close();
		return mfcService;
	}

	public long insertMfcService(MfcService mfcService){
		if(this.getMfcService(mfcService.getMfcServiceId())==null){
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("MFC_SERVICE_ID", mfcService.getMfcServiceId());
			cv.put("PARENT_MFC_SERVICE_ID", mfcService.getParentMfcServiceId());
			cv.put("MFC_GROUP_TYPE_ID", mfcService.getMfcGroupTypeId());
			cv.put("NAME", mfcService.getName());
			cv.put("STR_ID",mfcService.getStrId());
			cv.put("SHORT_NAME", mfcService.getShortName());
			cv.put("DESCRIPTION", mfcService.getDescription());
			cv.put("GRAPHICAL_SYMBOL", mfcService.getGraphicalSymbol());
			cv.put("IS_ONE_SHOT",	mfcService.isOneShot()?"Y":"N");
			cv.put("QUICK_CHECKOUT",	mfcService.isQuickCheckout()?"Y":"N");
			cv.put("ASK_SIGNATURE",	mfcService.isAskSignature()?"Y":"N");
			cv.put("ASK_CUSTOMER_INFO",	mfcService.isAskCustomerInfo()?"Y":"N");
			cv.put("LOCATION_CATEGORY_ID", mfcService.getLocationCategoryId());
			cv.put("ORDER_NUM", mfcService.getOrderNum());
			long res = db.insert("mfc_service","MFC_SERVICE_ID",cv);
			return res;
		}
		return 0;
	}
	
	public long updateMfcService(MfcService mfcService) {
		ContentValues cv = new ContentValues();
		cv.put("PARENT_MFC_SERVICE_ID", mfcService.getParentMfcServiceId());
		cv.put("MFC_GROUP_TYPE_ID", mfcService.getMfcGroupTypeId());
		cv.put("NAME", mfcService.getName());
		cv.put("STR_ID",mfcService.getStrId());
		cv.put("SHORT_NAME", mfcService.getShortName());
		cv.put("DESCRIPTION", mfcService.getDescription());
		cv.put("GRAPHICAL_SYMBOL", mfcService.getGraphicalSymbol());
		cv.put("IS_ONE_SHOT",	mfcService.isOneShot()?"Y":"N");
		cv.put("QUICK_CHECKOUT",	mfcService.isQuickCheckout()?"Y":"N");
		cv.put("ASK_SIGNATURE",	mfcService.isAskSignature()?"Y":"N");
		cv.put("ASK_CUSTOMER_INFO",	mfcService.isAskCustomerInfo()?"Y":"N");
		cv.put("LOCATION_CATEGORY_ID", mfcService.getLocationCategoryId());
		cv.put("ORDER_NUM", mfcService.getOrderNum());
		SQLiteDatabase db = this.getWritableDatabase();
		return db.update("mfc_service", cv, "MFC_SERVICE_ID=?", new String[] { String.valueOf(mfcService.getMfcServiceId()) });
	}

	
	/*
	 * MOBILE WORKER SERVICE
	 */

	public MobileWorkerService getMobileWorkerService(long id){
		MobileWorkerService mwService = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT MOBILE_WORKER_SERVICE_ID, " +
				"MFC_SERVICE_ID, " +
				"MFC_MOBILE_WORKER_ID, " +
				"STATUS_ID from mobile_worker_service " +
				"where MOBILE_WORKER_SERVICE_ID = "+ id, new String[]{});
		if(cur!=null && cur.moveToFirst()){
			mwService = new MobileWorkerService(cur.getLong(cur.getColumnIndex("MOBILE_WORKER_SERVICE_ID")),
					cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
					cur.getInt(cur.getColumnIndex("MFC_MOBILE_WORKER_ID")),
					cur.getInt(cur.getColumnIndex("STATUS_ID")));			
		}
		cur.close();
		return mwService;
	}


	public long insertMobileWorkerService(MobileWorkerService mobileWorkerService) {
		ContentValues cv = new ContentValues();
		cv.put("MOBILE_WORKER_SERVICE_ID", mobileWorkerService.getMobileWorkerServiceId());
		cv.put("MFC_SERVICE_ID", mobileWorkerService.getMfcServiceId());
		cv.put("MFC_MOBILE_WORKER_ID", mobileWorkerService.getMfcMobileWorkerId());
		cv.put("STATUS_ID", mobileWorkerService.getStatusId());
		SQLiteDatabase db = this.getWritableDatabase();
		return db.insert("mobile_worker_service", "MOBILE_WORKER_SERVICE_ID", cv);
	}
	
	public long updateMobileWorkerService(MobileWorkerService mobileWorkerService) {
		ContentValues cv = new ContentValues();
		cv.put("MOBILE_WORKER_SERVICE_ID", mobileWorkerService.getMobileWorkerServiceId());
		cv.put("MFC_SERVICE_ID", mobileWorkerService.getMfcServiceId());
		cv.put("MFC_MOBILE_WORKER_ID", mobileWorkerService.getMfcMobileWorkerId());
		cv.put("STATUS_ID", mobileWorkerService.getStatusId());
		SQLiteDatabase db = this.getWritableDatabase();
		return db.update("mobile_worker_service", cv, "MOBILE_WORKER_SERVICE_ID=?", new String[] { String.valueOf(mobileWorkerService.getMobileWorkerServiceId()) });
	}

	public void deleteMobileWorkerService(long id) {
		Log.d("DatabaseHelper","Delete MobileWorkerService with id "+id);
		this.deleteObjects("mobile_worker_service", "MOBILE_WORKER_SERVICE_ID=?", new String[] { String.valueOf(id)});
	}
}
