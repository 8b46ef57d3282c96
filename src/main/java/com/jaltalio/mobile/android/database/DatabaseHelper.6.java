package com.jaltalio.mobile.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.model.WoMobileWorker;
import com.jaltalio.mobile.android.model.WoService;
import com.jaltalio.mobile.android.model.WorkOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Helper class for database
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	public ArrayList<WorkOrder> getWorkOrdersByDateFilter(String dateFilter, String orderBy) {
		SQLiteDatabase db = getReadableDatabase();
    	Log.e("DatabaseHelper", "get WO by plan date:" + dateFilter);
    	Log.e("DatabaseHelper", "orderBy:" + orderBy);
    	ArrayList<WorkOrder> workOrders = new ArrayList<WorkOrder>();
    	Cursor cur = db.rawQuery("SELECT work_order._id as _id, " +
    			"work_order.WORK_ORDER_ID, " +
    			"work_order.MFC_SERVICE_ID, " +
    			"work_order.PLAN_START_TIME, " +
    			"work_order.PLAN_END_TIME, " +
    			"work_order.REP_START_TIME, " +
    			"work_order.REP_DURATION, " +
    			"work_order.DESCRIPTION, " +
    			"work_order.SHORT_DESC, " +
    			"work_order.STATUS_ID, " +
    			"work_order.REF_NUMBER, " +
    			"work_order.LM_COMMENT, " +
    			"work_order.LOCATION_ID, " +
    			"work_order.BUSINESS_TIER_ID, " +
    			"work_order.MFC_CUSTOMER_ID, " +
    			"work_order.UPDATE_FLAG, " +
    			"work_order.REP_START_TIME, " +
    			"work_order.REP_DURATION, " +
    			"work_order.STRUCTURED_DESC, " +
    			"work_order.FC_ASSIGNMENT_ID, " +
    			"work_order.MFC_VEHICLE_ID, " +
    			"work_order.ADDRESS, " +
    			"work_order.SUB_FCA_ID_LIST, " +
    			"wo_mobile_worker._id as womw_id, " +
    			"wo_mobile_worker.WO_MOBILE_WORKER_ID, " +
    			"wo_mobile_worker.PLAN_START_TIME as WMW_PLAN_START_TIME, " +
    			"wo_mobile_worker.PLAN_END_TIME as WMW_PLAN_END_TIME, " +
    			"wo_mobile_worker.STATUS_ID as WMW_STATUS_ID," +
    			"(select count(*) from form where WORK_ORDER_ID=work_order._id and form.SUBMIT_DATE is null and FORM_TYPE_ID>-1) AS 'FORMS_TO_SEND'," +
    			"(select count(*) from form where WORK_ORDER_ID=work_order._id and form.SUBMIT_DATE is not null and FORM_TYPE_ID>-1) AS 'FORMS_SENT'" +
    			" from work_order " +
    			"LEFT OUTER JOIN wo_mobile_worker ON ((work_order.WORK_ORDER_ID>0 and work_order.WORK_ORDER_ID = wo_mobile_worker.WORK_ORDER_ID) or (work_order.WORK_ORDER_ID=0 and wo_mobile_worker.WO_MOBILE_WORKER_ID=0 and wo_mobile_worker.WORK_ORDER_ID=work_order._id)) " +
    			"LEFT OUTER JOIN location ON work_order.LOCATION_ID = location.LOCATION_ID "
    			+ dateFilter
    			+ " order by " + orderBy
    			+ " ifnull(wo_mobile_worker.PLAN_START_TIME, work_order.PLAN_START_TIME) ASC, work_order.REF_NUMBER",
                     new String[0]);
    	cur.moveToFirst();
    	Log.e("DatabaseHelper", "get WO size:" + cur.getCount());
    	while (!cur.isAfterLast()) {
    		Date from = null, to = null, repFrom = null;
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
			} catch (Exception e) {
				Log.e("DatabaseHelper", "Error:" + e.getMessage());
			}
    		WorkOrder workOrder = new WorkOrder(cur.getInt(cur.getColumnIndex("_id")),
    				  cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
    				  cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
    				  from, //Plan start time
    				  to, //Plan end time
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
    				  cur.getString(cur.getColumnIndex("SUB_FCA_ID_LIST")));
    		
    		if (cur.getInt(cur.getColumnIndex("womw_id")) > 0) {
    			workOrder.setWoMobileWorker(getWoMobileWorkerById(cur.getInt(cur.getColumnIndex("womw_id"))));
    		}
    		if (workOrder.getMfcServiceId() > 0) {
                MfcService mfcService = getMfcService(workOrder.getMfcServiceId());
                workOrder.setMfcService(mfcService);
            }
    		if (workOrder.getBusinessTierId() > 0) {
    			BusinessTier bt = getBusinessTier(workOrder.getBusinessTierId());
    			workOrder.setBusinessTier(bt);
    		}
    		if (workOrder.getLocationId() > 0) {
                Location location = getLocationByMFrameId(workOrder.getLocationId());
                if (location != null && location != null && location.getBusinessTierId() > 0) {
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

    public ArrayList<WorkOrder> getWorkOrdersToSend() {
    	// Only work orders updated OR added on the PDA
    	return getWorkOrders("where UPDATE_FLAG=1 or WORK_ORDER_ID=0");
    }
    
    public long insertWorkOrder(WorkOrder workOrder) {
    	ContentValues cv = new ContentValues();
    	cv.put("WORK_ORDER_ID", workOrder.getWorkOrderId());
    	cv.put("MFC_SERVICE_ID", workOrder.getMfcServiceId());
    	if (workOrder.getPlanStartTime() != null) {
        	cv.put("PLAN_START_TIME", formatter.format(workOrder.getPlanStartTime()));
    	}
    	if (workOrder.getPlanEndTime() != null) {
        	cv.put("PLAN_END_TIME", formatter.format(workOrder.getPlanEndTime()));
    	}
    	if (workOrder.getRepStartTime() != null) {
        	cv.put("REP_START_TIME", formatter.format(workOrder.getRepStartTime()));
    	}
    	cv.put("DESCRIPTION", workOrder.getDescription());
    	cv.put("SHORT_DESC", workOrder.getShortDesc());
    	cv.put("STATUS_ID", workOrder.getStatusId());
    	cv.put("REF_NUMBER", workOrder.getRefNumber());
    	cv.put("LM_COMMENT", workOrder.getLmComment());
    	cv.put("LOCATION_ID", workOrder.getLocationId());
    	cv.put("ADDRESS", workOrder.getAddress());
    	cv.put("FC_ASSIGNMENT_ID", workOrder.getFcAssignmentId());
    	cv.put("SUB_FCA_ID_LIST", workOrder.getSubFcaIdList());
    	cv.put("MFC_VEHICLE_ID", workOrder.getMfcVehicleId());
    	cv.put("BUSINESS_TIER_ID", workOrder.getBusinessTierId());
    	cv.put("MFC_CUSTOMER_ID", workOrder.getMfcCustomerId());
    	cv.put("STRUCTURED_DESC", workOrder.getStructuredDesc());
    	cv.put("UPDATE_FLAG", 0);
    	long res = 0;
    	Log.d("DatabaseHelper", "WOID " + workOrder.getWorkOrderId());
    	if (workOrder.getWorkOrderId() != 0 && (getWorkOrderByMFrameId(workOrder.getWorkOrderId()) != null)) {
    		if (workOrder.getWorkOrderId() > 0) {
    			SQLiteDatabase db = getWritableDatabase();
    			Log.d("DatabaseHelper", "UPDATE WO " + workOrder.getWorkOrderId() + ", SHORT_DESC=" + workOrder.getShortDesc());
    			res = db.update("work_order",
    					cv,
    					"WORK_ORDER_ID=?",
    					new String[] {String.valueOf(workOrder.getWorkOrderId())});
    		}
    	} else {
    		res = getWritableDatabase().insert("work_order", "WORK_ORDER_ID", cv);
    		workOrder.setId((int)res);
    	}
    	return res;

    }
    
    public int updateWorkOrderMfId(WorkOrder workOrder, int mf_id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("WORK_ORDER_ID", mf_id);
        int res = db.update("work_order",
                cv,
                "_id=?",
                new String[] {String.valueOf(workOrder.getId())});
        Log.e("DatabaseHelper", "update res:" + res);
        return res;
    }

    public int updateWorkOrder(WorkOrder workOrder, int updateFlag) {
    	return updateWorkOrder(workOrder, updateFlag, false);
    }

    public int updateWorkOrder(WorkOrder workOrder, int updateFlag, boolean updateDescRef) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        if(updateDescRef)  {
            if (workOrder.getPlanStartTime() != null) {
                cv.put("PLAN_START_TIME", formatter.format(workOrder.getPlanStartTime()));
            }
            if (workOrder.getPlanEndTime() != null) {
                cv.put("PLAN_END_TIME", formatter.format(workOrder.getPlanEndTime()));
            }
            cv.put("REF_NUMBER", workOrder.getRefNumber());
            cv.put("DESCRIPTION", workOrder.getDescription());
            cv.put("ADDRESS", workOrder.getAddress());
            cv.put("SHORT_DESC", workOrder.getShortDesc());
            cv.put("LOCATION_ID", workOrder.getLocationId());
            cv.put("FC_ASSIGNMENT_ID", workOrder.getFcAssignmentId());
            cv.put("SUB_FCA_ID_LIST", workOrder.getSubFcaIdList());
            cv.put("MFC_VEHICLE_ID", workOrder.getMfcVehicleId());
            cv.put("STRUCTURED_DESC", workOrder.getStructuredDesc());
            cv.put("LM_COMMENT", workOrder.getLmComment());
        }
        cv.put("STATUS_ID", workOrder.getStatusId());
        Log.e("DatabaseHelper", "update WO, REP_START_TIME:" + workOrder.getRepStartTime());
        Log.e("DatabaseHelper", "update WO, STATUS_ID:" + workOrder.getStatusId());
        if (workOrder.getRepStartTime() != null) {
            cv.put("REP_START_TIME", formatter.format(workOrder.getRepStartTime()));
        }
        cv.put("REP_DURATION", Double.valueOf(workOrder.getRepDuration()));
        cv.put("UPDATE_FLAG", updateFlag);
        Log.e("DatabaseHelper", "update WO:" + cv);
        int res = db.update("work_order",
        		cv,
        		"_id=?",
                new String[] {String.valueOf(workOrder.getId())});
        Log.e("DatabaseHelper", "update res:" + res);
        return res;
    }

    public void deleteWorkOrder(String workOrderId) {
        int count = deleteObjects("work_order", "WORK_ORDER_ID=?", new String[] { workOrderId });
        Log.d("DatabaseHelper", "Deleted work order : " + Integer.toString(count));
    };

    public ArrayList<WoService> getWoServices(String whereClause) {
    	ArrayList<WoService> woServices = new ArrayList<WoService>();
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor cur = db.rawQuery("SELECT _id as _id, WORK_ORDER_ID, MFC_SERVICE_ID from wo_service " + whereClause,
    			new String[0]);
    	cur.moveToFirst();
    	Log.e("DatabaseHelper", "get WOS size:" + cur.getCount());
    	while (!cur.isAfterLast()) {
    		WoService woService = new WoService(
    				cur.getInt(cur.getColumnIndex("_id")),
    				cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
    				cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")));
    		woServices.add(woService);
    		cur.moveToNext();
    	}
    	cur.close();
    	return woServices;
    }

	public long insertOrUpdateWoService(WoService woService) {
    	ContentValues cv = new ContentValues();
    	cv.put("WORK_ORDER_ID", woService.getWorkOrderId());
    	cv.put("MFC_SERVICE_ID", woService.getMfcServiceId());
    	Log.d("DatabaseHelper", "Insert WoService:" + cv.toString());
    	long res;
    	if ( woService.getId() == 0) {
    		res = getWritableDatabase().insert("wo_service", "_id", cv);
    		woService.setId((int)res);
    	} else {
            SQLiteDatabase db = getWritableDatabase();
            res = db.update("wo_service",
                    cv,
                    "_id=?",
                    new String[] {String.valueOf(woService.getId())});
    	}
    	return res;
	}
	
	public void deleteWoService(long id) {
        int count = deleteObjects("wo_service", "_id=?", new String[] { String.valueOf(id) });
        Log.d("DatabaseHelper", "Deleted wo service : " + Integer.toString(count));
	};

	public WoMobileWorker getWoMobileWorker(String whereClause) {
	    WoMobileWorker woMobileWorker = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT _id as _id, " +
                "WO_MOBILE_WORKER_ID, " +
                "WORK_ORDER_ID, " +
                "MFC_MOBILE_WORKER_ID, " +
                "STATUS_ID, " +
                "DESCRIPTION, " +
                "ORDER_NUM, " +
                "ERP_ID, " +
                "PLAN_START_TIME, " +
                "PLAN_END_TIME from wo_mobile_worker " + whereClause,
                new String[0]);
        if (cur != null && cur.moveToFirst()) {
        	Date from = null, to = null;
            try {
                if (cur.getString(cur.getColumnIndex("PLAN_START_TIME")) != null) {
                    from = formatter.parse(cur.getString(cur.getColumnIndex("PLAN_START_TIME")));
                }
                if (cur.getString(cur.getColumnIndex("PLAN_END_TIME")) != null) {
                    to = formatter.parse(cur.getString(cur.getColumnIndex("PLAN_END_TIME")));
                }
            } catch (Exception e) {
                Log.e("DatabaseHelper", "Error:" + e.getMessage());
            }
            woMobileWorker = new WoMobileWorker(
                    cur.getInt(cur.getColumnIndex("_id")),
                    cur.getInt(cur.getColumnIndex("WO_MOBILE_WORKER_ID")),
                    cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
                    cur.getInt(cur.getColumnIndex("MFC_MOBILE_WORKER_ID")),
                    cur.getString(cur.getColumnIndex("ORDER_NUM")),
                    cur.getInt(cur.getColumnIndex("STATUS_ID")),
                    cur.getString(cur.getColumnIndex("DESCRIPTION")),
                    from,
                    to,
                    cur.getInt(cur.getColumnIndex("ERP_ID")));
        }
    	cur.close();
    	return woMobileWorker;
	}

	public WoMobileWorker getWoMobileWorkerById(int id) {
        return getWoMobileWorker(" where _id = " + id);
	}

	public WoMobileWorker getWoMobileWorkerByMFrameId(int mframeId) {
        return getWoMobileWorker(" where WO_MOBILE_WORKER_ID = " + mframeId);
	}

	public ArrayList<WoMobileWorker> getWoMobileWorkers(String whereClause) {
    	ArrayList<WoMobileWorker> woMobileWorkers = new ArrayList<WoMobileWorker>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT _id as _id, " +
                "WO_MOBILE_WORKER_ID, " +
                "WORK_ORDER_ID, " +
                "MFC_MOBILE_WORKER_ID, " +
                "STATUS_ID, " +
                "DESCRIPTION, " +
                "ORDER_NUM, " +
                "ERP_ID, " +
                "PLAN_START_TIME, " +
                "PLAN_END_TIME from wo_mobile_worker " + whereClause + " order by PLAN_START_TIME",
                new String[0]);
        cur.moveToFirst();
        Log.e("DatabaseHelper", "get WOM size:" + cur.getCount());
        while (!cur.isAfterLast()) {
            Date from = null, to = null;
            try {
                if (cur.getString(cur.getColumnIndex("PLAN_START_TIME")) != null) {
                    from = formatter.parse(cur.getString(cur.getColumnIndex("PLAN_START_TIME")));
                }
                if (cur.getString(cur.getColumnIndex("PLAN_END_TIME")) != null) {
                    to = formatter.parse(cur.getString(cur.getColumnIndex("PLAN_END_TIME")));
                }
            } catch (Exception e) {
                Log.e("DatabaseHelper", "Error:" + e.getMessage());
            }
            WoMobileWorker woMobileWorker = new WoMobileWorker(
	                cur.getInt(cur.getColumnIndex("_id")),
	                cur.getInt(cur.getColumnIndex("WO_MOBILE_WORKER_ID")),
	                cur.getInt(cur.getColumnIndex("WORK_ORDER_ID")),
	                cur.getInt(cur.getColumnIndex("MFC_MOBILE_WORKER_ID")),
	                cur.getString(cur.getColumnIndex("ORDER_NUM")),
	                cur.getInt(cur.getColumnIndex("STATUS_ID")),
	                cur.getString(cur.getColumnIndex("DESCRIPTION")),
	                from,
	                to,
	                cur.getInt(cur.getColumnIndex("ERP_ID")));
            woMobileWorkers.add(woMobileWorker);
            cur.moveToNext();
        }
        cur.close();
        return woMobileWorkers;
	}

	public long insertWoMobileWorker(WoMobileWorker woMobileWorker) {
    	ContentValues cv = new ContentValues();
    	cv.put("WO_MOBILE_WORKER_ID", woMobileWorker.getWoMobileWorkerId());
    	cv.put("WORK_ORDER_ID", woMobileWorker.getWorkOrderId());
        cv.put("MFC_MOBILE_WORKER_ID", woMobileWorker.getMfcMobileWorkerId());
        cv.put("DESCRIPTION", woMobileWorker.getDescription());
        if (woMobileWorker.getPlanStartTime() != null) {
            cv.put("PLAN_START_TIME", formatter.format(woMobileWorker.getPlanStartTime()));
        }
        if (woMobileWorker.getPlanEndTime() != null) {
            cv.put("PLAN_END_TIME", formatter.format(woMobileWorker.getPlanEndTime()));
        }
        cv.put("ERP_ID", woMobileWorker.getErpId());
        cv.put("ORDER_NUM", woMobileWorker.getOrderNum());
        cv.put("STATUS_ID", woMobileWorker.getStatusId());
    	Log.d("DatabaseHelper", "WOMID " + woMobileWorker.getWoMobileWorkerId());
    	long res = getWritableDatabase().insert("wo_mobile_worker", "_id", cv);
		woMobileWorker.setId((int)res);
    	return res;
	}

	public long updateWoMobileWorkerMfIds(WoMobileWorker woMobileWorker) {
		ContentValues cv = new ContentValues();
		cv.put("WO_MOBILE_WORKER_ID", woMobileWorker.getWoMobileWorkerId());
		cv.put("WORK_ORDER_ID", woMobileWorker.getWorkOrderId());
        SQLiteDatabase db = getWritableDatabase();
        long res = db.update("wo_mobile_worker",
                cv,
                "_id=?",
                new String[] {String.valueOf(woMobileWorker.getId())});
		return res;
	}

}
