package com.jaltalio.mobile.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.model.WorkOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads and writes passengers, MW statuses, statuses and work orders
 * in the local SQLite store.
 */
public class DatabaseHelper extends SQLiteOpenHelper {    
	
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  
	
	public ArrayList<TeamMember> getPassengers() {
		ArrayList<TeamMember> passengers = new ArrayList<TeamMember>();
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT _id as _id, PASSENGER_PERSON_ID, FIRST_NAME, LAST_NAME, PASSENGER_KEY, PASSENGER_LOGIN_NAME, STATUS_ID, WORK_CODE, FC_ASSIGNMENT_ID" +
				" from passenger order by _id",new String[] {});
		cur.moveToFirst();
		while (cur.isAfterLast() == false) {
			Log.d("DatabaseHelper", "Passenger " + cur.getInt(cur.getColumnIndex("_id")));

			TeamMember pass = new TeamMember(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("PASSENGER_PERSON_ID")),
					cur.getString(cur.getColumnIndex("FIRST_NAME")),
					cur.getString(cur.getColumnIndex("LAST_NAME")),
					cur.getString(cur.getColumnIndex("PASSENGER_KEY")),
					"",
					cur.getString(cur.getColumnIndex("PASSENGER_LOGIN_NAME")),
					cur.getInt(cur.getColumnIndex("STATUS_ID")),
					cur.getString(cur.getColumnIndex("WORK_CODE")),
					cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID"))
				);

