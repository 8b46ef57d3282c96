package com.jaltalio.mobile.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.MfcCustomer;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.Tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	public long insertMfcCustomer(MfcCustomer customer)
	{
		long res = 0;
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("MFC_CUSTOMER_ID", customer.getMfcCustomerId());
		cv.put("BUSINESS_TIER_ID", customer.getBusinessTierId());
		
		
		if (this.getMfcCustomer(customer.getMfcCustomerId()) == null) 
		{
			res = db.insert("mfc_customer", "MFC_CUSTOMER_ID", cv);
		}
		else
		{
			res = (long) db.update("mfc_customer", cv, "MFC_CUSTOMER_ID=?", new String[] {String.valueOf(customer.getMfcCustomerId())});
		}
		
		return res;
	}
	
	public void deleteMfcCustomer(int mfcCustomerId)
	{
      try {
    	  //Delete MFC_CUSTOMER
    	  MfcCustomer cust = getMfcCustomer(mfcCustomerId);
    	  if (cust != null) {
    		  int count = this.deleteObjects("mfc_customer", "MFC_CUSTOMER_ID=?", new String[] {String.valueOf(mfcCustomerId)});
    		  Log.d("DatabaseHelper", "Deleted customer : " + count);
    		  
    		 //Delete BusinessTier
    		  this.deleteBusinessTier(cust.getBusinessTierId());
    		  
    	  }
      } catch (Exception e) {
	      Log.d("DatabaseHelper", "Delete customer error", e);
	  } 
	}

	public Tag getTag(int tagId)
	{
  		Tag tag = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT ID as _id, TAG_ID, STR, MF_CUSTOMER_ID, TAG_TYPE_ID, MOBILE_TERMINAL_ID, MFC_MOBILE_WORKER_ID, LOCATION_ID, EQUIPMENT_ID, MFC_VEHICLE_ID, MFC_FINANCIAL_CODE_ID from tag where ID = " + tagId, new String [] {});
		if (cur != null)
		{
			if (cur.moveToFirst() == true)
			{			
				tag = new Tag(
					    cur.getInt(cur.getColumnIndex("_id")),
						cur.getInt(cur.getColumnIndex("TAG_ID")),
						cur.getString(cur.getColumnIndex("STR")),
						cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")),
						cur.getInt(cur.getColumnIndex("TAG_TYPE_ID")),
						cur.getInt(cur.getColumnIndex("MOBILE_TERMINAL_ID")),
						cur.getInt(cur.getColumnIndex("MFC_MOBILE_WORKER_ID")),
						cur.getInt(cur.getColumnIndex("LOCATION_ID")),
						cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
						cur.getInt(cur.getColumnIndex("MFC_VEHICLE_ID")),
						cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")));
			}
		}
		cur.close();
		return tag;
	}
	public Tag getTagByMframeId(int tagId)
	{
  		Tag tag = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT ID as _id, TAG_ID, STR, MF_CUSTOMER_ID, TAG_TYPE_ID, MOBILE_TERMINAL_ID, MFC_MOBILE_WORKER_ID, LOCATION_ID, EQUIPMENT_ID, MFC_VEHICLE_ID, MFC_FINANCIAL_CODE_ID from tag where TAG_ID = " + tagId, new String [] {});
		if (cur != null)
		{
			if (cur.moveToFirst() == true)
			{			
				tag = new Tag(
					    cur.getInt(cur.getColumnIndex("_id")),
						cur.getInt(cur.getColumnIndex("TAG_ID")),
						cur.getString(cur.getColumnIndex("STR")),
						cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")),
						cur.getInt(cur.getColumnIndex("TAG_TYPE_ID")),
						cur.getInt(cur.getColumnIndex("MOBILE_TERMINAL_ID")),
						cur.getInt(cur.getColumnIndex("MFC_MOBILE_WORKER_ID")),
						cur.getInt(cur.getColumnIndex("LOCATION_ID")),
						cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
						cur.getInt(cur.getColumnIndex("MFC_VEHICLE_ID")),
						cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")));
			}
		}
		cur.close();
		return tag;
	}
	public Tag getTag(String str, int tagTypeId)
	{
  		Tag tag = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT ID as _id, TAG_ID, STR, MF_CUSTOMER_ID, TAG_TYPE_ID, MOBILE_TERMINAL_ID, MFC_MOBILE_WORKER_ID, LOCATION_ID, EQUIPMENT_ID, MFC_VEHICLE_ID, MFC_FINANCIAL_CODE_ID from tag where TAG_TYPE_ID = " + tagTypeId + " and upper(STR) = ?", new String [] {str.toUpperCase()});
		if (cur != null)
		{
			if (cur.moveToFirst() == true)
			{			
				tag = new Tag(
					    cur.getInt(cur.getColumnIndex("_id")),
						cur.getInt(cur.getColumnIndex("TAG_ID")),
						cur.getString(cur.getColumnIndex("STR")),
						cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")),
						cur.getInt(cur.getColumnIndex("TAG_TYPE_ID")),
						cur.getInt(cur.getColumnIndex("MOBILE_TERMINAL_ID")),
						cur.getInt(cur.getColumnIndex("MFC_MOBILE_WORKER_ID")),
						cur.getInt(cur.getColumnIndex("LOCATION_ID")),
						cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
						cur.getInt(cur.getColumnIndex("MFC_VEHICLE_ID")),
						cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")));
			}
		}
		cur.close();
		return tag;
	}
	
	public ArrayList<Tag> getTags(String whereClause)
	{
		ArrayList<Tag> tags = new ArrayList<Tag>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT ID as _id, TAG_ID, STR, MF_CUSTOMER_ID, TAG_TYPE_ID, MOBILE_TERMINAL_ID, MFC_MOBILE_WORKER_ID, LOCATION_ID, EQUIPMENT_ID, MFC_VEHICLE_ID, MFC_FINANCIAL_CODE_ID from tag" + whereClause, new String [] {});
		
		cur.moveToFirst();
		while (cur.isAfterLast() == false)
		{
			Tag tag = new Tag(
				    cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("TAG_ID")),
					cur.getString(cur.getColumnIndex("STR")),
					cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")),
					cur.getInt(cur.getColumnIndex("TAG_TYPE_ID")),
					cur.getInt(cur.getColumnIndex("MOBILE_TERMINAL_ID")),
					cur.getInt(cur.getColumnIndex("MFC_MOBILE_WORKER_ID")),
					cur.getInt(cur.getColumnIndex("LOCATION_ID")),
					cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
					cur.getInt(cur.getColumnIndex("MFC_VEHICLE_ID")),
					cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")));
			
			tags.add(tag);
			cur.moveToNext();
		}
		cur.close();
		return tags;
	}

	public long insertOrUpdateTag(Tag tag)
	{
		long res = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("TAG_ID", tag.getTagId());
		cv.put("STR", tag.getStr());
		cv.put("MF_CUSTOMER_ID", tag.getMfCustomerId());
		cv.put("TAG_TYPE_ID", tag.getTagTypeId());
		cv.put("MOBILE_TERMINAL_ID", tag.getMobileTerminalId());
		cv.put("MFC_MOBILE_WORKER_ID", tag.getMfcMobileWorkerId());
		cv.put("LOCATION_ID", tag.getLocationId());
		cv.put("EQUIPMENT_ID", tag.getEquipmentId());
		cv.put("MFC_VEHICLE_ID", tag.getMfcVehicleId());
		cv.put("MFC_FINANCIAL_CODE_ID", tag.getMfcFinancialCodeId());

		if (tag.getId() > 0)
		{ 
			 res = db.update("tag", cv, "ID=?", new String[] { String.valueOf(tag.getId())});
		}
		else{
			if((tag.getTagId() > 0) && (getTagByMframeId(tag.getTagId())!=null))
			{
				res = db.update("tag", cv, "TAG_ID=?", new String[] { String.valueOf(tag.getTagId())});
			}
			else
			{
				res = db.insert("tag", "ID", cv);
				tag.setId(Long.valueOf(res).intValue());
			}
		}
		return res;
	}

	
	public void deleteTag(int tagId)
	{
		Log.d("DatabaseHelper", "Delete Tag " + tagId);
		this.deleteObjects("tag", "TAG_ID=?", new String[] {String.valueOf(tagId)});
	}
	
	public ArrayList<MwEvent> getMwEvents()
	{
		ArrayList<MwEvent> mwEvents = new ArrayList<MwEvent>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT _id as _id, MW_EVENT_TYPE_ID, MFC_MOBILE_WORKER_ID, WO_MOBILE_WORKER_ID, GPS_STATUS, LOCATION_PROVIDER, GPS_SATELLITE, GPS_DATE, CREATION_DATE, GPS_SPEED, GPS_ALTITUDE, GPS_HEADING, WGS84_LATITUDE, WGS84_LONGITUDE, WORK_ORDER_ID, ID_STRING, FORM_ID, MFC_FINANCIAL_CODE_ID, MFC_FINANCIAL_CODE_NAME, LOCATION_ID, LAST_MW_STATUS_ID, PREVIOUS_MW_STATUS_ID, MW_STATUS_COMMENT, MFC_SERVICE_ID_LIST, FC_ASSIGNMENT_ID from mw_event order by _id asc", new String [] {});
		
		
		cur.moveToFirst();
		// At most 100 events are read per call
		while (cur.isAfterLast() == false && (cur.getPosition() < 100))
		{
			Log.d("DatabaseHelper", "MwEvent " + cur.getInt(cur.getColumnIndex("_id")));
			Log.d("DatabaseHelper", "LOCATION_ID " + cur.getInt(cur.getColumnIndex("LOCATION_ID")));
			
			MwEvent event = new MwEvent(
					      cur.getInt(cur.getColumnIndex("_id")),
					   	  cur.getInt(cur.getColumnIndex("MW_EVENT_TYPE_ID")),
					      cur.getInt(cur.getColumnIndex("MFC_MOBILE_WORKER_ID")),
					      cur.getInt(cur.getColumnIndex("WO_MOBILE_WORKER_ID")),
					      cur.getString(cur.getColumnIndex("LOCATION_PROVIDER")),
					      cur.getString(cur.getColumnIndex("GPS_STATUS")),
					      cur.getInt(cur.getColumnIndex("GPS_SATELLITE")),
			              cur.getLong(cur.getColumnIndex("GPS_DATE")),
					      cur.getLong(cur.getColumnIndex("CREATION_DATE")),
					      cur.getString(cur.getColumnIndex("GPS_SPEED")),
					      cur.getInt(cur.getColumnIndex("GPS_ALTITUDE")),
					      cur.getString(cur.getColumnIndex("GPS_HEADING")),
					      cur.getDouble(cur.getColumnIndex("WGS84_LATITUDE")),
					      cur.getDouble(cur.getColumnIndex("WGS84_LONGITUDE")),
					      cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
					      cur.getString(cur.getColumnIndex("ID_STRING")),
					      cur.getInt(cur.getColumnIndex("FORM_ID")),
					      cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
					      cur.getString(cur.getColumnIndex("MFC_FINANCIAL_CODE_NAME")),
					      cur.getInt(cur.getColumnIndex("LOCATION_ID")),
					      cur.getInt(cur.getColumnIndex("LAST_MW_STATUS_ID")),
					      cur.getInt(cur.getColumnIndex("PREVIOUS_MW_STATUS_ID")),
					      cur.getString(cur.getColumnIndex("MW_STATUS_COMMENT")),
					      cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID")));
			event.setMfcServiceIdList(cur.getString(cur.getColumnIndex("MFC_SERVICE_ID_LIST")));
			mwEvents.add(event);
			cur.moveToNext();
		}
		cur.close();
		return mwEvents;
	}

	public long insertMwEvent(MwEvent event)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("MW_EVENT_TYPE_ID", event.getMwEventTypeId());
		cv.put("MFC_MOBILE_WORKER_ID", event.getMfcMobileWorkerId());
		cv.put("WO_MOBILE_WORKER_ID", event.getWoMobileWorkerId());
		cv.put("LOCATION_PROVIDER", event.getLocationProvider());
		cv.put("GPS_STATUS", event.getGpsStatus());
		cv.put("GPS_SATELLITE", event.getGpsSatellite());
		cv.put("CREATION_DATE", event.getCreationDate());
		cv.put("GPS_DATE", event.getGpsDate());
        cv.put("GPS_SPEED", event.getGpsSpeed());
		cv.put("GPS_ALTITUDE", Double.valueOf(event.getGpsAltitude()));
		cv.put("GPS_HEADING", event.getGpsHeading());
		cv.put("WGS84_LATITUDE", event.getWgs84Latitude());
		cv.put("WGS84_LONGITUDE", event.getWgs84Longitude());
		cv.put("WORK_ORDER_ID", event.getWorkOrderId());
		cv.put("ID_STRING", event.getIdString());
		cv.put("FORM_ID", event.getFormId());
		cv.put("MFC_FINANCIAL_CODE_ID", event.getMfcFinancialCodeId());
		cv.put("MFC_FINANCIAL_CODE_NAME", event.getMfcFinancialCodeName());	
		cv.put("MFC_SERVICE_ID_LIST", event.getMfcServiceIdList());
		cv.put("LOCATION_ID", event.getLocationId());
		cv.put("LAST_MW_STATUS_ID", event.getLastMwStatusId());
		cv.put("PREVIOUS_MW_STATUS_ID", event.getPreviousMwStatusId());
		cv.put("MW_STATUS_COMMENT", event.getMwStatusComment());
		cv.put("FC_ASSIGNMENT_ID", event.getFcAssignmentId());

		Log.d("DatabaseHelper", "Insert : " + cv);
		
		long res = db.insert("mw_event", "_id", cv);
		event.setMwEventId(Long.valueOf(res).intValue());
		return res;
	}
	
	public long updateMwEvent(MwEvent event)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("LOCATION_PROVIDER", event.getLocationProvider());
		cv.put("GPS_STATUS", event.getGpsStatus());
		cv.put("GPS_SATELLITE", event.getGpsSatellite());
		cv.put("CREATION_DATE", event.getCreationDate());
		cv.put("GPS_DATE", event.getGpsDate());
		cv.put("GPS_SPEED", event.getGpsSpeed());
		cv.put("GPS_ALTITUDE", Double.valueOf(event.getGpsAltitude()));
		cv.put("GPS_HEADING", event.getGpsHeading());
		cv.put("WGS84_LATITUDE", event.getWgs84Latitude());
		cv.put("WGS84_LONGITUDE", event.getWgs84Longitude());
		cv.put("MFC_FINANCIAL_CODE_ID", event.getMfcFinancialCodeId());
		cv.put("MFC_FINANCIAL_CODE_NAME", event.getMfcFinancialCodeName());	
		cv.put("MFC_SERVICE_ID_LIST", event.getMfcServiceIdList());
		cv.put("LOCATION_ID", event.getLocationId());
		cv.put("LAST_MW_STATUS_ID", event.getLastMwStatusId());
		cv.put("PREVIOUS_MW_STATUS_ID", event.getPreviousMwStatusId());
		cv.put("MW_STATUS_COMMENT", event.getMwStatusComment());
		cv.put("FC_ASSIGNMENT_ID", event.getFcAssignmentId());
		
		Log.e("DatabaseHelper", "update MW_EVENT:" + event.getMwEventId());
		
		int res = db.update("mw_event", cv, "_id=?", new String[] { String.valueOf(event.getMwEventId())});
		
		return res;
	}

	public void deleteMwEvent(Integer mwEventId)
	{
		Log.d("DatabaseHelper", "Delete MwEvent " + mwEventId);
		this.deleteObjects("mw_event", "_id=?", new String[] {String.valueOf(mwEventId)});
	}
	
	public ArrayList<Form> getForms(int work_order_id)
	{
	     return getForms(" where WORK_ORDER_ID = " + work_order_id);
	}

	public ArrayList<Form> getForms(String whereClause)
	{
		ArrayList<Form> forms = new ArrayList<Form>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT _id as _id, FORM_ID, WORK_ORDER_ID, FORM_TYPE_ID, MW_EVENT_ID, CREATION_DATE, SUBMIT_DATE, DATE_SENT from form" + whereClause, new String [] {});
		
		cur.moveToFirst();
		
		while (cur.isAfterLast() == false)
		{
			Date creationDate = null;
			Date submitDate = null;
			Date dateSent = null;
			try
			{
				if(cur.getString(cur.getColumnIndex("CREATION_DATE")) != null)
					creationDate = formatter.parse(cur.getString(cur.getColumnIndex("CREATION_DATE")));
				if(cur.getString(cur.getColumnIndex("SUBMIT_DATE")) != null)
					submitDate = formatter.parse(cur.getString(cur.getColumnIndex("SUBMIT_DATE")));
				if(cur.getString(cur.getColumnIndex("DATE_SENT")) != null)
					dateSent = formatter.parse(cur.getString(cur.getColumnIndex("DATE_SENT")));
			}
			catch(Exception e)
			{
				Log.e("DatabaseHelper", "Error:" + e.getMessage());
			}
			Form form = new Form(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("FORM_ID")),
					cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
					cur.getInt(cur.getColumnIndex("FORM_TYPE_ID")),
					cur.getInt(cur.getColumnIndex("MW_EVENT_ID")),
					creationDate,
					submitDate,
					dateSent);
			forms.add(form);
			cur.moveToNext();
		}
		cur.close();
		return forms;
	}

	public Form getForm(int form_id)
	{
	     return getForm(" where _id = " + form_id);
	}
	
}
