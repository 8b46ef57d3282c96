package com.jaltalio.mobile.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaltalio.mobile.android.model.AppFeatures;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.MfMobileApp;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.Str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String WORK_ORDER_TABLE = "work_order";
	private static final String WO_ID = "_id";
	private static final String WO_WORK_ORDER_ID = "WORK_ORDER_ID";
	private static final String WO_REF_NUMBER = "REF_NUMBER";
	private static final String WO_DESCRIPTION = "DESCRIPTION";
	private static final String WO_STRUCTURED_DESC = "STRUCTURED_DESC";
	private static final String WO_SHORT_DESC = "SHORT_DESC";
	private static final String WO_MFC_SERVICE_ID = "MFC_SERVICE_ID";
	private static final String WO_STATUS_ID = "STATUS_ID";
	private static final String WO_PLAN_START_TIME = "PLAN_START_TIME";
	private static final String WO_PLAN_END_TIME = "PLAN_END_TIME";
	private static final String WO_REP_START_TIME = "REP_START_TIME";
	private static final String WO_REP_DURATION = "REP_DURATION";
	private static final String WO_ADDRESS = "ADDRESS";
	private static final String WO_LM_COMMENT = "LM_COMMENT";
	private static final String WO_LOCATION_ID = "LOCATION_ID";
	private static final String WO_FC_ASSIGNMENT_ID = "FC_ASSIGNMENT_ID";
	private static final String WO_SUB_FCA_ID_LIST = "SUB_FCA_ID_LIST";
	private static final String WO_MFC_CUSTOMER_ID= "MFC_CUSTOMER_ID";
	private static final String WO_BUSINESS_TIER_ID = "BUSINESS_TIER_ID";
	private static final String WO_MFC_VEHICLE_ID = "MFC_VEHICLE_ID";

	private static final String WO_UPDATE_FLAG = "UPDATE_FLAG";

	private static final String WO_SERVICE_TABLE = "wo_service";
	private static final String WO_MOBILE_WORKER_TABLE = "wo_mobile_worker";
	private static final String WOS_ID = "_id";
	private static final String WOS_WORK_ORDER_ID = "WORK_ORDER_ID";
	private static final String WOS_MFC_SERVICE_ID = "MFC_SERVICE_ID";

	private static final String WMW_WO_MOBILE_WORKER_ID = "WO_MOBILE_WORKER_ID";
	private static final String WMW_WORK_ORDER_ID = "WORK_ORDER_ID";
	private static final String WMW_STATUS_ID = "STATUS_ID";

	private static final String dbName = "MFrameDB";

	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private static SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yyyy");

	private static DatabaseHelper dbInstance = null;

	public static DatabaseHelper getInstance(Context context) { 
		if (dbInstance == null) {
			dbInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return dbInstance;
	}

	private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	private DatabaseHelper(Context ctx) {
		super(ctx, dbName, null, 57);
	}


	public String getParamValue(String name) {
		String value = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT _id as _id, NAME, VALUE from parameter where NAME = ?", new String[]{name});
		if (cur != null && cur.moveToFirst()) {
			if (cur.getString(cur.getColumnIndex("VALUE" )) != null) {
				value = cur.getString(cur.getColumnIndex("VALUE" ));
			} else {
				// create parameter if NULL
				ContentValues cv = new ContentValues();
				cv.put("NAME", name);	
				cv.put("VALUE", "");
				db.insert("parameter", "_id", cv);
			}
		} else {
			// create parameter if missing
			ContentValues cv = new ContentValues();
			cv.put("NAME", name);	
			cv.put("VALUE", "");
			db.insert("parameter", "_id", cv);
		}
		cur.close();
		return value;
	}

	public int updateParamValue(String name, String value) {
		//Ensure that parameter already exists
		getParamValue(name);
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("VALUE", value);
		int res = db.update("parameter", cv, "NAME=?", new String[]{name});
		return res;
	}


	public String getAppFeaturesValue(String name) {
		String value = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT TAG_VALUE from app_features where TAG_NAME = ?", new String[]{name});
		if (cur != null && cur.moveToFirst()) {
			value = cur.getString(cur.getColumnIndex("TAG_VALUE"));
		}
		cur.close();
		if (value == null) {
			value = "";
		}
		return value;
	}
	
	public HashMap getAppFeatureMap() {
		HashMap appFeatures = new HashMap();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT TAG_NAME, TAG_VALUE from app_features", new String[]{});
		cur.moveToFirst();
        while (cur.isAfterLast() == false) {
        	appFeatures.put(cur.getString(cur.getColumnIndex("TAG_NAME")), cur.getString(cur.getColumnIndex("TAG_VALUE")));
            cur.moveToNext();
        }		
        cur.close();
		return appFeatures;
	}
	
	public MfMobileApp getMfMobileApp(int mf_mobile_app_id) {
		MfMobileApp mfMobileApp = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT _id as _id, MF_MOBILE_APP_ID, NAME, STATUS, LM_DATE, APP_VERSION from mf_mobile_app" +
				" where MF_MOBILE_APP_ID = "+mf_mobile_app_id, 
				new String[]{});
		if (cur != null && cur.moveToFirst()) {
			Date lmDate = null;
			try {
				if (cur.getString(cur.getColumnIndex("LM_DATE") ) != null) {
					lmDate = formatter.parse(cur.getString(cur.getColumnIndex("LM_DATE")));
				}
			} catch (Exception e) {
				Log.e("DatabaseHelper", "Error:"+e.getMessage());
			}	
			mfMobileApp = new MfMobileApp(cur.getInt(cur.getColumnIndex("_id")), 
					cur.getString(cur.getColumnIndex("NAME")), cur.getString(cur.getColumnIndex("STATUS")),
					lmDate, cur.getString(cur.getColumnIndex("APP_VERSION")));
		}
        cur.close();


		return mfMobileApp;
	}

	public long insertMfMobileApp(MfMobileApp mfMobileApp) {
		long res = 0;
		if (getMfMobileApp(mfMobileApp.getMfMobileAppId()) == null) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("MF_MOBILE_APP_ID", mfMobileApp.getMfMobileAppId());
			cv.put("NAME", mfMobileApp.getName());
			cv.put("STATUS", mfMobileApp.getStatus());
			if (mfMobileApp.getLmDate() != null) {
				cv.put("LM_DATE", formatter.format(mfMobileApp.getLmDate()));
			}
			cv.put("APP_VERSION", mfMobileApp.getAppVersion());
			res = db.insert("mf_mobile_app", "_id", cv);
		}
		return res;
	}
	
	public AppFeatures getAppFeatures(int app_features_id) {
		AppFeatures appFeatures = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT _id as _id, APP_FEATURES_ID, MF_MOBILE_APP_ID, TAG_NAME, TAG_VALUE" +
				" from app_features" +
				" where APP_FEATURES_ID = "+app_features_id, 
				new String[]{});
		if (cur != null && cur.moveToFirst()) {
			appFeatures = new AppFeatures(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("MF_MOBILE_APP_ID")), 
					cur.getString(cur.getColumnIndex("TAG_NAME")), cur.getString(cur.getColumnIndex("TAG_VALUE")));
		}
        cur.close();
		return appFeatures;
	}
	
	public long insertAppFeatures(AppFeatures appFeatures) {
		long res = 0;
		if (getAppFeatures(appFeatures.getAppFeaturesId()) == null) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("APP_FEATURES_ID", appFeatures.getAppFeaturesId());
			cv.put("MF_MOBILE_APP_ID", appFeatures.getMfMobileAppId());
			cv.put("TAG_NAME", appFeatures.getTagName());
			cv.put("TAG_VALUE", appFeatures.getTagValue());
			res = db.insert("app_features", "_id", cv);
		}
		return res;
	}	
	
	public void deleteMfMobileAppAndFeatures() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM mf_mobile_app;"); 
		db.execSQL("DELETE FROM app_features;");
	}
	

	public Str getStr(int str_id, int mf_language_id) {
		SQLiteDatabase db = getReadableDatabase();
		Str str  = null;
		Cursor cur = db.rawQuery("SELECT ID as _id, STR_ID, STR, MF_LANGUAGE_ID, OBJECT_NAME" +
				" from str" +
				" where STR_ID = "+str_id+
				" and MF_LANGUAGE_ID = "+mf_language_id, 
				new String[]{});
		if (cur != null && cur.moveToFirst()) {
			str = new Str(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("STR_ID")), 
					cur.getString(cur.getColumnIndex("STR")), cur.getInt(cur.getColumnIndex("MF_LANGUAGE_ID")),
					cur.getString(cur.getColumnIndex("OBJECT_NAME")));
		}
        cur.close();
		return str;
	}
	
	public long insertStr(Str str) {
		long res = 0;
		if (getStr(str.getStrId(), str.getMfLanguageId()) == null) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("STR_ID", str.getStrId());
			cv.put("STR", str.getStr());
			cv.put("MF_LANGUAGE_ID", str.getMfLanguageId());
			cv.put("OBJECT_NAME", str.getObjectName());
			res = db.insert("str", "ID", cv);
		}
		return res;
	}
	
	public MfcMobileWorker getMfcMobileWorker(long mfcMobileWorkerId) {
		return getMfcMobileWorker(" where MFC_MOBILE_WORKER_ID = "+mfcMobileWorkerId);
	}
	
	public MfcMobileWorker getMfcMobileWorker(String whereClause) {
		MfcMobileWorker mfcMobileWorker = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT MFC_MOBILE_WORKER_ID as _id, MF_CUSTOMER_ID, BUSINESS_TIER_ID, HOME_LOCATION_ID, LOGIN_NAME" +
				" from mfc_mobile_worker" +
				whereClause, 
				new String[]{});
		if (cur != null && cur.moveToFirst()) {			
			Log.d("DatabaseHelper", whereClause+" --> FOUND! "+cur.getString(cur.getColumnIndex("LOGIN_NAME")));
			mfcMobileWorker = new MfcMobileWorker(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")), 
					cur.getString(cur.getColumnIndex("LOGIN_NAME")), cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")),
					cur.getInt(cur.getColumnIndex("HOME_LOCATION_ID")));
		}
        cur.close();
		return mfcMobileWorker;
	}
	
	public ArrayList<MfcMobileWorker> getMfcMobileWorkers(String whereClause) {
		ArrayList<MfcMobileWorker> mfcMobileWorkers = new ArrayList<MfcMobileWorker>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT mw.MFC_MOBILE_WORKER_ID as _id, mw.MF_CUSTOMER_ID as MF_CUSTOMER_ID, " +
				"mw.BUSINESS_TIER_ID as BUSINESS_TIER_ID, mw.HOME_LOCATION_ID AS HOME_LOCATION_ID, mw.LOGIN_NAME as LOGIN_NAME, " +
				"bt.FIRST_NAME as FIRST_NAME, bt.LAST_NAME as LAST_NAME, bt.COMPANY_NAME as COMPANY_NAME, " +
				"bt.COMPANY_NR as COMPANY_NR, PHONE as PHONE, FAX as FAX, " +
					"MOBILE as MOBILE, EMAIL as EMAIL" +
				" from mfc_mobile_worker mw,business_tier bt" +
				" where mw.business_tier_id = bt.contact_id"+
				whereClause+
				" order by LAST_NAME,FIRST_NAME", 
				new String[]{});
		cur.moveToFirst();
		Log.d("DatabaseHelper", " --> FOUND "+cur.getCount()+" worker(s)");
        while (cur.isAfterLast() == false) {
			MfcMobileWorker mfcMobileWorker = new MfcMobileWorker(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")), 
					cur.getString(cur.getColumnIndex("LOGIN_NAME")), cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")),
					cur.getInt(cur.getColumnIndex("HOME_LOCATION_ID")));
			BusinessTier businessTier = new BusinessTier(cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")),
					cur.getString(cur.getColumnIndex("FIRST_NAME")), cur.getString(cur.getColumnIndex("LAST_NAME")),
					cur.getString(cur.getColumnIndex("COMPANY_NAME")), cur.getString(cur.getColumnIndex("COMPANY_NR")),
					cur.getString(cur.getColumnIndex("PHONE")), cur.getString(cur.getColumnIndex("FAX")),
					cur.getString(cur.getColumnIndex("MOBILE")), cur.getString(cur.getColumnIndex("EMAIL")));
			mfcMobileWorker.setBusinessTier(businessTier);
			mfcMobileWorkers.add(mfcMobileWorker);
            cur.moveToNext();
        }
        cur.close();
		return mfcMobileWorkers;
	}

	
	public long insertMfcMobileWorker(MfcMobileWorker mfcMobileWorker) {
		long res = 0;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("MFC_MOBILE_WORKER_ID", mfcMobileWorker.getMfcMobileWorkerId());
		cv.put("MF_CUSTOMER_ID", mfcMobileWorker.getMfCustomerId());
		cv.put("LOGIN_NAME", mfcMobileWorker.getLoginName());
		cv.put("BUSINESS_TIER_ID", mfcMobileWorker.getBusinessTierId());
		cv.put("HOME_LOCATION_ID", mfcMobileWorker.getHomeLocationId());
		Log.d("DatabaseHelper", "Insert MfcMobileWorker "+cv);
		if (getMfcMobileWorker(mfcMobileWorker.getMfcMobileWorkerId()) == null) {
			res = db.insert("mfc_mobile_worker", "MFC_MOBILE_WORKER_ID", cv);				
			Log.d("DatabaseHelper", "MfcMobileWorker CREATED!");
		} else {
			res = db.update("mfc_mobile_worker", cv, "MFC_MOBILE_WORKER_ID=?", new String[]{String.valueOf(mfcMobileWorker.getMfcMobileWorkerId())});
			Log.d("DatabaseHelper", "MfcMobileWorker UPDATED!");
		}
		return res;	
	}
	
	public void deleteMfcMobileWorker(int mfsMobileWorkerId) {
		try {
			MfcMobileWorker mfsMobileWorker = getMfcMobileWorker((long) mfsMobileWorkerId);
			if(mfsMobileWorker!=null){
				Log.d("DatabaseHelper", "MfcMobileWorker : "+mfsMobileWorker);
			    Log.d("DatabaseHelper", "MFC_MOBILE_WORKER_ID : "+mfsMobileWorker.getMfcMobileWorkerId());
				Log.d("DatabaseHelper", "LOGIN_NAME : "+mfsMobileWorker.getLoginName());
			    int d = deleteObjects("mfc_mobile_worker", "MFC_MOBILE_WORKER_ID=?", new String[]{String.valueOf(mfsMobileWorkerId)});
			    Log.d("DatabaseHelper", "Deleted MfcMobileWorker : "+d);
			}
		}catch(Exception e) {
			Log.d("DatabaseHelper", "Delete MfcMobileWorker error", e);
		}
	}
	
	public ArrayList<MfcFinancialCode> getMfcFinancialCodes(String whereClause) {
		ArrayList<MfcFinancialCode> finCodes = new ArrayList<MfcFinancialCode>();
		SQLiteDatabase db = getReadableDatabase();
		
		Log.d("DatabaseHelper", "Get MfcFinancialCodes : "+whereClause);
		
		Cursor cur = db.rawQuery("SELECT _id as _id, MFC_FINANCIAL_CODE_ID, MF_CUSTOMER_ID, REF_NUMBER, " +
				"NAME, DESCRIPTION" +
				" from mfc_financial_code" +
				whereClause +
				" order by NAME", 
				new String[]{});
		cur.moveToFirst();
        while (cur.isAfterLast() == false) {
			MfcFinancialCode finCode = new MfcFinancialCode(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")), 
					cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")), cur.getString(cur.getColumnIndex("REF_NUMBER")),
					cur.getString(cur.getColumnIndex("NAME")), cur.getString(cur.getColumnIndex("DESCRIPTION")));
			finCodes.add(finCode);
            cur.moveToNext();
        }
        cur.close();
		return finCodes;
	}
}