			// take company and name data from the worker's business tier
			if (pass.getMfcMobileWorkerId() > 0) {
				MfcMobileWorker worker = getMfcMobileWorker(pass.getMfcMobileWorkerId());
				
				if (worker != null) {
					BusinessTier bt = getBusinessTier(worker.getBusinessTierId());
					if (bt != null) {
						pass.setCompanyNr(bt.getCompanyNr());
						pass.setCompanyName(bt.getCompanyName());
						pass.setFirstName(bt.getFirstName());
						pass.setLastName(bt.getLastName());
					}
				}
			}
			passengers.add(pass);
			cur.moveToNext();
		}
		cur.close();

		return passengers;
    }

	public long insertOrUpdatePassenger(TeamMember passenger) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("PASSENGER_PERSON_ID",passenger.getMfcMobileWorkerId());
		cv.put("FIRST_NAME",passenger.getFirstName());
		cv.put("LAST_NAME",passenger.getLastName());
		cv.put("PASSENGER_KEY",passenger.getKeys());
		cv.put("PASSENGER_LOGIN_NAME",passenger.getCompanyNr());
		if (passenger.getStatus() != null) {
			cv.put("STATUS_ID",passenger.getStatus().getStatusId());
		}
		else {
			cv.put("STATUS_ID",0);
		}
		Log.d("DatabaseHelper","NEW STATUS ID: " + cv);
		cv.put("WORK_CODE",passenger.getWorkCode());
		cv.put("FC_ASSIGNMENT_ID",passenger.getFcAssignmentId());

		long res;
    	if (passenger.getId() > 0) {
        	res = db.update("passenger", cv, "_id=?", new String[] {String.valueOf(passenger.getId())});
    	} else {
    		res = db.insert("passenger", "_id", cv);
    	}
    	return res;
   }

	public void deletePassenger(Integer passengerId) {
		Log.d("DatabaseHelper","Delete Passenger " + passengerId);
		SQLiteDatabase db = getWritableDatabase();
		db.delete("passenger", "_id=?", new String[] {String.valueOf(passengerId)});
	}
	
	
	public ArrayList<MwStatus> getMwStatuses() {
		ArrayList<MwStatus> statuses = new ArrayList<MwStatus>();
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT MW_STATUS_ID as _id, MW_RULE_SET_ID, ACTUAL_STATUS_ID, ACTUAL_STATUS_LEVEL, MASTER_STATUS_ID, " +
				"IS_PERSISTENT, ASK_COMMENT, START_MW_EVENT_TYPE_ID, STOP_MW_EVENT_TYPE_ID, IS_BLIND, START_FORM_TYPE_ID, STOP_FORM_TYPE_ID, " +
				"TAP_MW_STATUS_ID, TRACKING_FREQUENCY, STR_ID, MFC_WORK_CODE_ID" +
				" from mw_status order by MASTER_STATUS_ID,ACTUAL_STATUS_LEVEL",new String[] {});
		cur.moveToFirst();
		while (cur.isAfterLast() == false) {
			MwStatus status = new MwStatus(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getInt(cur.getColumnIndex("MW_RULE_SET_ID")),
					cur.getInt(cur.getColumnIndex("ACTUAL_STATUS_ID")),
					cur.getInt(cur.getColumnIndex("ACTUAL_STATUS_LEVEL")),
					cur.getInt(cur.getColumnIndex("MASTER_STATUS_ID")),
					Boolean.valueOf(cur.getString(cur.getColumnIndex("IS_PERSISTENT"))),
					Boolean.valueOf(cur.getString(cur.getColumnIndex("ASK_COMMENT"))),
					cur.getInt(cur.getColumnIndex("START_MW_EVENT_TYPE_ID")),
					cur.getInt(cur.getColumnIndex("STOP_MW_EVENT_TYPE_ID")),
					Boolean.valueOf(cur.getString(cur.getColumnIndex("IS_BLIND"))),
					cur.getInt(cur.getColumnIndex("START_FORM_TYPE_ID")),
					cur.getInt(cur.getColumnIndex("STOP_FORM_TYPE_ID")),
					cur.getInt(cur.getColumnIndex("TAP_MW_STATUS_ID")),
					cur.getInt(cur.getColumnIndex("TRACKING_FREQUENCY")),
					cur.getInt(cur.getColumnIndex("STR_ID")),
					cur.getInt(cur.getColumnIndex("MFC_WORK_CODE_ID"))
			);
			statuses.add(status);
			cur.moveToNext();
		}
		cur.close();
		
		return statuses;
	}
	
	public long insertMwStatus(MwStatus status) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("MW_STATUS_ID",status.getMwStatusId());
		cv.put("MW_RULE_SET_ID",status.getMwRuleSetId());
		cv.put("ACTUAL_STATUS_ID",status.getActualStatusId());
		cv.put("ACTUAL_STATUS_LEVEL",status.getActualStatusLevel());
		cv.put("MASTER_STATUS_ID",status.getMasterStatusId());
		cv.put("IS_PERSISTENT",String.valueOf(status.getIsPersistent()));
		cv.put("ASK_COMMENT",String.valueOf(status.isAskComment()));
		cv.put("START_MW_EVENT_TYPE_ID",status.getStartMwEventTypeId());
		cv.put("STOP_MW_EVENT_TYPE_ID",status.getStopMwEventTypeId());
		cv.put("IS_BLIND",String.valueOf(status.isBlind()));
		cv.put("START_FORM_TYPE_ID",status.getStartFormTypeId());
		cv.put("STOP_FORM_TYPE_ID",status.getStopFormTypeId());
		cv.put("TAP_MW_STATUS_ID",status.getTapMwStatusId());
		cv.put("TRACKING_FREQUENCY",status.getTrackingFrequency());
		cv.put("STR_ID",status.getStrId());
		cv.put("MFC_WORK_CODE_ID",status.getMfcWorkCodeId());		

		Log.d("DatabaseHelper","Insert MwStatus " + cv);
		long res = db.insert("mw_status", "MW_STATUS_ID", cv);
		
		return res;
    }

	public void deleteMwStatuses() {
		Log.d("DatabaseHelper","Delete MwStatuses");
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM mw_status;");
	}

    public ArrayList<Status> getStatuses() {
		ArrayList<Status> statuses = new ArrayList<Status>();
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT STATUS_ID as _id, NAME, SHORT_NAME, DESCRIPTION, ORDER_NUM, GRAPHICAL_SYMBOL, STR_ID" +
				" from status",new String[] {});
		cur.moveToFirst();
		while (cur.isAfterLast() == false) {
			Status status = new Status(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getString(cur.getColumnIndex("SHORT_NAME")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getInt(cur.getColumnIndex("STR_ID")),
					cur.getString(cur.getColumnIndex("GRAPHICAL_SYMBOL")),
					cur.getString(cur.getColumnIndex("DESCRIPTION")),
					cur.getString(cur.getColumnIndex("ORDER_NUM"))
			);
			statuses.add(status);
			cur.moveToNext();
		}
		cur.close();
		
		return statuses;
    }

	public Status getStatus(int statusId) {
		Status status = null;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cur = db.rawQuery("SELECT STATUS_ID as _id, NAME, SHORT_NAME, DESCRIPTION, ORDER_NUM, GRAPHICAL_SYMBOL, STR_ID" +
				" from status where STATUS_ID = "+statusId,new String[] {});
    	if (cur != null && cur.moveToFirst()) {
    		status = new Status(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getString(cur.getColumnIndex("SHORT_NAME")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getInt(cur.getColumnIndex("STR_ID")),
					cur.getString(cur.getColumnIndex("GRAPHICAL_SYMBOL")),
					cur.getString(cur.getColumnIndex("DESCRIPTION")),
					cur.getString(cur.getColumnIndex("ORDER_NUM"))
			);
    	}
    	cur.close();
    	return status;
    }
	
	public Status getStatusForMwStatus(int mwStatusId) {
		Status status = null;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cur = db.rawQuery("SELECT STATUS_ID as _id, NAME, SHORT_NAME, DESCRIPTION, ORDER_NUM, GRAPHICAL_SYMBOL, STR_ID" +
				" from status where STATUS_ID in (select ACTUAL_STATUS_ID from MW_STATUS where MW_STATUS_ID="+mwStatusId+")",new String[] {});
    	if (cur != null && cur.moveToFirst()) {
    		status = new Status(
					cur.getInt(cur.getColumnIndex("_id")),
					cur.getString(cur.getColumnIndex("SHORT_NAME")),
					cur.getString(cur.getColumnIndex("NAME")),
					cur.getInt(cur.getColumnIndex("STR_ID")),
					cur.getString(cur.getColumnIndex("GRAPHICAL_SYMBOL")),
					cur.getString(cur.getColumnIndex("DESCRIPTION")),
					cur.getString(cur.getColumnIndex("ORDER_NUM"))
			);
    	}
    	cur.close();
    	return status;
    }
	
	public long insertStatus(Status status) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("STATUS_ID",status.getStatusId());
		cv.put("NAME",status.getName());
		cv.put("SHORT_NAME",status.getShortName());
		cv.put("DESCRIPTION",status.getDescription());
		cv.put("ORDER_NUM",status.getOrderNum());
		cv.put("GRAPHICAL_SYMBOL",status.getGraphicalSymbol());
		cv.put("STR_ID",status.getStrId());

		Log.d("DatabaseHelper","Insert Status " + cv);
		long res = db.insert("status", "STATUS_ID", cv);
		
		return res;
    }

	public void deleteStatuses() {
		Log.d("DatabaseHelper","Delete Statuses");
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM status;");
	}
	

	public WorkOrder getWorkOrder(String whereClause) {
		WorkOrder workOrder = null;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cur = db.rawQuery("SELECT _id as _id, WORK_ORDER_ID, MFC_SERVICE_ID, PLAN_START_TIME, PLAN_END_TIME, DESCRIPTION, SHORT_DESC, STATUS_ID, REF_NUMBER, LM_COMMENT, " +
				"LOCATION_ID, BUSINESS_TIER_ID, MFC_CUSTOMER_ID, UPDATE_FLAG, REP_START_TIME, REP_DURATION, STRUCTURED_DESC, " +
				"FC_ASSIGNMENT_ID, MFC_VEHICLE_ID, ADDRESS, SUB_FCA_ID_LIST," +
				"(select count(*) from form where WORK_ORDER_ID=work_order._id and form.SUBMIT_DATE is null and FORM_TYPE_ID>-1) AS 'FORMS_TO_SEND'," +
				"(select count(*) from form where WORK_ORDER_ID=work_order._id and form.SUBMIT_DATE is not null and FORM_TYPE_ID>-1) AS 'FORMS_SENT'" +
				" from work_order"+whereClause,new String[] {});
    	
    	if (cur != null && cur.moveToFirst()) {
			// dates may be null
			Date from = null;
			Date to = null;
			Date repFrom = null;

			try {
				if (cur.getString(cur.getColumnIndex("PLAN_START_TIME")) != null) {
					from = formatter.parse(cur.getString(cur.getColumnIndex("PLAN_START_TIME")));
				}
				if (cur.getString(cur.getColumnIndex("PLAN_END_TIME")) != null) {
					to = formatter.parse(cur.getString(cur.getColumnIndex("PLAN_END_TIME")));
				}
				if (cur.getString(cur.getColumnIndex("REP_START_TIME")) != null) {
					repFrom = formatter.parse(cur.getString(cur.getColumnIndex("REP_START_TIME")));
				}
			} catch(Exception e) {
				Log.e("DatabaseHelper","Error:"+e.getMessage());
			}

    		workOrder = new WorkOrder(
	    			cur.getInt(cur.getColumnIndex("_id")),
	    			cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
	    			cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
	    			from,
	    			to,
	    			cur.getString(cur.getColumnIndex("DESCRIPTION")),
	    			cur.getString(cur.getColumnIndex("SHORT_DESC")),
	    			cur.getInt(cur.getColumnIndex("LOCATION_ID")),
	    			cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")),
	    			cur.getInt(cur.getColumnIndex("MFC_CUSTOMER_ID")),
	    			cur.getInt(cur.getColumnIndex("STATUS_ID")),
	    			cur.getString(cur.getColumnIndex("REF_NUMBER")),
	    			cur.getString(cur.getColumnIndex("LM_COMMENT")),
	    			cur.getInt(cur.getColumnIndex("UPDATE_FLAG")),
	    			repFrom,
	    			cur.getFloat(cur.getColumnIndex("REP_DURATION")),
	    			cur.getInt(cur.getColumnIndex("FORMS_TO_SEND")),
	    			cur.getInt(cur.getColumnIndex("FORMS_SENT")),
	    			cur.getString(cur.getColumnIndex("STRUCTURED_DESC")),
	    			cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID")),
	    			cur.getInt(cur.getColumnIndex("MFC_VEHICLE_ID")),
	    			cur.getString(cur.getColumnIndex("ADDRESS")),
					cur.getString(cur.getColumnIndex("SUB_FCA_ID_LIST"))
	    			);
    	}
    	cur.close();
    	return workOrder;
    }

    public WorkOrder getWorkOrderById(int id) {
    	return getWorkOrder(" where _id = "+id);
    }
    
    public WorkOrder getWorkOrderByMFrameId(int mframeId) {
    	return getWorkOrder(" where WORK_ORDER_ID = "+mframeId);
    }
    
    public ArrayList<WorkOrder> getWorkOrders(String whereClause) {
    	ArrayList<WorkOrder> workOrders = new ArrayList<WorkOrder>();
    	
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cur = db.rawQuery("SELECT _id as _id, WORK_ORDER_ID, MFC_SERVICE_ID, PLAN_START_TIME, PLAN_END_TIME, " +
				"REP_START_TIME, REP_DURATION, DESCRIPTION, SHORT_DESC, STATUS_ID, REF_NUMBER, LM_COMMENT, " +
				"LOCATION_ID, BUSINESS_TIER_ID, MFC_CUSTOMER_ID, UPDATE_FLAG, REP_START_TIME, REP_DURATION, STRUCTURED_DESC, " +
				"FC_ASSIGNMENT_ID, MFC_VEHICLE_ID, ADDRESS, SUB_FCA_ID_LIST," +
				"(select count(*) from form where WORK_ORDER_ID=work_order._id and form.SUBMIT_DATE is null and FORM_TYPE_ID>-1) AS 'FORMS_TO_SEND'," +
				"(select count(*) from form where WORK_ORDER_ID=work_order._id and form.SUBMIT_DATE is not null and FORM_TYPE_ID>-1) AS 'FORMS_SENT'" +
				" from work_order "+whereClause+" order by PLAN_START_TIME,REF_NUMBER",new String[] {});
    	
    	cur.moveToFirst();
		Log.e("DatabaseHelper", "get WO size:" + cur.getCount());
    	while (cur.isAfterLast() == false) {
			// dates may be null
			Date from = null;
			Date to = null;
			Date repFrom = null;

			try {
				if (cur.getString(cur.getColumnIndex("PLAN_START_TIME")) != null) {
					from = formatter.parse(cur.getString(cur.getColumnIndex("PLAN_START_TIME")));
				}
				if (cur.getString(cur.getColumnIndex("PLAN_END_TIME")) != null) {
					to = formatter.parse(cur.getString(cur.getColumnIndex("PLAN_END_TIME")));
				}
				if (cur.getString(cur.getColumnIndex("REP_START_TIME")) != null) {
					repFrom = formatter.parse(cur.getString(cur.getColumnIndex("REP_START_TIME")));
				}
			} catch(Exception e) {
				Log.e("DatabaseHelper","Error:"+e.getMessage());
			}

			WorkOrder workOrder = new WorkOrder(
	    			cur.getInt(cur.getColumnIndex("_id")),
	    			cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
	    			cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
	    			from,
	    			to,
	    			cur.getString(cur.getColumnIndex("DESCRIPTION")),
	    			cur.getString(cur.getColumnIndex("SHORT_DESC")),
	    			cur.getInt(cur.getColumnIndex("LOCATION_ID")),
	    			cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")),
	    			cur.getInt(cur.getColumnIndex("MFC_CUSTOMER_ID")),
	    			cur.getInt(cur.getColumnIndex("STATUS_ID")),
	    			cur.getString(cur.getColumnIndex("REF_NUMBER")),
	    			cur.getString(cur.getColumnIndex("LM_COMMENT")),
	    			cur.getInt(cur.getColumnIndex("UPDATE_FLAG")),
	    			repFrom,
	    			cur.getFloat(cur.getColumnIndex("REP_DURATION")),
	    			cur.getInt(cur.getColumnIndex("FORMS_TO_SEND")),
	    			cur.getInt(cur.getColumnIndex("FORMS_SENT")),
	    			cur.getString(cur.getColumnIndex("STRUCTURED_DESC")),
	    			cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID")),
	    			cur.getInt(cur.getColumnIndex("MFC_VEHICLE_ID")),
	    			cur.getString(cur.getColumnIndex("ADDRESS")),
					cur.getString(cur.getColumnIndex("SUB_FCA_ID_LIST"))
	    			);
    				
			// get related work order objects
			if (workOrder.getMfcServiceId() > 0) {
				MfcService mfcService = getMfcService(workOrder.getMfcServiceId());
				
				workOrder.setMfcService(mfcService);
			}

			if(workOrder.getLocationId() > 0) {
				Location location = getLocationByMFrameId(workOrder.getLocationId());

				if (location != null && location.getBusinessTierId() > 0) {
					BusinessTier bt = getBusinessTier(location.getBusinessTierId());
					
					location.setBusinessTier(bt);
				}
				
				workOrder.setLocation(location);
			}

			if (workOrder.getMfcVehicleId() > 0) {
				MfcVehicle veh = getMfcVehicleByMFrameId(workOrder.getMfcVehicleId());
				
				workOrder.setMfcVehicle(veh);
			}
				
			workOrders.add(workOrder);
			cur.moveToNext();
    	}
    	cur.close();
    	
    	return workOrders;
    }
    
}
