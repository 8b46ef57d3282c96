package com.jaltalio.mobile.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.MwDay;
import com.jaltalio.mobile.android.model.MwTimeSheet;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.util.MframeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads, writes and deletes attached documents, time sheets, mobile worker days and
 * time sheet lines in the local SQLite store.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static SimpleDateFormat formatter=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  
	private static SimpleDateFormat dayFormatter=new SimpleDateFormat("dd/MM/yyyy");  

	
	public AttachedDoc getAttachedDocByMfId(int mf_id){
		return getAttachedDoc("where ATTACH_DOC_ID = " + mf_id);
	}
	
	public ArrayList<AttachedDoc> getAttachedDocsToSend(){
		return getAttachedDocs(" where (ATTACH_DOC_ID is null or ATTACH_DOC_ID=0)");
	}
	
	public int updateAttachedDoc(AttachedDoc attachedDoc,boolean ack){
		SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv =new ContentValues();
    	cv.put("ATTACH_DOC_ID", attachedDoc.getAttachDocId());
    	Log.e("DatabaseHelper", "update AD, AD_ATTACH_DOC_ID:"+attachedDoc.getAttachDocId());
    	int res = db.update("attached_doc", cv, "_id=?",new String[] { String.valueOf(attachedDoc.getId()) });
        return res;
	}
	
	public long insertAttachedDoc(AttachedDoc attachedDoc){
		ContentValues cv =new ContentValues();
    	cv.put("ATTACH_DOC_ID", attachedDoc.getAttachDocId());
    	cv.put("NAME", attachedDoc.getName());
    	cv.put("DESCRIPTION", attachedDoc.getDescription());
    	cv.put("FILE_PATH", attachedDoc.getFilePath());
    	cv.put("FORM_ID", attachedDoc.getFormId());
    	cv.put("WORK_ORDER_ID", attachedDoc.getWorkOrderId());
    	cv.put("EQUIPMENT_ID", attachedDoc.getEquipmentId());
    	cv.put("MFC_CUSTOMER_ID", attachedDoc.getMfcCustomerId());
    	cv.put("LOCATION_ID", attachedDoc.getLocationId());
    	cv.put("ORDER_NUM", attachedDoc.getOrderNum());
    	cv.put("MFC_MSG_ID", attachedDoc.getMfcMsgId());
    	cv.put("CONTENT_TYPE", attachedDoc.getContentType());
    	
    	long res = 0;
    	if( (attachedDoc.getAttachDocId()==0) || (getAttachedDocByMfId(attachedDoc.getAttachDocId())==null) ){
    		res = this.getWritableDatabase().insert("attached_doc","_id",cv);
    	} else{
    		if( attachedDoc.getAttachDocId()>0 ){
	    		SQLiteDatabase db = this.getWritableDatabase();
	        	res = db.update("attached_doc", cv, "ATTACH_DOC_ID=?",new String[] { String.valueOf(attachedDoc.getAttachDocId()) });
    		}
    	}
        return res;
	}
	
	public void deleteAttachedDoc(Integer attachedDocId,boolean deleteFile){
		Log.d("DatabaseHelper","Delete AttachedDoc "+attachedDocId);
		AttachedDoc doc = getAttachedDoc(attachedDocId.intValue());
		if( doc != null){
			if( deleteFile){
				MframeUtils.deleteFile(doc.getFilePath());
			}
			int count = deleteObjects("attached_doc", "_id=?"
					, new String[]{String.valueOf(attachedDocId)});
			Log.d("DatabaseHelper","Deleted AttachedDoc :"+count);
		}
	}
	

	public MwTimeSheet getMwTimeSheet(String whereClause){
		MwTimeSheet mwTimeSheet = null;
		SQLiteDatabase db = this.getReadableDatabase(); 
		Cursor cur = db.rawQuery("SELECT _id as _id"
		    		+", MW_TIME_SHEET_ID"
		    		+", SUBMITTED_BY_MW_ID"
		    		+", DATE_DAY"
		    		+   " from MW_TIME_SHEET "+whereClause
		    		, new String[0]);
		if(cur != null)
		    if(cur.moveToFirst()) {
		    	Date day = null;
		    	try{
		    		day = formatter.parse(cur.getString(cur.getColumnIndex("DATE_DAY")));
		    	}catch(Exception ex){
		    		Log.e("DatabaseHelper","Error while retrieving Time sheet DATE_DAY");
		    	}
		    	mwTimeSheet = new MwTimeSheet(
		    		cur.getInt(cur.getColumnIndex("_id"))
		    		,cur.getInt(cur.getColumnIndex("MW_TIME_SHEET_ID"))
		    		,cur.getLong(cur.getColumnIndex("SUBMITTED_BY_MW_ID"))
		    		,day
		    	);
		    }
		cur.close();
		return mwTimeSheet;
	}
	
	public ArrayList<MwTimeSheet> getMwTimeSheets(String whereClause){
		ArrayList<MwTimeSheet> mwTimeSheets = new ArrayList<MwTimeSheet>();
		SQLiteDatabase db = this.getReadableDatabase(); 
		Cursor cur = db.rawQuery("SELECT _id as _id"
		    		+", MW_TIME_SHEET_ID"
		    		+", SUBMITTED_BY_MW_ID"
		    		+", DATE_DAY"
		    		+   " from MW_TIME_SHEET "+whereClause
		    		, new String[0]);
		cur.moveToFirst();
		    while (!cur.isAfterLast()) {
		    	Date day = null;
		    	try{
		    		day = formatter.parse(cur.getString(cur.getColumnIndex("DATE_DAY")));
		    	}catch(Exception ex){
		    		Log.e("DatabaseHelper","Error while retrieving Time sheet DATE_DAY");
		    	}
		    	MwTimeSheet mwTimeSheet = new MwTimeSheet(
		    		cur.getInt(cur.getColumnIndex("_id"))
		    		,cur.getInt(cur.getColumnIndex("MW_TIME_SHEET_ID"))
		    		,cur.getLong(cur.getColumnIndex("SUBMITTED_BY_MW_ID"))
		    		,day
		    	);
		    	mwTimeSheets.add(mwTimeSheet);
		      cur.moveToNext();
		     }
		cur.close();
		return mwTimeSheets;
	}
	
	public long insertOrUpdateMwTimeSheet(MwTimeSheet mwTimeSheet){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv =new ContentValues();
    	cv.put("MW_TIME_SHEET_ID", mwTimeSheet.getMwTimeSheetId());
    	cv.put("DATE_DAY", formatter.format(new Date(mwTimeSheet.getDateDay())));
    	cv.put("SUBMITTED_BY_MW_ID", mwTimeSheet.getSubmittedByMwId());
    	long res ;
    	if( mwTimeSheet.getId()==0 ){
    		Log.e("DatabaseHelper","insert MwTimeSheet:"+cv);
    		res = db.insert("MW_TIME_SHEET","_id",cv);
    		mwTimeSheet.setId(Long.valueOf(res).intValue());
    	}else{
    		Log.e("DatabaseHelper","update MwTimeSheet:"+cv);
    		res = db.update("MW_TIME_SHEET", cv, "_id=?"
    				,new String[] { String.valueOf(mwTimeSheet.getId()) });
    	}
    	return res;
	}
	
	
	public ArrayList<MwDay> getMwDays(String whereClause){
		ArrayList<MwDay> days = new ArrayList<MwDay>();
		SQLiteDatabase db = this.getReadableDatabase(); 
		Cursor cur = db.rawQuery("SELECT _id as _id"
		    		+", MW_DAY_ID"
		    		+", MFC_MOBILE_WORKER_ID"
		    		+", DATE_DAY"
		    		+", MFC_VEHICLE_ID"
		    		+", VEHICLE_REF"
		    		+", MOBILITY_ZONE_ID"
		    		+", TRF_ZONE"
		    		+", MOBILITY_COMPENSATION"
		    		+", MEAL_ALLOWANCE"
		    		+", PAUSE_TAKEN"
		    		+", VEHICLE_KM"
		    		+", PRIVATE_KM"
		    		+", FLEX_PLUS"
		    		+", FLEX_MINUS"
		    		+", FORTH_JOURNEY_HR"
		    		+", BACK_JOURNEY_HR"
		    		+   " from MW_DAY "+whereClause
		    		, new String[0]);
		cur.moveToFirst();
		    while (!cur.isAfterLast()) {
		    	Date dateDay = null;
		    	try{
		    		dateDay = dayFormatter.parse(cur.getString(cur.getColumnIndex("DATE_DAY")));
		    	}catch(Exception ex){
		    		Log.e("DatabaseHelper","Error while retrieving MwDay DATE_DAY");
		    	}
		    	MwDay day = new MwDay(
    				cur.getInt(cur.getColumnIndex("_id"))
    				,cur.getInt(cur.getColumnIndex("MW_DAY_ID"))
    				,cur.getInt(cur.getColumnIndex("MFC_MOBILE_WORKER_ID"))
    				,dateDay
		    		,cur.getInt(cur.getColumnIndex("MFC_VEHICLE_ID"))
    				,cur.getString(cur.getColumnIndex("VEHICLE_REF"))
    				,cur.getString(cur.getColumnIndex("MOBILITY_COMPENSATION"))
    				,cur.getInt(cur.getColumnIndex("MOBILITY_ZONE_ID"))
    				,cur.getString(cur.getColumnIndex("TRF_ZONE"))
    				,cur.getString(cur.getColumnIndex("MEAL_ALLOWANCE"))
    				,cur.getString(cur.getColumnIndex("PAUSE_TAKEN"))
    				,cur.getDouble(cur.getColumnIndex("VEHICLE_KM"))
    				,cur.getDouble(cur.getColumnIndex("PRIVATE_KM"))
    				,cur.getDouble(cur.getColumnIndex("FLEX_PLUS"))
    				,cur.getDouble(cur.getColumnIndex("FLEX_MINUS"))
    				,cur.getDouble(cur.getColumnIndex("FORTH_JOURNEY_HR"))
    				,cur.getDouble(cur.getColumnIndex("BACK_JOURNEY_HR"))
    			);
    			days.add(day);
    			cur.moveToNext();
		     }
		cur.close();
		return days;
	}
	
	public MwDay getMwDay(String whereClause){
		ArrayList<MwDay> found = getMwDays(whereClause);
		if (found.size()>0)
			return found.get(0);
		return null;
	}
	
	public long insertOrUpdateMwDay(MwDay mwDay){
    	ContentValues cv =new ContentValues();
    	cv.put("MW_DAY_ID", mwDay.getMwDayId());
    	cv.put("DATE_DAY", dayFormatter.format(new Date(mwDay.getDateDay())));
    	cv.put("MFC_MOBILE_WORKER_ID",mwDay.getMfcMobileWorkerId());
    	cv.put("MFC_VEHICLE_ID",mwDay.getMfcVehicleId());
    	cv.put("VEHICLE_REF",mwDay.getVehicleRef());
    	cv.put("MOBILITY_COMPENSATION",mwDay.getMobilityComp());
    	cv.put("MOBILITY_ZONE_ID",mwDay.getMobilityZoneId());
    	cv.put("TRF_ZONE",mwDay.getTrfZone());
    	cv.put("MEAL_ALLOWANCE",mwDay.getMealAllowance());
    	cv.put("PAUSE_TAKEN",mwDay.getPauseTaken());
    	cv.put("VEHICLE_KM",mwDay.getVehicleKm());
    	cv.put("PRIVATE_KM",mwDay.getPrivateKm());
    	cv.put("FLEX_PLUS",mwDay.getFlexPlus());
    	cv.put("FLEX_MINUS",mwDay.getFlexMinus());
    	cv.put("FORTH_JOURNEY_HR",mwDay.getForthJourneyHr());
    	cv.put("BACK_JOURNEY_HR",mwDay.getBackJourneyHr());
    	long res ;
    	if( mwDay.getId()==0 ){
    		SQLiteDatabase db = this.getWritableDatabase();
        		Log.e("DatabaseHelper","insert MwTimeSheetLine:"+cv);
        		res = db.insert("MW_DAY","_id",cv);
        		mwDay.setId(Long.valueOf(res).intValue());
    	}else{
    		SQLiteDatabase db = this.getWritableDatabase();
    		Log.e("DatabaseHelper","update MwTimeSheetLine:"+cv);
    		res = db.update("MW_DAY", cv, "_id=?"
    				,new String[] { String.valueOf(mwDay.getId()) });
    	}
    	return res;
	}
	
	
	public MwTimeSheetLine getMwTimeSheetLine(String whereClause){
		ArrayList<MwTimeSheetLine> found = getMwTimeSheetLines(whereClause);
		if (found.size()>0)
			return found.get(0);
		return null;
	}
	
	public ArrayList<MwTimeSheetLine> getMwTimeSheetLines(int mwTimeSheetId){
		return getMwTimeSheetLines(" where MW_TIME_SHEET_ID="+mwTimeSheetId
				+" order by MFC_MOBILE_WORKER_ID, MW_TIME_SHEET_LINE_ID");
	}
	
	public ArrayList<MwTimeSheetLine> getPersonMwTimeSheetLines(int mwTimeSheetId, int mfcMobileWorkerId){
		return getMwTimeSheetLines(" where MW_TIME_SHEET_ID="+mwTimeSheetId
				+" and MFC_MOBILE_WORKER_ID="+mfcMobileWorkerId
				+" order by MFC_MOBILE_WORKER_ID, MW_TIME_SHEET_LINE_ID");
	}

	public ArrayList<MwTimeSheetLine> getMwTimeSheetLines(String whereClause){
		ArrayList<MwTimeSheetLine> timeSheetLines = new ArrayList<MwTimeSheetLine>();
		SQLiteDatabase db = this.getReadableDatabase(); 
		Cursor cur = db.rawQuery("SELECT _id as _id"
		    		+", MW_TIME_SHEET_LINE_ID"
		    		+", MW_TIME_SHEET_ID"
		    		+", MW_DAY_ID"
		    		+", DATE_DAY"
		    		+", MW_STATUS_ID"
		    		+", MFC_FINANCIAL_CODE_NAME"
		    		+", FC_ASSIGNMENT_ID"
		    		+", ADDRESS"
		    		+", MFC_SERVICE_ID"
		    		+", MFC_MOBILE_WORKER_ID"
		    		+", KM"
		    		+", MW_COMMENT"
		    		+", START_TIME"
		    		+", STOP_TIME"
		    		+", START_MW_EVENT_ID"
		    		+", STOP_MW_EVENT_ID"
		    		+", HRI"
		    		+", HRP"
		    		+", HRD"
		    		+", WORK_ORDER_ID"
		    		+", IS_LOCKED"
		    		+", VALIDATION_STATUS_ID"
		    		+", CREATION_DATE"
		    		+   " from MW_TIME_SHEET_LINE "+whereClause
		    		, new String[0]);
		cur.moveToFirst();
		    while (!cur.isAfterLast()) {
		    	Date day = null;
		    	try{
		    		day = dayFormatter.parse(cur.getString(cur.getColumnIndex("DATE_DAY")));
		    	}catch(Exception ex){
		    		Log.e("DatabaseHelper","Error while retrieving Time sheet DATE_DAY");
		    	}
		    	MwTimeSheetLine timeSheetLine = new MwTimeSheetLine(
		    			cur.getInt(cur.getColumnIndex("_id"))
		    			,cur.getInt(cur.getColumnIndex("MW_TIME_SHEET_LINE_ID"))
		    			,cur.getInt(cur.getColumnIndex("MW_TIME_SHEET_ID"))
		    			,cur.getInt(cur.getColumnIndex("MW_DAY_ID"))
		    			,day
		    			,cur.getInt(cur.getColumnIndex("MW_STATUS_ID"))
		    			,cur.getString(cur.getColumnIndex("MFC_FINANCIAL_CODE_NAME"))
		    			,cur.getString(cur.getColumnIndex("ADDRESS"))
		    			,cur.getInt(cur.getColumnIndex("MFC_MOBILE_WORKER_ID"))
		    			,cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID"))
		    			,cur.getString(cur.getColumnIndex("KM"))
		    			,cur.getString(cur.getColumnIndex("MW_COMMENT"))
		    			,Long.valueOf(cur.getString(cur.getColumnIndex("START_TIME")))
		    			,Long.valueOf(cur.getString(cur.getColumnIndex("STOP_TIME")))
		    			,cur.getInt(cur.getColumnIndex("START_MW_EVENT_ID"))
		    			,cur.getInt(cur.getColumnIndex("STOP_MW_EVENT_ID"))
		    			,cur.getString(cur.getColumnIndex("HRI"))
		    			,cur.getString(cur.getColumnIndex("HRP"))
		    			,cur.getString(cur.getColumnIndex("HRD"))
		    			,cur.getInt(cur.getColumnIndex("WORK_ORDER_ID"))
		    			,cur.getString(cur.getColumnIndex("IS_LOCKED")).equals("Y")
		    			,cur.getInt(cur.getColumnIndex("VALIDATION_STATUS_ID"))
		    			,cur.getLong(cur.getColumnIndex("CREATION_DATE"))
		    			,cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID"))
		    	);
		    	timeSheetLines.add(timeSheetLine);
		      cur.moveToNext();
		     }
		cur.close();
		return timeSheetLines;
	}
	
	
	public long insertOrUpdateMwTimeSheetLine(MwTimeSheetLine timeSheetLine){
    	ContentValues cv =new ContentValues();
    	cv.put("MW_TIME_SHEET_LINE_ID",timeSheetLine.getMwTimeSheetLineId());
    	cv.put("MW_TIME_SHEET_ID",timeSheetLine.getMwTimeSheetId());
    	cv.put("MW_DAY_ID",timeSheetLine.getMwDayId());
    	cv.put("DATE_DAY", dayFormatter.format(new Date(timeSheetLine.getDateDay())));
    	cv.put("MW_STATUS_ID",timeSheetLine.getMwStatusId());
    	cv.put("MFC_FINANCIAL_CODE_NAME",timeSheetLine.getMfcFinancialCodeName());
    	cv.put("FC_ASSIGNMENT_ID",timeSheetLine.getFcAssignmentId());
    	cv.put("ADDRESS",timeSheetLine.getAddress());
    	cv.put("MFC_SERVICE_ID",timeSheetLine.getMfcServiceId());
    	cv.put("MFC_MOBILE_WORKER_ID",timeSheetLine.getMfcMobileWorkerId());
    	cv.put("KM",timeSheetLine.getKm());
    	cv.put("MW_COMMENT",timeSheetLine.getMwComment());
    	cv.put("START_TIME",timeSheetLine.getStartTime());
    	cv.put("STOP_TIME",timeSheetLine.getStopTime());
    	cv.put("START_MW_EVENT_ID",timeSheetLine.getStartMwEventId());
    	cv.put("STOP_MW_EVENT_ID",timeSheetLine.getStopMwEventId());
    	cv.put("HRI",timeSheetLine.getHri());
    	cv.put("HRP",timeSheetLine.getHrp());
    	cv.put("HRD",timeSheetLine.getHrd());
    	cv.put("WORK_ORDER_ID",timeSheetLine.getWorkOrderId());
    	cv.put("IS_LOCKED",timeSheetLine.isLocked()?"Y":"N");
    	cv.put("VALIDATION_STATUS_ID",timeSheetLine.getValidationStatusId());
    	cv.put("CREATION_DATE",timeSheetLine.getCreationDate());
    	long res ;
    	if( timeSheetLine.getId()==0 ){
    		SQLiteDatabase db = this.getWritableDatabase();
    		Log.e("DatabaseHelper","insert MwTimeSheetLine:"+cv);
    		res = db.insert("MW_TIME_SHEET_LINE","_id",cv);
    		timeSheetLine.setId(Long.valueOf(res).intValue());
    	}else{
    		SQLiteDatabase db = this.getWritableDatabase();
    		Log.e("DatabaseHelper","update MwTimeSheetLine:"+cv);
    		res = db.update("MW_TIME_SHEET_LINE", cv, "_id=?"
    				,new String[] { String.valueOf(timeSheetLine.getId()) });
    	}
    	return res;
	}
	
	public void deleteMwTimeSheetLine(int mwTimeSheetLineId){
		Log.d("DatabaseHelper","deleteMwTimeSheetLine "+mwTimeSheetLineId);
		deleteObjects("MW_TIME_SHEET_LINE", "_id=?"
				, new String[]{String.valueOf(mwTimeSheetLineId)});
	}
	
	public int deleteObjects(String table,String filter,String[] params){
		SQLiteDatabase db = this.getWritableDatabase();
		int count = db.delete(table, filter, params);
		return count;
	}
	
	
}
