package com.jaltalio.mobile.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Applies a series of table creations and column additions. Each step is
	 * attempted independently and failures (e.g. table or column already
	 * present) are ignored.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DatabaseHelper", "UPGRADE from version " + oldVersion + " to version " + newVersion);

		try {
			db.execSQL("CREATE TABLE passenger (_id INTEGER PRIMARY KEY, PASSENGER_PERSON_ID INTEGER, PASSENGER_KEY TEXT, PASSENGER_LOGIN_NAME TEXT, FIRST_NAME TEXT, LAST_NAME TEXT, STATUS_ID INTEGER, WORK_CODE TEXT, FC_ASSIGNMENT_ID INTEGER);");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE form_type_field ADD COLUMN PARENT_ID INTEGER;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE form_type_field_value ADD COLUMN PARENT_ID INTEGER;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE mw_event ADD COLUMN CREATION_DATE TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("CREATE TABLE mw_status (MW_STATUS_ID INTEGER PRIMARY KEY, MW_RULE_SET_ID INTEGER, ACTUAL_STATUS_ID INTEGER, ACTUAL_STATUS_LEVEL INTEGER, MASTER_STATUS_ID INTEGER, IS_PERSISTENT TEXT, ASK_COMMENT TEXT, START_MW_EVENT_TYPE_ID INTEGER, STOP_MW_EVENT_TYPE_ID INTEGER, IS_BLIND TEXT, START_FORM_TYPE_ID INTEGER, STOP_FORM_TYPE_ID INTEGER, TAP_MW_STATUS_ID INTEGER, TRACKING_FREQUENCY INTEGER, STR_ID INTEGER, MFC_WORK_CODE_ID INTEGER);");
		} catch (Exception e) {			}

		try {
			db.execSQL("CREATE TABLE status (STATUS_ID INTEGER PRIMARY KEY, NAME TEXT, SHORT_NAME TEXT, DESCRIPTION TEXT, ORDER_NUM TEXT, GRAPHICAL_SYMBOL TEXT, STR_ID INTEGER);");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE location ADD COLUMN WGS84_LATITUDE TEXT;");
			db.execSQL("ALTER TABLE location ADD COLUMN WGS84_LONGITUDE TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("CREATE TABLE location_category (LOCATION_CATEGORY_ID INTEGER PRIMARY KEY, SHORT_NAME TEXT, NAME TEXT, MFC_CUSTOMER_ID INTEGER, MF_CUSTOMER_ID INTEGER);");
		} catch (Exception e) {			}

		try {
			db.execSQL("CREATE TABLE str (ID INTEGER PRIMARY KEY, STR_ID INTEGER, STR TEXT, MF_LANGUAGE_ID INTEGER, OBJECT_NAME TEXT);");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("CREATE TABLE mfc_financial_code (_id INTEGER PRIMARY KEY, MFC_FINANCIAL_CODE_ID INTEGER, MF_CUSTOMER_ID INTEGER, REF_NUMBER TEXT, NAME TEXT, DESCRIPTION TEXT);");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mw_event ADD COLUMN MFC_FINANCIAL_CODE_ID INTEGER;");
			db.execSQL("ALTER TABLE mw_event ADD COLUMN MFC_FINANCIAL_CODE_NAME TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY, LOCATION_ID INTEGER, LOCATION_CATEGORY_ID INTEGER, ID_STRING TEXT, SHORT_NAME TEXT, NAME TEXT, STREET_NAME TEXT, STREET_NR TEXT, POSTCODE TEXT, CITY TEXT, COUNTRY TEXT, WGS84_LATITUDE TEXT, WGS84_LONGITUDE TEXT, ERP_ID TEXT, BUSINESS_TIER_ID INTEGER, STATUS_ID INTEGER);");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("CREATE TABLE tag (ID INTEGER PRIMARY KEY, TAG_ID INTEGER, STR TEXT, MF_CUSTOMER_ID INTEGER, TAG_TYPE_ID INTEGER, MOBILE_TERMINAL_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, LOCATION_ID INTEGER, EQUIPMENT_ID INTEGER, MFC_VEHICLE_ID INTEGER, MFC_FINANCIAL_CODE_ID INTEGER);");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("CREATE TABLE mfc_mobile_worker (MFC_MOBILE_WORKER_ID INTEGER PRIMARY KEY, MF_CUSTOMER_ID INTEGER, BUSINESS_TIER_ID INTEGER, LOGIN_NAME TEXT, HOME_LOCATION_ID INTEGER);");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("CREATE TABLE fc_assignment (_id INTEGER PRIMARY KEY, FC_ASSIGNMENT_ID INTEGER, MFC_FINANCIAL_CODE_ID INTEGER, IS_PROJECT TEXT, FROM_DATE TEXT, TO_DATE TEXT, LOCATION_ID INTEGER, EQUIPMENT_ID INTEGER, CONTRACT_ORDER_ITEM_ID INTEGER, ERP_ID TEXT, MFC_SERVICE_ID INTEGER, FC_LEVEL INTEGER, PARENT_ERP_ID TEXT, STATUS_ID INTEGER);");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mw_event ADD COLUMN LOCATION_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mw_event ADD COLUMN MW_STATUS_COMMENT TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mw_status ADD COLUMN ASK_COMMENT TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mw_event ADD COLUMN LAST_MW_STATUS_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mw_event ADD COLUMN PREVIOUS_MW_STATUS_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE form_type_field ADD COLUMN DEFAULT_VALUE TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mw_event ADD COLUMN LOCATION_PROVIDER TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE form_type_field ADD COLUMN MANDATORY TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("CREATE TABLE MW_TIME_SHEET (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_ID INTEGER, SUBMITTED_BY_MW_ID INTEGER, DATE_DAY TEXT);");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("CREATE TABLE MW_TIME_SHEET_LINE (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_LINE_ID INTEGER, MW_TIME_SHEET_ID INTEGER, MW_DAY_ID INTEGER, DATE_DAY TEXT, MW_STATUS_ID INTEGER, MFC_FINANCIAL_CODE_NAME TEXT, FC_ASSIGNMENT_ID INTEGER, ADDRESS TEXT, MFC_SERVICE_ID TEXT, MFC_MOBILE_WORKER_ID INTEGER, KM TEXT, MW_COMMENT TEXT, START_TIME TEXT, STOP_TIME TEXT, START_MW_EVENT_ID INTEGER, STOP_MW_EVENT_ID INTEGER, HRI TEXT, HRP TEXT,HRD TEXT, WORK_ORDER_ID INTEGER, IS_LOCKED TEXT, VALIDATION_STATUS_ID INTEGER, CREATION_DATE INTEGER);");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mfc_service ADD COLUMN MFC_GROUP_TYPE_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN MFC_SERVICE_ID_LIST TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mw_status ADD COLUMN STR_ID INTEGER;");
		} catch (Exception e) {			}

		// if the location table has fewer columns than expected, drop it and recreate it
		// with the full column set
		try {
			Cursor cur = db.rawQuery("select * from location where location_id=0;", new String[] {});
			Log.d("DatabaseHelper", "LOCATION table column count : " + cur.getColumnCount());
			Log.d("DatabaseHelper", "LOCATION cursor size : " + cur.getCount());
			int count = cur.getColumnCount();
			cur.close();
			if (count < 14) {
				db.execSQL("DROP TABLE location;");
				db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY, LOCATION_ID INTEGER, LOCATION_CATEGORY_ID INTEGER, ID_STRING TEXT, SHORT_NAME TEXT, NAME TEXT, STREET_NAME TEXT, STREET_NR TEXT, POSTCODE TEXT, CITY TEXT, COUNTRY TEXT, WGS84_LATITUDE TEXT, WGS84_LONGITUDE TEXT, ERP_ID TEXT, BUSINESS_TIER_ID INTEGER, STATUS_ID INTEGER);");
			}
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mfc_service ADD COLUMN PARENT_MFC_SERVICE_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mw_event ADD COLUMN MFC_SERVICE_ID_LIST TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mfc_service ADD COLUMN IS_ONE_SHOT TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE form_type_field ADD COLUMN READ_ONLY TEXT;");
			db.execSQL("ALTER TABLE form_type_field ADD COLUMN HIDDEN TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE mfc_service ADD COLUMN STR_ID INTEGER;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE work_order ADD COLUMN BUSINESS_TIER_ID INTEGER;");
			db.execSQL("ALTER TABLE business_tier ADD COLUMN FAX INTEGER;");
			db.execSQL("ALTER TABLE business_tier ADD COLUMN MOBILE INTEGER;");
			db.execSQL("ALTER TABLE business_tier ADD COLUMN EMAIL INTEGER;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE mw_status ADD COLUMN START_FORM_TYPE_ID INTEGER;");
			db.execSQL("ALTER TABLE mw_status ADD COLUMN STOP_FORM_TYPE_ID INTEGER;");

		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE mw_time_sheet_line ADD COLUMN IS_LOCKED TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE mw_time_sheet ADD COLUMN SUBMITTED_BY_MW_ID INTEGER;");
			db.execSQL("ALTER TABLE mw_time_sheet_line ADD COLUMN MW_DAY_ID INTEGER;");
			db.execSQL("ALTER TABLE mw_time_sheet_line ADD COLUMN DATE_DAY TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE mw_time_sheet_line ADD COLUMN HRD TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE location ADD COLUMN ERP_ID TEXT;");
			db.execSQL("ALTER TABLE fc_assignment ADD COLUMN ERP_ID TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE mw_status ADD COLUMN MFC_WORK_CODE_ID INTEGER;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE mw_time_sheet_line ADD COLUMN VALIDATION_STATUS_ID INTEGER;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE mw_time_sheet_line ADD COLUMN MFC_SERVICE_ID INTEGER;");
		} catch (Exception e) {			}

		try {
			db.execSQL("DROP TABLE MW_TIME_SHEET_LINE_SERVICE;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN VEHICLE_REF TEXT;");
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN TRF_ZONE TEXT;");
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN TRF_TYPE TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN CREATION_DATE INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("CREATE TABLE mfc_vehicle (_id INTEGER PRIMARY KEY, MFC_VEHICLE_ID INTEGER, COMPANY_NR TEXT, NUMBERPLATE TEXT, DESCRIPTION TEXT, MFC_VEHICLE_CATEGORY_ID INTEGER, ERP_ID TEXT, LAST_MW_EVENT_ID INTEGER);");				
			db.execSQL("CREATE TABLE MW_DAY (_id INTEGER PRIMARY KEY, MW_DAY_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, MFC_VEHICLE_ID INTEGER, VEHICLE_REF TEXT,"
								+ " MOBILITY_ZONE_ID INTEGER, TRF_ZONE TEXT, MOBILITY_COMPENSATION TEXT, MEAL_ALLOWANCE TEXT,"
								+ " PAUSE_TAKEN TEXT, VEHICLE_KM TEXT, PRIVATE_KM TEXT, FLEX_PLUS TEXT, FLEX_MINUS TEXT, DATE_DAY TEXT,"
								+ " FORTH_JOURNEY_HR TEXT, BACK_JOURNEY_HR TEXT);");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN ADDRESS TEXT;");
			db.execSQL("ALTER TABLE MW_DAY ADD COLUMN MOBILITY_COMPENSATION TEXT;");
			db.execSQL("ALTER TABLE MW_DAY ADD COLUMN MFC_VEHICLE_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE MW_DAY ADD COLUMN MOBILITY_ZONE_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE MW_STATUS ADD COLUMN IS_BLIND INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE FC_ASSIGNMENT ADD COLUMN FC_LEVEL INTEGER;");
			db.execSQL("ALTER TABLE FC_ASSIGNMENT ADD COLUMN PARENT_ERP_ID TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN FC_ASSIGNMENT_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE MW_DAY ADD COLUMN FLEX_PLUS TEXT;");
			db.execSQL("ALTER TABLE MW_DAY ADD COLUMN FLEX_MINUS TEXT;");
			db.execSQL("ALTER TABLE MW_DAY ADD COLUMN PAUSE_TAKEN TEXT;");
			db.execSQL("ALTER TABLE MW_DAY ADD COLUMN VEHICLE_KM TEXT;");
			db.execSQL("ALTER TABLE MW_DAY ADD COLUMN PRIVATE_KM TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE WORK_ORDER ADD COLUMN STRUCTURED_DESC TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE WORK_ORDER ADD COLUMN FC_ASSIGNMENT_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE MFC_SERVICE ADD COLUMN QUICK_CHECKOUT TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE MW_EVENT ADD COLUMN FC_ASSIGNMENT_ID INTEGER;");
			db.execSQL("ALTER TABLE PASSENGER ADD COLUMN FC_ASSIGNMENT_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("CREATE TABLE wo_service (_id INTEGER PRIMARY KEY, WORK_ORDER_ID INTEGER NOT NULL, MFC_SERVICE_ID INTEGER NOT NULL);");
		} catch (Exception e) {			}

		try {
			db.execSQL("CREATE TABLE mobile_worker_service (MOBILE_WORKER_SERVICE_ID INTEGER PRIMARY KEY, MFC_SERVICE_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, STATUS_ID INTEGER);");
		} catch (Exception e) {			}

		try {
			db.execSQL("CREATE TABLE MW_TIME_SHEET_DAY (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_DAY_ID INTEGER, MW_TIME_SHEET_ID INTEGER,"
								+ " MW_DAY_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, VALIDATION_STATUS_ID INTEGER,"
								+ " MFC_VEHICLE_ID INTEGER, VEHICLE_REF TEXT, MOBILITY_ZONE_ID INTEGER, TRF_ZONE TEXT,"
								+ " MOBILITY_COMPENSATION TEXT, MEAL_ALLOWANCE TEXT,"
								+ " PAUSE_TAKEN TEXT, VEHICLE_KM TEXT, PRIVATE_KM TEXT, FLEX_PLUS TEXT, FLEX_MINUS TEXT, DATE_DAY TEXT,"
								+ " FORTH_JOURNEY_HR TEXT, BACK_JOURNEY_HR TEXT);");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE MW_DAY ADD COLUMN FORTH_JOURNEY_HR TEXT;");
			db.execSQL("ALTER TABLE MW_DAY ADD COLUMN BACK_JOURNEY_HR TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE MFC_SERVICE ADD COLUMN LOCATION_CATEGORY_ID INTEGER;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE WORK_ORDER ADD COLUMN ADDRESS TEXT;");
			db.execSQL("ALTER TABLE FC_ASSIGNMENT ADD COLUMN STATUS_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mfc_financial_code ADD COLUMN REF_NUMBER TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mfc_service ADD COLUMN ASK_SIGNATURE TEXT;");
			db.execSQL("ALTER TABLE mfc_service ADD COLUMN ASK_CUSTOMER_INFO TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE tag ADD COLUMN MFC_VEHICLE_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE location ADD COLUMN STATUS_ID INTEGER;");
			db.execSQL("ALTER TABLE work_order ADD COLUMN MFC_VEHICLE_ID INTEGER;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE work_order ADD COLUMN SUB_FCA_ID_LIST TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mfc_service ADD COLUMN ORDER_NUM INTEGER;");
			db.execSQL("ALTER TABLE form_type ADD COLUMN ORDER_NUM INTEGER;");
			db.execSQL("ALTER TABLE form_type ADD COLUMN SUBMIT_STOPS_WO TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE fc_assignment ADD COLUMN IS_PROJECT TEXT;");
		} catch (Exception e) {			}
	}
}
