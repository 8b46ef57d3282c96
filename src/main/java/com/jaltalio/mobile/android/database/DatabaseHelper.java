/*
 * Stores the app's work orders, forms, events, time sheets and the reference data they point to in
 * a local SQLite file, and converts rows to model objects and back. Callers get the single
 * instance from getInstance. onCreate builds every table on a fresh install, and onUpgrade adds
 * missing tables and columns. Read methods put a fixed column list in front of a caller's where
 * clause and walk the Cursor into models. Write methods fill ContentValues and choose insert or
 * update by first looking up the local _id or the Mframe id column. Dates are stored as text
 * through the two shared formatters.
 */
package com.jaltalio.mobile.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.jaltalio.mobile.android.model.AppFeatures;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.FieldType;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.LocationCategory;
import com.jaltalio.mobile.android.model.MfMobileApp;
import com.jaltalio.mobile.android.model.MfcCustomer;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.model.MobileWorkerService;
import com.jaltalio.mobile.android.model.MwDay;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.MwTimeSheet;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.MwTimeSheetLineService;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.Str;
import com.jaltalio.mobile.android.model.Tag;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.model.WoMobileWorker;
import com.jaltalio.mobile.android.model.WoService;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.util.MframeUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Helper class for database
 */
public class DatabaseHelper extends SQLiteOpenHelper {


	/**
	 * Version number given to SQLiteOpenHelper. When the file on the device carries a lower
	 * number, the framework calls onUpgrade with the stored and the new value before it hands out
	 * the database. onUpgrade has one step that depends on the version: it compares oldVersion
	 * with the literal 58. Raising this number without looking at that comparison changes which
	 * upgrades drop the time-sheet line-service table.
	 */
	private static final int DATABASE_VERSION = 58;

	/**
	 * Schema statements, one per table. onCreate declares local strings with the same names and
	 * executes those, so editing a constant here does not change what a fresh install creates. The
	 * column lists here, in onCreate and in onUpgrade have to be edited together for the three to
	 * describe the same layout.
	 */
	private static final String CREATE_BS_TABLE = "CREATE TABLE business_tier (CONTACT_ID INTEGER PRIMARY KEY, FIRST_NAME TEXT, LAST_NAME TEXT, COMPANY_NAME TEXT, COMPANY_NR TEXT, PHONE TEXT, FAX TEXT, MOBILE TEXT, EMAIL TEXT);";

	private static final String CREATE_WO_TABLE = "CREATE TABLE work_order (_id INTEGER PRIMARY KEY, WORK_ORDER_ID INTEGER, MFC_SERVICE_ID INTEGER NOT NULL, PLAN_START_TIME TEXT, PLAN_END_TIME TEXT, REP_START_TIME TEXT, REP_DURATION TEXT, DESCRIPTION TEXT, ADDRESS TEXT, SHORT_DESC TEXT, STATUS_ID INTEGER NOT NULL, REF_NUMBER TEXT, LM_COMMENT TEXT, LOCATION_ID INTEGER, BUSINESS_TIER_ID INTEGER, MFC_CUSTOMER_ID INTEGER, UPDATE_FLAG INTEGER, STRUCTURED_DESC TEXT, FC_ASSIGNMENT_ID INTEGER, MFC_VEHICLE_ID INTEGER, SUB_FCA_ID_LIST TEXT);";

	private static final String CREATE_WOS_TABLE = "CREATE TABLE wo_service (_id INTEGER PRIMARY KEY, WORK_ORDER_ID INTEGER NOT NULL, MFC_SERVICE_ID INTEGER NOT NULL);";

	private static final String CREATE_WMW_TABLE = "CREATE TABLE wo_mobile_worker (_id INTEGER PRIMARY KEY, WO_MOBILE_WORKER_ID INTEGER, WORK_ORDER_ID INTEGER NOT NULL, MFC_MOBILE_WORKER_ID INTEGER, ORDER_NUM TEXT, STATUS_ID INTEGER, DESCRIPTION TEXT, PLAN_START_TIME TEXT, PLAN_END_TIME TEXT, ERP_ID INTEGER);";

	private static final String CREATE_FC_ASSIGNMENT_TABLE = "CREATE TABLE fc_assignment (_id INTEGER PRIMARY KEY, FC_ASSIGNMENT_ID INTEGER, MFC_FINANCIAL_CODE_ID INTEGER, IS_PROJECT TEXT, FROM_DATE TEXT, TO_DATE TEXT, LOCATION_ID INTEGER, EQUIPMENT_ID INTEGER, CONTRACT_ORDER_ITEM_ID INTEGER, ERP_ID TEXT, MFC_SERVICE_ID INTEGER, FC_LEVEL INTEGER, PARENT_ERP_ID TEXT, STATUS_ID INTEGER);";

	private static final String CREATE_MFCC_TABLE = "CREATE TABLE mfc_customer (MFC_CUSTOMER_ID INTEGER PRIMARY KEY, BUSINESS_TIER_ID INTEGER);";

	private static final String CREATE_MFC_FINANCIAL_CODE_TABLE = "CREATE TABLE mfc_financial_code (_id INTEGER PRIMARY KEY, MFC_FINANCIAL_CODE_ID INTEGER, MF_CUSTOMER_ID INTEGER, REF_NUMBER TEXT, NAME TEXT, DESCRIPTION TEXT);";

	private static final String CREATE_MV_TABLE = "CREATE TABLE mfc_vehicle (_id INTEGER PRIMARY KEY, MFC_VEHICLE_ID INTEGER, COMPANY_NR TEXT, NUMBERPLATE TEXT, DESCRIPTION TEXT, MFC_VEHICLE_CATEGORY_ID INTEGER, ERP_ID TEXT, LAST_MW_EVENT_ID INTEGER);";

	private static final String CREATE_MS_TABLE = "CREATE TABLE mfc_service (MFC_SERVICE_ID INTEGER PRIMARY KEY, PARENT_MFC_SERVICE_ID INTEGER, MFC_GROUP_TYPE_ID INTEGER, NAME TEXT, STR_ID INTEGER, SHORT_NAME TEXT, DESCRIPTION TEXT, GRAPHICAL_SYMBOL TEXT, IS_ONE_SHOT TEXT, QUICK_CHECKOUT TEXT, ASK_SIGNATURE TEXT, ASK_CUSTOMER_INFO TEXT, LOCATION_CATEGORY_ID INTEGER, ORDER_NUM INTEGER);";

	private static final String CREATE_MMW_TABLE = "CREATE TABLE mfc_mobile_worker (MFC_MOBILE_WORKER_ID INTEGER PRIMARY KEY, MF_CUSTOMER_ID INTEGER, BUSINESS_TIER_ID INTEGER, LOGIN_NAME TEXT, HOME_LOCATION_ID INTEGER);";

	private static final String CREATE_MWSV_TABLE = "CREATE TABLE mobile_worker_service (MOBILE_WORKER_SERVICE_ID INTEGER PRIMARY KEY, MFC_SERVICE_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, STATUS_ID INTEGER);";

	private static final String CREATE_MWS_TABLE = "CREATE TABLE mw_status (MW_STATUS_ID INTEGER PRIMARY KEY, MW_RULE_SET_ID INTEGER, ACTUAL_STATUS_ID INTEGER, ACTUAL_STATUS_LEVEL INTEGER, MASTER_STATUS_ID INTEGER, IS_PERSISTENT TEXT, ASK_COMMENT TEXT, START_MW_EVENT_TYPE_ID INTEGER, STOP_MW_EVENT_TYPE_ID INTEGER, IS_BLIND TEXT, START_FORM_TYPE_ID INTEGER, STOP_FORM_TYPE_ID INTEGER, TAP_MW_STATUS_ID INTEGER, TRACKING_FREQUENCY INTEGER, STR_ID INTEGER, MFC_WORK_CODE_ID INTEGER);";

	private static final String CREATE_LOCATION_CATEGORY_TABLE = "CREATE TABLE location_category (LOCATION_CATEGORY_ID INTEGER PRIMARY KEY, SHORT_NAME TEXT, NAME TEXT, MFC_CUSTOMER_ID INTEGER, MF_CUSTOMER_ID INTEGER);";

	/**
	 * This is the only public schema string, so classes outside this helper can read the layout of
	 * the location table from it.
	 */
	public static final String CREATE_LOCATION_TABLE = "CREATE TABLE location (_id INTEGER PRIMARY KEY, LOCATION_ID INTEGER, LOCATION_CATEGORY_ID INTEGER, ID_STRING TEXT, SHORT_NAME TEXT, NAME TEXT, STREET_NAME TEXT, STREET_NR TEXT, POSTCODE TEXT, CITY TEXT, COUNTRY TEXT, WGS84_LATITUDE TEXT, WGS84_LONGITUDE TEXT, ERP_ID TEXT, BUSINESS_TIER_ID INTEGER, STATUS_ID INTEGER);";

	/**
	 * MW_DAY and the MW_TIME_SHEET tables are named in upper case, but SQLite compares table names
	 * without regard to case. The lower-case spellings used in onUpgrade and elsewhere therefore
	 * reach the same tables.
	 */
	private static final String CREATE_MD_TABLE = "CREATE TABLE MW_DAY (_id INTEGER PRIMARY KEY, MW_DAY_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, MFC_VEHICLE_ID INTEGER, VEHICLE_REF TEXT, MOBILITY_ZONE_ID INTEGER, TRF_ZONE TEXT, MOBILITY_COMPENSATION TEXT, MEAL_ALLOWANCE TEXT, PAUSE_TAKEN TEXT, VEHICLE_KM TEXT, PRIVATE_KM TEXT, FLEX_PLUS TEXT, FLEX_MINUS TEXT, DATE_DAY TEXT, FORTH_JOURNEY_HR TEXT, BACK_JOURNEY_HR TEXT);";

	private static final String CREATE_MTS_TABLE = "CREATE TABLE MW_TIME_SHEET (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_ID INTEGER, SUBMITTED_BY_MW_ID INTEGER, DATE_DAY TEXT);";

	/**
	 * START_TIME and STOP_TIME are TEXT columns, but getMwTimeSheetLines turns them back into
	 * numbers with Long.valueOf, so each row has to hold decimal digits there and not a formatted
	 * date. CREATION_DATE is an INTEGER column and is read with getLong.
	 */
	private static final String CREATE_MTSL_TABLE = "CREATE TABLE MW_TIME_SHEET_LINE (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_LINE_ID INTEGER, MW_TIME_SHEET_ID INTEGER, MW_DAY_ID INTEGER, DATE_DAY TEXT, MW_STATUS_ID INTEGER, MFC_FINANCIAL_CODE_NAME TEXT, FC_ASSIGNMENT_ID INTEGER, ADDRESS TEXT, MFC_SERVICE_ID TEXT, MFC_MOBILE_WORKER_ID INTEGER, KM TEXT, MW_COMMENT TEXT, START_TIME TEXT, STOP_TIME TEXT, START_MW_EVENT_ID INTEGER, STOP_MW_EVENT_ID INTEGER, HRI TEXT, HRP TEXT,HRD TEXT, WORK_ORDER_ID INTEGER, IS_LOCKED TEXT, VALIDATION_STATUS_ID INTEGER, CREATION_DATE INTEGER);";

	private static final String CREATE_MTSD_TABLE = "CREATE TABLE MW_TIME_SHEET_DAY (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_DAY_ID INTEGER, MW_TIME_SHEET_ID INTEGER, MW_DAY_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, VALIDATION_STATUS_ID INTEGER, MFC_VEHICLE_ID INTEGER, VEHICLE_REF TEXT, MOBILITY_ZONE_ID INTEGER, TRF_ZONE TEXT, MOBILITY_COMPENSATION TEXT, MEAL_ALLOWANCE TEXT, PAUSE_TAKEN TEXT, VEHICLE_KM TEXT, PRIVATE_KM TEXT, FLEX_PLUS TEXT, FLEX_MINUS TEXT, DATE_DAY TEXT, FORTH_JOURNEY_HR TEXT, BACK_JOURNEY_HR TEXT);";

	private static final String CREATE_P_TABLE = "CREATE TABLE parameter (_id INTEGER PRIMARY KEY, NAME TEXT, VALUE TEXT);";

	/**
	 * GPS_DATE and CREATION_DATE are declared TEXT but are read back with getLong in getMwEvents,
	 * so they are expected to hold numeric values rather than formatter text.
	 */
	private static final String CREATE_EVT_TABLE = "CREATE TABLE mw_event (_id INTEGER PRIMARY KEY, MW_EVENT_TYPE_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, WO_MOBILE_WORKER_ID INTEGER, GPS_STATUS TEXT,LOCATION_PROVIDER TEXT,GPS_SATELLITE INTEGER, GPS_DATE TEXT,CREATION_DATE TEXT,GPS_SPEED TEXT, GPS_ALTITUDE INTEGER,GPS_HEADING TEXT, WGS84_LATITUDE TEXT,WGS84_LONGITUDE TEXT, WORK_ORDER_ID INTEGER, ID_STRING TEXT, FORM_ID INTEGER, MFC_FINANCIAL_CODE_ID INTEGER, MFC_FINANCIAL_CODE_NAME TEXT, LOCATION_ID INTEGER, LAST_MW_STATUS_ID INTEGER, PREVIOUS_MW_STATUS_ID INTEGER, MW_STATUS_COMMENT TEXT, MFC_SERVICE_ID_LIST TEXT, FC_ASSIGNMENT_ID INTEGER);";

	private static final String CREATE_F_TABLE = "CREATE TABLE form (_id INTEGER PRIMARY KEY, FORM_ID INTEGER, WORK_ORDER_ID INTEGER, FORM_TYPE_ID INTEGER, SUBMIT_DATE TEXT,CREATION_DATE TEXT, DATE_SENT TEXT, MW_EVENT_ID INTEGER);";

	/**
	 * ATTACH_DOC_ID stays null or 0 until updateAttachedDoc fills it in; getAttachedDocsToSend
	 * selects exactly those rows. A document with FORM_ID 0 belongs to its work order directly and
	 * not to one of the order's forms.
	 */
	private static final String CREATE_AD_TABLE = "CREATE TABLE attached_doc (_id INTEGER PRIMARY KEY, ATTACH_DOC_ID INTEGER, NAME TEXT, DESCRIPTION TEXT, FILE_PATH TEXT, FORM_ID INTEGER, WORK_ORDER_ID INTEGER, EQUIPMENT_ID INTEGER, MFC_CUSTOMER_ID INTEGER, LOCATION_ID INTEGER, ORDER_NUM TEXT, MFC_MSG_ID INTEGER, CONTENT_TYPE TEXT);";

	private static final String CREATE_FD_TABLE = "CREATE TABLE form_data (_id INTEGER PRIMARY KEY, FORM_DATA_ID INTEGER, FORM_TYPE_FIELD_ID INTEGER, FORM_TYPE_FIELD_VALUE_ID INTEGER, FORM_ID INTEGER,FIELD_NAME TEXT, FIELD_DATA TEXT, ORDER_NUM TEXT);";

	private static final String CREATE_FIT_TABLE = "CREATE TABLE field_type (FIELD_TYPE_ID INTEGER PRIMARY KEY, NAME TEXT, ALIGNMENT TEXT, DATA_TYPE TEXT, FORMAT_MASK TEXT, LENGTH TEXT, DESCRIPTION TEXT);";

	private static final String CREATE_FT_TABLE = "CREATE TABLE form_type (FORM_TYPE_ID INTEGER PRIMARY KEY, MFC_SERVICE_ID INTEGER, MF_CUSTOMER_ID INTEGER, NAME TEXT, DESCRIPTION TEXT, TITLE_STR_ID INTEGER, PAPER_REPORT_NAME TEXT, PAPER_REPORT_FORMAT TEXT, ORDER_NUM INTEGER, SUBMIT_STOPS_WO TEXT);";

	private static final String CREATE_FTF_TABLE = "CREATE TABLE form_type_field (FORM_TYPE_FIELD_ID INTEGER PRIMARY KEY, FORM_TYPE_ID INTEGER, PARENT_ID INTEGER, FIELD_TYPE_ID INTEGER, NAME TEXT, ORDER_NUM INTEGER, ALIGNMENT TEXT, DATA_TYPE TEXT, FORMAT_MASK TEXT, LENGTH TEXT, LABEL_NAME TEXT, LABEL_STR_ID INTEGER, DEFAULT_VALUE TEXT, MANDATORY TEXT, READ_ONLY TEXT, HIDDEN TEXT);";

	private static final String CREATE_FTFV_TABLE = "CREATE TABLE form_type_field_value (FORM_TYPE_FIELD_VALUE_ID INTEGER PRIMARY KEY, FORM_TYPE_FIELD_ID INTEGER, PARENT_ID INTEGER, FIELD_VALUE TEXT, FIELD_VALUE_STR_ID INTEGER, ORDER_NUM TEXT);";

	private static final String CREATE_STR_TABLE = "CREATE TABLE str (ID INTEGER PRIMARY KEY, STR_ID INTEGER, STR TEXT, MF_LANGUAGE_ID INTEGER, OBJECT_NAME TEXT);";

	private static final String CREATE_S_TABLE = "CREATE TABLE status (STATUS_ID INTEGER PRIMARY KEY, NAME TEXT, SHORT_NAME TEXT, DESCRIPTION TEXT, ORDER_NUM TEXT, GRAPHICAL_SYMBOL TEXT, STR_ID INTEGER);";

	private static final String CREATE_AF_TABLE = "CREATE TABLE app_features (_id INTEGER PRIMARY KEY, APP_FEATURES_ID INTEGER, TAG_NAME TEXT, TAG_VALUE TEXT, MF_MOBILE_APP_ID INTEGER);";

	private static final String CREATE_MMA_TABLE = "CREATE TABLE mf_mobile_app (_id INTEGER PRIMARY KEY, MF_MOBILE_APP_ID INTEGER, NAME TEXT, STATUS TEXT, LM_DATE TEXT, APP_VERSION TEXT);";

	private static final String CREATE_TAG_TABLE = "CREATE TABLE tag (ID INTEGER PRIMARY KEY, TAG_ID INTEGER, STR TEXT, MF_CUSTOMER_ID INTEGER, TAG_TYPE_ID INTEGER, MOBILE_TERMINAL_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, LOCATION_ID INTEGER, EQUIPMENT_ID INTEGER, MFC_VEHICLE_ID INTEGER, MFC_FINANCIAL_CODE_ID INTEGER);";

	private static final String CREATE_PASS_TABLE = "CREATE TABLE passenger (_id INTEGER PRIMARY KEY, PASSENGER_PERSON_ID INTEGER, PASSENGER_KEY TEXT, PASSENGER_LOGIN_NAME TEXT, FIRST_NAME TEXT, LAST_NAME TEXT, STATUS_ID INTEGER, WORK_CODE TEXT, FC_ASSIGNMENT_ID INTEGER);";

	/**
	 * Column-name constants, prefixed by table (AD_ for attached_doc, EVT_ for mw_event, FA_ for
	 * fc_assignment, and so on). The query and write methods below spell column names as string
	 * literals, so renaming a column means changing the literal text in each statement as well as
	 * the constant here.
	 */
	private static final String AD_ATTACH_DOC_ID = "ATTACH_DOC_ID";
	private static final String AD_CONTENT_TYPE = "CONTENT_TYPE";
	private static final String AD_DESCRIPTION = "DESCRIPTION";
	private static final String AD_EQUIPMENT_ID = "EQUIPMENT_ID";
	private static final String AD_FILE_PATH = "FILE_PATH";
	private static final String AD_FORM_ID = "FORM_ID";
	private static final String AD_ID = "_id";
	private static final String AD_LOCATION_ID = "LOCATION_ID";
	private static final String AD_MFC_CUSTOMER_ID = "MFC_CUSTOMER_ID";
	private static final String AD_MFC_MSG_ID = "MFC_MSG_ID";
	private static final String AD_NAME = "NAME";
	private static final String AD_ORDER_NUM = "ORDER_NUM";
	private static final String AD_WORK_ORDER_ID = "WORK_ORDER_ID";
	private static final String AF_APP_FEATURES_ID = "APP_FEATURES_ID";
	private static final String AF_ID = "_id";
	private static final String AF_MF_MOBILE_APP_ID = "MF_MOBILE_APP_ID";
	private static final String AF_TAG_NAME = "TAG_NAME";
	private static final String AF_TAG_VALUE = "TAG_VALUE";
	private static final String APP_FEATURES_TABLE = "app_features";
	private static final String ATTACHED_DOC_TABLE = "attached_doc";
	/**
	 * The business tier id lives in CONTACT_ID, the primary key of business_tier. Queries alias it
	 * as _id, and the work order, location, worker and customer tables refer to it through their
	 * own BUSINESS_TIER_ID columns.
	 */
	private static final String BT_BUSINESS_TIER_ID = "CONTACT_ID";
	private static final String BT_COMPANY_NAME = "COMPANY_NAME";
	private static final String BT_COMPANY_NR = "COMPANY_NR";
	private static final String BT_EMAIL = "EMAIL";
	private static final String BT_FAX = "FAX";
	private static final String BT_FIRST_NAME = "FIRST_NAME";
	private static final String BT_LAST_NAME = "LAST_NAME";
	private static final String BT_MOBILE = "MOBILE";
	private static final String BT_PHONE = "PHONE";
	private static final String BUSINESS_TIER_TABLE = "business_tier";
	private static final String EVT_CREATION_DATE = "CREATION_DATE";
	private static final String EVT_FC_ASSIGNMENT_ID = "FC_ASSIGNMENT_ID";
	private static final String EVT_FORM_ID = "FORM_ID";
	private static final String EVT_GPS_ALTITUDE = "GPS_ALTITUDE";
	private static final String EVT_GPS_DATE = "GPS_DATE";
	private static final String EVT_GPS_HEADING = "GPS_HEADING";
	private static final String EVT_GPS_SATELLITE = "GPS_SATELLITE";
	private static final String EVT_GPS_SPEED = "GPS_SPEED";
	private static final String EVT_GPS_STATUS = "GPS_STATUS";
	private static final String EVT_ID_STRING = "ID_STRING";
	private static final String EVT_LAST_MW_STATUS_ID = "LAST_MW_STATUS_ID";
	private static final String EVT_LOCATION_ID = "LOCATION_ID";
	private static final String EVT_LOCATION_PROVIDER = "LOCATION_PROVIDER";
	private static final String EVT_MFC_FINANCIAL_CODE_ID = "MFC_FINANCIAL_CODE_ID";
	private static final String EVT_MFC_FINANCIAL_CODE_NAME = "MFC_FINANCIAL_CODE_NAME";
	private static final String EVT_MFC_MOBILE_WORKER_ID = "MFC_MOBILE_WORKER_ID";
	private static final String EVT_MFC_SERVICE_ID_LIST = "MFC_SERVICE_ID_LIST";
	/**
	 * An event has no separate Mframe id column. Its id is the local _id, which insertMwEvent
	 * writes back into the event and which updateMwEvent and deleteMwEvent use as the key.
	 */
	private static final String EVT_MW_EVENT_ID = "_id";
	private static final String EVT_MW_EVENT_TYPE_ID = "MW_EVENT_TYPE_ID";
	private static final String EVT_MW_STATUS_COMMENT = "MW_STATUS_COMMENT";
	private static final String EVT_PREVIOUS_MW_STATUS_ID = "PREVIOUS_MW_STATUS_ID";
	private static final String EVT_WGS84_LATITUDE = "WGS84_LATITUDE";
	private static final String EVT_WGS84_LONGITUDE = "WGS84_LONGITUDE";
	private static final String EVT_WORK_ORDER_ID = "WORK_ORDER_ID";
	private static final String EVT_WO_MOBILE_WORKER_ID = "WO_MOBILE_WORKER_ID";
	private static final String FA_CONTRACT_ORDER_ITEM_ID = "CONTRACT_ORDER_ITEM_ID";
	private static final String FA_EQUIPMENT_ID = "EQUIPMENT_ID";
	private static final String FA_ERP_ID = "ERP_ID";
	private static final String FA_FC_ASSIGNMENT_ID = "FC_ASSIGNMENT_ID";
	private static final String FA_FC_LEVEL = "FC_LEVEL";
	private static final String FA_FROM_DATE = "FROM_DATE";
	private static final String FA_ID = "_id";
	private static final String FA_IS_PROJECT = "IS_PROJECT";
	private static final String FA_LOCATION_ID = "LOCATION_ID";
	private static final String FA_MFC_FINANCIAL_CODE_ID = "MFC_FINANCIAL_CODE_ID";
	private static final String FA_MFC_SERVICE_ID = "MFC_SERVICE_ID";

	// PARAMETER
	private static final String PARAM_TABLE 					= "parameter";
	private static final String P_PARAM_ID 					= "_id";
	private static final String P_PARAM_NAME 					= "NAME";
	private static final String P_PARAM_VALUE 		    		= "VALUE";
	
	private static final String TAG_MFC_FINANCIAL_CODE_ID = "MFC_FINANCIAL_CODE_ID";
	
	// FORM
	private static final String FORM_TABLE 						= "form";
	private static final String F_ID 							= "_id";
	private static final String F_MW_EVENT_ID 					= "MW_EVENT_ID";
	private static final String F_FORM_ID 						= "FORM_ID";
	private static final String F_FORM_TYPE_ID 					= "FORM_TYPE_ID";
	private static final String F_CREATION_DATE 				= "CREATION_DATE";
	private static final String F_WORK_ORDER_ID 				= "WORK_ORDER_ID";
	private static final String F_DATE_SENT 					= "DATE_SENT";
	private static final String F_SUBMIT_DATE 					= "SUBMIT_DATE";
	
	// FORM_DATA
	private static final String FORM_DATA_TABLE 					= "form_data";
	private static final String FD_ID 								= "_id";
	private static final String FD_FORM_DATA_ID 					= "FORM_DATA_ID";
	private static final String FD_FORM_ID 							= "FORM_ID";
	private static final String FD_FORM_TYPE_FIELD_ID 				= "FORM_TYPE_FIELD_ID";
	private static final String FD_FORM_TYPE_FIELD_VALUE_ID 		= "FORM_TYPE_FIELD_VALUE_ID";
	private static final String FD_FIELD_DATA 						= "FIELD_DATA";
	private static final String FD_ORDER_NUM 						= "ORDER_NUM";
	private static final String FD_FIELD_NAME 						= "FIELD_NAME";
	
	// FORM_TYPE_FIELD
	private static final String FORM_TYPE_FIELD_TABLE 				= "form_type_field";
	private static final String FTF_FORM_TYPE_FIELD_ID 				= "FORM_TYPE_FIELD_ID";
	private static final String FTF_FORM_TYPE_ID 					= "FORM_TYPE_ID";
	private static final String FTF_ORDER_NUM 						= "ORDER_NUM";
	private static final String FTF_PARENT_ID 						= "PARENT_ID";
	private static final String FTF_NAME 							= "NAME";
	private static final String FTF_LABEL_NAME 						= "LABEL_NAME";
	private static final String FTF_LABEL_STR_ID 					= "LABEL_STR_ID";
	private static final String FTF_FIELD_TYPE_ID 					= "FIELD_TYPE_ID";
	private static final String FTF_DATA_TYPE 						= "DATA_TYPE";
	private static final String FTF_LENGTH 							= "LENGTH";
	private static final String FTF_FORMAT_MASK 					= "FORMAT_MASK";
	private static final String FTF_HIDDEN 							= "HIDDEN";
	private static final String FTF_READ_ONLY 						= "READ_ONLY";
	private static final String FTF_MANDATORY 						= "MANDATORY";
	private static final String FTF_ALIGNMENT 						= "ALIGNMENT";
	private static final String FTF_DEFAULT_VALUE 					= "DEFAULT_VALUE";
	
	
	// FORM_TYPE_FIELD_VALUE
	private static final String FORM_TYPE_FIELD_VALUE_TABLE 		= "form_type_field_value";
	private static final String FTFV_FORM_TYPE_FIELD_VALUE_ID 		= "FORM_TYPE_FIELD_VALUE_ID";
	private static final String FTFV_FORM_TYPE_FIELD_ID 			= "FORM_TYPE_FIELD_ID";
	private static final String FTFV_ORDER_NUM 						= "ORDER_NUM";
	private static final String FTFV_PARENT_ID 						= "PARENT_ID";
	private static final String FTFV_FIELD_VALUE 					= "FIELD_VALUE";
	private static final String FTFV_FIELD_VALUE_STR_ID 			= "FIELD_VALUE_STR_ID";
	
	// FORM_TYPE
	private static final String FORM_TYPE_TABLE 					= "form_type";
	private static final String FT_FORM_TYPE_ID 					= "FORM_TYPE_ID";
	private static final String FT_MFC_SERVICE_ID 					= "MFC_SERVICE_ID";
	private static final String FT_NAME 							= "NAME";
	private static final String FT_TITLE_STR_ID 					= "TITLE_STR_ID";
	private static final String FT_DESCRIPTION 						= "DESCRIPTION";
	private static final String FT_ORDER_NUM 						= "ORDER_NUM";
	private static final String FT_PAPER_REPORT_NAME 				= "PAPER_REPORT_NAME";
	private static final String FT_PAPER_REPORT_FORMAT 				= "PAPER_REPORT_FORMAT";
	private static final String FT_SUBMIT_STOPS_WO 					= "SUBMIT_STOPS_WO";
	private static final String FT_MF_CUSTOMER_ID 					= "MF_CUSTOMER_ID";
	
	// FIELD_TYPE
	private static final String FIELD_TYPE_TABLE 					= "field_type";
	private static final String FIT_FIELD_TYPE_ID 					= "FIELD_TYPE_ID";
	private static final String FIT_NAME 							= "NAME";
	private static final String FIT_DESCRIPTION 					= "DESCRIPTION";
	private static final String FIT_DATA_TYPE 						= "DATA_TYPE";
	private static final String FIT_LENGTH 							= "LENGTH";
	private static final String FIT_FORMAT_MASK 					= "FORMAT_MASK";
	private static final String FIT_ALIGNMENT 						= "ALIGNMENT";
	
	// STR
	private static final String STR_TABLE 					        = "str";
	private static final String STR_STR_ID 					        = "STR_ID";
	private static final String STR_MF_LANGUAGE_ID 					= "MF_LANGUAGE_ID";
	private static final String STR_STR 					        = "STR";
	private static final String STR_OBJECT_NAME 					= "OBJECT_NAME";
	/**
	 * The str table's primary key is ID. STR_ID identifies a text across languages, so the pair
	 * (STR_ID, MF_LANGUAGE_ID) is what getStr and insertStr treat as unique.
	 */
	private static final String STR_ID                              = "ID";
	
	
	// TAG
	private static final String TAG_MOBILE_TERMINAL_ID  			= "MOBILE_TERMINAL_ID";
	private static final String TAG_TABLE 					        = "tag";
	/**
	 * A tag has two ids. ID is the local primary key used by getTag(int) and by updates when the
	 * tag already carries it. TAG_ID is the Mframe id used by getTagByMframeId and deleteTag.
	 */
	private static final String TAG_ID 								= "ID";
	private static final String TAG_TAG_ID 							= "TAG_ID";
	private static final String TAG_TAG_TYPE_ID 					= "TAG_TYPE_ID";
	private static final String TAG_STR 							= "STR";
	private static final String TAG_MF_CUSTOMER_ID 					= "MF_CUSTOMER_ID";
	private static final String TAG_LOCATION_ID 					= "LOCATION_ID";
	private static final String TAG_EQUIPMENT_ID 					= "EQUIPMENT_ID";
	private static final String TAG_MFC_MOBILE_WORKER_ID 			= "MFC_MOBILE_WORKER_ID";
	private static final String TAG_MFC_VEHICLE_ID 					= "MFC_VEHICLE_ID";
	
	// MF_MOBILE_APP
	private static final String MF_MOBILE_APP_TABLE 			    = "mf_mobile_app";
	private static final String MMA_ID 								= "_id";
	private static final String MMA_MF_MOBILE_APP_ID 				= "MF_MOBILE_APP_ID";
	private static final String MMA_NAME 							= "NAME";
	private static final String MMA_LM_DATE 						= "LM_DATE";
	private static final String MMA_STATUS 							= "STATUS";
	private static final String MMA_APP_VERSION 					= "APP_VERSION";
	
	// MFC_CUSTOMER
	private static final String MFC_CUSTOMER_TABLE 					= "mfc_customer";
	private static final String MFCC_MFC_CUSTOMER_ID 				= "MFC_CUSTOMER_ID";
	private static final String MFCC_BUSINESS_TIER_ID 				= "BUSINESS_TIER_ID";
	
	// MFC_MOBILE_WORKER
	private static final String MFC_MOBILE_WORKER_TABLE 		    = "mfc_mobile_worker";
	private static final String MMW_MFC_MOBILE_WORKER_ID 			= "MFC_MOBILE_WORKER_ID";
	private static final String MMW_MF_CUSTOMER_ID 					= "MF_CUSTOMER_ID";
	private static final String MMW_LOGIN_NAME 						= "LOGIN_NAME";
	private static final String MMW_HOME_LOCATION_ID 				= "HOME_LOCATION_ID";
	private static final String MMW_BUSINESS_TIER_ID 				= "BUSINESS_TIER_ID";
	
	// TABLE FC_ASSIGNMENT
	private static final String FC_ASSIGNMENT_TABLE                 = "fc_assignment";
	private static final String FA_PARENT_ERP_ID                    = "PARENT_ERP_ID";
	private static final String FA_STATUS_ID                        = "STATUS_ID";
	private static final String FA_TO_DATE                          = "TO_DATE";
	
	// LOCATION
	private static final String LOCATION_TABLE                 		= "location";
	private static final String LOCATION_COL_ID                 	= "_id";
	private static final String LOCATION_COL_LOCATION_CATEGORY_ID 	= "LOCATION_CATEGORY_ID";
	private static final String LOCATION_COL_NAME                	= "NAME";
	private static final String LOCATION_COL_SHORT_NAME            	= "SHORT_NAME";
	private static final String LOCATION_COL_IDSTRING            	= "ID_STRING";
	private static final String LOCATION_COL_COUNTRY            	= "COUNTRY";
	private static final String LOCATION_COL_STATUS_ID            	= "STATUS_ID";
	private static final String LOCATION_COL_LOCATION_ID            = "LOCATION_ID";
	private static final String LOCATION_COL_BT_ID            		= "BUSINESS_TIER_ID";
	private static final String LOCATION_COL_STREET            		= "STREET_NAME";
	private static final String LOCATION_COL_STREETNR            	= "STREET_NR";
	private static final String LOCATION_COL_POSTCODE            	= "POSTCODE";
	private static final String LOCATION_COL_CITY            		= "CITY";
	private static final String LOCATION_COL_ERP_ID            		= "ERP_ID";
	private static final String LOCATION_COL_WGS84_LATITUDE         = "WGS84_LATITUDE";
	private static final String LOCATION_COL_WGS84_LONGITUDE        = "WGS84_LONGITUDE";
	
	// LOCATION_CATEGORY
	private static final String LOCATION_CATEGORY_TABLE             = "location_category";
	private static final String LC_COL_ID                           = "LOCATION_CATEGORY_ID";
	private static final String LC_COL_MFC_CUSTOMER_ID              = "MFC_CUSTOMER_ID";
	private static final String LC_COL_NAME                         = "NAME";
	private static final String LC_COL_SHORT_NAME                   = "SHORT_NAME";
	private static final String LC_COL_MF_CUSTOMER_ID               = "MF_CUSTOMER_ID";
	
	// MW_DAY
	private static final String MW_DAY_TABLE                        = "MW_DAY";
	private static final String MD_ID                               = "_id";
	private static final String MD_DAY_ID                           = "MW_DAY_ID";
	private static final String MD_DATE_DAY                         = "DATE_DAY";
	private static final String MD_MFC_MOBILE_WORKER_ID             = "MFC_MOBILE_WORKER_ID";
	private static final String MD_VEHICLE_KM                       = "VEHICLE_KM";
	private static final String MD_PRIVATE_KM                       = "PRIVATE_KM";
	private static final String MD_FLEX_PLUS                        = "FLEX_PLUS";
	private static final String MD_FLEX_MINUS                       = "FLEX_MINUS";
	private static final String MD_FORTH_JOURNEY_HR                 = "FORTH_JOURNEY_HR";
	private static final String MD_BACK_JOURNEY_HR                  = "BACK_JOURNEY_HR";
	private static final String MD_PAUSE_TAKEN                      = "PAUSE_TAKEN";
	private static final String MD_MOBILITY_ZONE_ID                 = "MOBILITY_ZONE_ID";
	private static final String MD_MOBILITY_COMPENSATION            = "MOBILITY_COMPENSATION";
	private static final String MD_TRF_ZONE                         = "TRF_ZONE";
	private static final String MD_MFC_VEHICLE_ID                   = "MFC_VEHICLE_ID";
	private static final String MD_VEHICLE_REF                      = "VEHICLE_REF";
	private static final String MD_MEAL_ALLOWANCE                   = "MEAL_ALLOWANCE";
	
	// MW_TIME_SHEET_DAY
	private static final String MW_TS_DAY_TABLE                     = "MW_TIME_SHEET_DAY";
	private static final String MTSD_ID                             = "_id";
	private static final String MTSD_DAY_ID                         = "MW_DAY_ID";
	private static final String MTSD_MW_TIME_SHEET_ID               = "MW_TIME_SHEET_ID";
	private static final String MTSD_MW_TIME_SHEET_DAY_ID           = "MW_TIME_SHEET_DAY_ID";
	private static final String MTSD_DATE_DAY                       = "DATE_DAY";
	private static final String MTSD_MFC_MOBILE_WORKER_ID           = "MFC_MOBILE_WORKER_ID";
	private static final String MTSD_VEHICLE_KM                     = "VEHICLE_KM";
	private static final String MTSD_PRIVATE_KM                     = "PRIVATE_KM";
	private static final String MTSD_FLEX_PLUS                      = "FLEX_PLUS";
	private static final String MTSD_FLEX_MINUS                     = "FLEX_MINUS";
	private static final String MTSD_FORTH_JOURNEY_HR               = "FORTH_JOURNEY_HR";
	private static final String MTSD_BACK_JOURNEY_HR                = "BACK_JOURNEY_HR";
	private static final String MTSD_PAUSE_TAKEN                    = "PAUSE_TAKEN";
	private static final String MTSD_MOBILITY_ZONE_ID               = "MOBILITY_ZONE_ID";
	private static final String MTSD_MOBILITY_COMPENSATION          = "MOBILITY_COMPENSATION";
	private static final String MTSD_TRF_ZONE                       = "TRF_ZONE";
	private static final String MTSD_MFC_VEHICLE_ID                 = "MFC_VEHICLE_ID";
	private static final String MTSD_VEHICLE_REF                    = "VEHICLE_REF";
	private static final String MTSD_MEAL_ALLOWANCE                 = "MEAL_ALLOWANCE";
	private static final String MTSD_VALIDATION_STATUS_ID           = "VALIDATION_STATUS_ID";
	
	// status
	private static final String STATUS_TABLE                       = "status";
	private static final String S_STATUS_ID                        = "STATUS_ID";
	private static final String S_NAME                             = "NAME";
	private static final String S_SHORT_NAME                       = "SHORT_NAME";
	private static final String S_DESCRIPTION                      = "DESCRIPTION";
	private static final String S_GRAPHICAL_SYMBOL                 = "GRAPHICAL_SYMBOL";
	private static final String S_STR_ID                           = "STR_ID";
	private static final String S_ORDER_NUM                        = "ORDER_NUM";
	
	// mw_status
	private static final String MW_STATUS_TABLE                    = "mw_status";
	private static final String MWS_MW_STATUS_ID                   = "MW_STATUS_ID";
	private static final String MWS_STR_ID                         = "STR_ID";
	private static final String MWS_MASTER_STATUS_ID               = "MASTER_STATUS_ID";
	private static final String MWS_MW_RULE_SET_ID                 = "MW_RULE_SET_ID";
	private static final String MWS_START_MW_EVENT_TYPE_ID         = "START_MW_EVENT_TYPE_ID";
	private static final String MWS_START_FORM_TYPE_ID             = "START_FORM_TYPE_ID";
	private static final String MWS_STOP_MW_EVENT_TYPE_ID          = "STOP_MW_EVENT_TYPE_ID";
	private static final String MWS_STOP_FORM_TYPE_ID              = "STOP_FORM_TYPE_ID";
	private static final String MWS_ACTUAL_STATUS_LEVEL            = "ACTUAL_STATUS_LEVEL";
	private static final String MWS_ACTUAL_STATUS_ID               = "ACTUAL_STATUS_ID";
	private static final String MWS_MFC_WORK_CODE_ID               = "MFC_WORK_CODE_ID";
	private static final String MWS_ASK_COMMENT                    = "ASK_COMMENT";
	private static final String MWS_TRACKING_FREQUENCY             = "TRACKING_FREQUENCY";
	private static final String MWS_IS_PERSISTENT                  = "IS_PERSISTENT";
	private static final String MWS_IS_BLIND                       = "IS_BLIND";
	private static final String MWS_TAP_MW_STATUS_ID               = "TAP_MW_STATUS_ID";
	
	// mobile_worker_service
	private static final String MOBILE_WORKER_SERVICE_TABLE        = "mobile_worker_service";
	private static final String MWSV_MOBILE_WORKER_SERVICE_ID      = "MOBILE_WORKER_SERVICE_ID";
	private static final String MWSV_MFC_MOBILE_WORKER_ID          = "MFC_MOBILE_WORKER_ID";
	private static final String MWSV_MFC_SERVICE_ID                = "MFC_SERVICE_ID";
	private static final String MWSV_STATUS_ID                     = "STATUS_ID";
	
	// MFC_SERVICE
	private static final String MFC_SERVICE_TABLE                  = "mfc_service";
	private static final String MS_MFC_SERVICE_ID                  = "MFC_SERVICE_ID";
	private static final String MS_NAME                            = "NAME";
	private static final String MS_SHORT_NAME                      = "SHORT_NAME";
	private static final String MS_DESCRIPTION                     = "DESCRIPTION";
	private static final String MS_MFC_GROUP_TYPE_ID               = "MFC_GROUP_TYPE_ID";
	private static final String MS_LOCATION_CATEGORY_ID            = "LOCATION_CATEGORY_ID";
	private static final String MS_PARENT_MFC_SERVICE_ID           = "PARENT_MFC_SERVICE_ID";
	private static final String MS_IS_ONE_SHOT                     = "IS_ONE_SHOT";
	private static final String MS_ORDER_NUM                       = "ORDER_NUM";
	private static final String MS_ASK_CUSTOMER_INFO               = "ASK_CUSTOMER_INFO";
	private static final String MS_ASK_SIGNATURE                   = "ASK_SIGNATURE";
	private static final String MS_QUICK_CHECKOUT                  = "QUICK_CHECKOUT";
	private static final String MS_GRAPHICAL_SYMBOL                = "GRAPHICAL_SYMBOL";
	private static final String MS_STR_ID                          = "STR_ID";
	
	// MFC_FINANCIAL_CODE
	private static final String MFC_FINANCIAL_CODE_TABLE           = "mfc_financial_code";
	private static final String MFCFC_ID                             = "_id";
	private static final String MFCFC_NAME                         = "NAME";
	private static final String MFCFC_MFC_FINANCIAL_CODE_ID        = "MFC_FINANCIAL_CODE_ID";
	private static final String MFCFC_DESCRIPTION                  = "DESCRIPTION";
	private static final String MFCFC_MF_CUSTOMER_ID               = "MF_CUSTOMER_ID";
	private static final String MFCFC_REF_NUMBER                   = "REF_NUMBER";
	
	// mfc_vehicle
	private static final String MFC_VEHICLE_TABLE                  = "mfc_vehicle";
	private static final String MV_NUMBERPLATE                     = "NUMBERPLATE";
	private static final String MV_MFC_VEHICLE_CATEGORY_ID         = "MFC_VEHICLE_CATEGORY_ID";
	private static final String MV_MFC_VEHICLE_ID                  = "MFC_VEHICLE_ID";
	private static final String MV_ERP_ID                          = "ERP_ID";
	private static final String MV_COMPANY_NR                      = "COMPANY_NR";
	private static final String MV_LAST_MW_EVENT_ID                = "LAST_MW_EVENT_ID";
	private static final String MV_DESCRIPTION                     = "DESCRIPTION";
	private static final String MV_ID                              = "_id";
	
	// mw_event
	private static final String MW_EVENT_TABLE                     = "mw_event";
	
	// MW_TIME_SHEET
	private static final String MW_TIME_SHEET_TABLE                = "MW_TIME_SHEET";
	private static final String MTS_ID                             = "_id";
	private static final String MTS_TIME_SHEET_ID                  = "MW_TIME_SHEET_ID";
	private static final String MTS_DATE_DAY                       = "DATE_DAY";
	private static final String MTS_SUBMITTED_BY_MW_ID             = "SUBMITTED_BY_MW_ID";
	
	private static final String MW_TIME_SHEET_LINE_TABLE           = "MW_TIME_SHEET_LINE";
	private static final String MTSL_ID                            = "_id";
	private static final String MTSL_TIME_SHEET_LINE_ID            = "MW_TIME_SHEET_LINE_ID";
	private static final String MTSL_TIME_SHEET_ID                 = "MW_TIME_SHEET_ID";
	private static final String MTSL_DATE_DAY                      = "DATE_DAY";
	private static final String MTSL_START_TIME                    = "START_TIME";
	private static final String MTSL_STOP_TIME                     = "STOP_TIME";
	private static final String MTSL_MW_DAY_ID                     = "MW_DAY_ID";
	private static final String MTSL_MW_STATUS_ID                  = "MW_STATUS_ID";
	private static final String MTSL_ADDRESS                       = "ADDRESS";
	private static final String MTSL_HRD                           = "HRD";
	private static final String MTSL_HRI                           = "HRI";
	private static final String MTSL_HRP                           = "HRP"; 
	private static final String MTSL_KM                            = "KM";
	private static final String MTSL_MW_COMMENT                    = "MW_COMMENT";
	private static final String MTSL_MFC_SERVICE_ID                = "MFC_SERVICE_ID";
	private static final String MTSL_MFC_FINANCIAL_CODE_NAME       = "MFC_FINANCIAL_CODE_NAME";
	private static final String MTSL_START_MW_EVENT_ID             = "START_MW_EVENT_ID";
	private static final String MTSL_STOP_MW_EVENT_ID              = "STOP_MW_EVENT_ID";
	private static final String MTSL_MFC_MOBILE_WORKER_ID          = "MFC_MOBILE_WORKER_ID";
	private static final String MTSL_FC_ASSIGNMENT_ID              = "FC_ASSIGNMENT_ID";
	private static final String MTSL_WORK_ORDER_ID                 = "WORK_ORDER_ID";
	private static final String MTSL_IS_LOCKED                     = "IS_LOCKED";
	private static final String MTSL_CREATION_DATE                 = "CREATION_DATE";
	private static final String MTSL_VALIDATION_STATUS_ID          = "VALIDATION_STATUS_ID";
	
	// passenger
	private static final String PASS_ID                            = "_id";
	private static final String PASSENGER_TABLE                    = "passenger";
	private static final String PASS_STATUS_ID                     = "STATUS_ID";
	private static final String PASS_FC_ASSIGNMENT_ID              = "FC_ASSIGNMENT_ID";
	private static final String PASS_WORK_CODE                     = "WORK_CODE";
	private static final String PASS_PASSENGER_PERSON_ID           = "PASSENGER_PERSON_ID";
	private static final String PASS_FIRST_NAME                    = "FIRST_NAME";
	private static final String PASS_LAST_NAME                     = "LAST_NAME";
	private static final String PASS_PASSENGER_KEY                 = "PASSENGER_KEY";
	private static final String PASS_PASSENGER_LOGIN_NAME          = "PASSENGER_LOGIN_NAME";
	
	private static final String WMW_ID                            = "_id";
	private static final String WMW_DESCRIPTION                   = "DESCRIPTION";
	private static final String WMW_MFC_MOBILE_WORKER_ID          = "MFC_MOBILE_WORKER_ID";
	private static final String WMW_ORDER_NUM                     = "ORDER_NUM";
	private static final String WMW_ERP_ID                        = "ERP_ID";
	private static final String WMW_PLAN_START_TIME               = "PLAN_START_TIME";
	private static final String WMW_PLAN_END_TIME                 = "PLAN_END_TIME";
	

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

	/**
	 * File name passed to SQLiteOpenHelper. The framework opens or creates the file on the first
	 * getReadableDatabase or getWritableDatabase call, not when the helper is built.
	 */
	private static final String dbName = "MFrameDB";

	/**
	 * Full timestamp layout used for plan, report, form and assignment dates. The fields are
	 * zero-padded and run from year down to second, so comparing two stored strings as text orders
	 * them by time. The order by PLAN_START_TIME clauses and the < comparison in cleanData depend
	 * on this. The instance is shared by every method of the class.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Day-only layout used for DATE_DAY in MW_DAY and MW_TIME_SHEET_LINE. The day comes first, so
	 * comparing these strings with < or order by does not follow the calendar.
	 * MW_TIME_SHEET.DATE_DAY is written with formatter instead, so a day has a different text in
	 * the two places.
	 */
	private static SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Holds the instance handed out by getInstance; it is null until the first call.
	 */
	private static DatabaseHelper dbInstance = null;

	/**
	 * Builds the helper on the first call with the application context, so the stored helper does
	 * not hold on to an Activity or Service context. Every later call returns the same object and
	 * ignores the context it is given.
	 */
	public static DatabaseHelper getInstance(Context context) { 
		if (dbInstance == null) {
			dbInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return dbInstance;
	}

	/**
	 * Passes the file name, cursor factory and version straight to SQLiteOpenHelper. getInstance
	 * uses the one-argument constructor below, which fixes these to dbName, the default factory
	 * and DATABASE_VERSION.
	 */
	private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Opens dbName at DATABASE_VERSION with the default cursor factory. This is the only
	 * constructor getInstance calls.
	 */
	private DatabaseHelper(Context ctx) {
		super(ctx, dbName, null, DATABASE_VERSION);
	}

	/**
	 * Returns the VALUE stored for a NAME, or an empty string when no row exists or the row's
	 * VALUE is null. In both of those cases it also inserts a row with that NAME and an empty
	 * VALUE, so reading a parameter makes sure a row exists. When the existing row's VALUE is
	 * null, the new row is added beside it with the same NAME; the old row is not updated.
	 */
	public String getParamValue(String name) {
		String value = "";
		SQLiteDatabase db = getReadableDatabase();
		// NAME is bound as a ? argument, so any text can be looked up. If several rows share the
		// name, only the first row the cursor returns is read.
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

	/**
	 * Calls getParamValue first so that a row exists for the name. db.update then sets VALUE on
	 * every row with that NAME and returns how many rows it changed, normally at least 1 after
	 * that step. There is no separate insert path.
	 */
	public int updateParamValue(String name, String value) {
		//Ensure that parameter already exists
		getParamValue(name);
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("VALUE", value);
		int res = db.update("parameter", cv, "NAME=?", new String[]{name});
		return res;
	}

	/**
	 * Returns TAG_VALUE of the first app_features row whose TAG_NAME matches, with the name bound
	 * as a ? argument. Both a missing row and a null value give "", so callers cannot tell the two
	 * apart. Unlike getParamValue, this method never inserts anything.
	 */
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
	
	/**
	 * Builds a raw map from every TAG_NAME to its TAG_VALUE. Rows are read in storage order, and
	 * put replaces any earlier entry, so when two rows share a name the later row's value wins. On
	 * an empty table moveToFirst fails and leaves isAfterLast true, so the loop does not run and
	 * an empty map is returned.
	 */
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
	
	/**
	 * Looks up the mf_mobile_app row whose MF_MOBILE_APP_ID matches and returns null when there is
	 * none. LM_DATE is parsed with formatter; a parse failure is logged and leaves the date null
	 * instead of failing the lookup. The first constructor argument is the local _id column, not
	 * MF_MOBILE_APP_ID.
	 */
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

	/**
	 * Inserts only when getMfMobileApp finds no row for this MF_MOBILE_APP_ID. Otherwise it writes
	 * nothing and returns 0, so values of an app that is already stored are never refreshed here.
	 * After an insert it returns the new row id, or -1 if SQLite rejects the row. LM_DATE is left
	 * null when the model has no date.
	 */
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
	
	/**
	 * Finds one feature row by its APP_FEATURES_ID and returns null when there is none. The model
	 * receives the local _id first, then the app id, tag name and tag value.
	 */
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
	
	/**
	 * Inserts a feature only when no row with the same APP_FEATURES_ID exists; otherwise it
	 * returns 0 and stored values stay as they are. On insert it returns the new row id, or -1 on
	 * failure.
	 */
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
	
	/**
	 * Empties both tables with two separate statements. The insert methods above skip ids that are
	 * already stored, so clearing the tables here is how changed app definitions and features can
	 * be stored again.
	 */
	public void deleteMfMobileAppAndFeatures() {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM mf_mobile_app;"); 
		db.execSQL("DELETE FROM app_features;");
	}
	

	/**
	 * Finds the text for one STR_ID in one language. The two ids are concatenated into the SQL as
	 * numbers. Only the first matching row is read, and the method returns null when the pair is
	 * missing.
	 */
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
	
	/**
	 * Inserts only when getStr finds no row for this (STR_ID, MF_LANGUAGE_ID) pair; otherwise it
	 * returns 0. A changed text for a pair that is already stored is therefore not written;
	 * resetRefDatabase clears the str table so the texts can be loaded again.
	 */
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
	
	/**
	 * Builds a where clause that starts with a space and hands it to the String overload, which
	 * puts it right after the table name.
	 */
	public MfcMobileWorker getMfcMobileWorker(long mfcMobileWorkerId) {
		return getMfcMobileWorker(" where MFC_MOBILE_WORKER_ID = "+mfcMobileWorkerId);
	}
	
	/**
	 * The clause is appended directly after "from mfc_mobile_worker", so it has to start with a
	 * space followed by "where", or be empty. Returns the first matching worker and logs its login
	 * name, or returns null. The worker's BusinessTier object is not attached here, unlike in
	 * getMfcMobileWorkers.
	 */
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
	
	/**
	 * Joins each worker with its business_tier row through BUSINESS_TIER_ID = CONTACT_ID and sorts
	 * by last name, then first name. Workers with no matching tier are left out by the inner join.
	 * The caller's clause is appended after the join condition, so it must be empty or start with
	 * " and". Each worker gets a BusinessTier built from the joined columns.
	 */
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

	
	/**
	 * Insert or update keyed on MFC_MOBILE_WORKER_ID, the primary key of the table. The return
	 * value means different things on the two paths: the new row id when a row was inserted, or
	 * the number of rows updated (1) when the id already existed. The update writes every column,
	 * including the key itself.
	 */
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
	
	/**
	 * Deletes the worker only when getMfcMobileWorker finds it, and logs the worker's id and login
	 * name first. Exceptions are caught and logged, so a failed delete does not reach the caller.
	 * The worker's business_tier row is left in place.
	 */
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
	
	/**
	 * The clause goes between the table name and " order by NAME", so it must be empty or start
	 * with " where", and it must not contain its own order by. Returns every matching code, sorted
	 * by NAME.
	 */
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


  /**
   * Builds a forest of FcAssignment nodes from financial codes, their assignments and the
   * assignments' locations. Rows come sorted by FC_LEVEL first, so rows of lower levels are read
   * before rows of higher levels. A level-0 row becomes a root; every other row is offered to the
   * roots' setChild. The caller's clause follows a fixed where condition, so it must be empty or
   * start with " and", and its ? placeholders are bound from params.
   */
  public ArrayList<FcAssignment> getMfcFinancialCodesTree(String whereClause,
      String[] params)
  {
    ArrayList<FcAssignment> finCodes = new ArrayList<FcAssignment>();
    SQLiteDatabase db = this.getReadableDatabase();

    // Records the start time, so the log lines can report separately how long the query and the
    // loop that builds the tree take.
    long now = new java.util.Date().getTime();

    Log.d("DatabaseHelper", "Get getMfcFinancialCodesTree : " + whereClause);

    // Both joins are LEFT joins, so a code without any assignment still yields a row with null
    // assignment columns. The status filter keeps assignments whose STATUS_ID is null, 0 or 150;
    // the null case also keeps those codes without assignments. The location is matched on
    // location._id, the local key, and the aliases FCA_ID and loc_id keep the two local keys
    // apart.
    Cursor cur = db.rawQuery(
        "SELECT upper(trim(mfc.NAME))as NAME, mfc.REF_NUMBER, loc.name as loc_name, loc.short_name as loc_short_name, loc.STREET_NAME as loc_street, loc.STREET_NR as loc_streetnr, loc.POSTCODE as loc_postcode, loc.CITY as loc_city, loc._id loc_id, fca.ERP_ID, fca.FC_LEVEL, fca.PARENT_ERP_ID, fca.FC_ASSIGNMENT_ID, fca._id as FCA_ID, fca.LOCATION_ID, fca.MFC_FINANCIAL_CODE_ID "
            + "from MFC_FINANCIAL_CODE mfc "
            + "LEFT JOIN FC_ASSIGNMENT fca on mfc._id=fca.mfc_financial_code_id "
            + "LEFT OUTER JOIN LOCATION loc on fca.location_id=loc._id where (fca.STATUS_ID is null or fca.STATUS_ID=0 or fca.STATUS_ID=150) "
            + whereClause + " order by FC_LEVEL,REF_NUMBER,NAME", params);

    cur.moveToFirst();

    long dur = new java.util.Date().getTime() - now;
    Log.d("DatabaseHelper", "rawQuery duration:" + dur);
    now = new java.util.Date().getTime();

    while (cur.isAfterLast() == false)
    {

      // FC_LEVEL is null for a code without an assignment, and getInt reads null as 0. Such rows
      // therefore take the level-0 branch below and become roots.
      int level = cur.getInt(cur.getColumnIndex("FC_LEVEL"));
      FcAssignment fca = new FcAssignment();

      fca.setId(cur.getInt(cur.getColumnIndex("FCA_ID")));

      fca.setFcAssignmentId(cur.getInt(cur
          .getColumnIndex("FC_ASSIGNMENT_ID")));
      fca.setLocationId(cur.getInt(cur.getColumnIndex("LOCATION_ID")));
      fca.setMfcFinancialCodeId(cur.getInt(cur
          .getColumnIndex("MFC_FINANCIAL_CODE_ID")));
      fca.setErpId(cur.getString(cur.getColumnIndex("ERP_ID")));
      fca.setParentErpId(cur.getString(cur.getColumnIndex("PARENT_ERP_ID")));
      fca.setFcLevel(level);

      // A location is attached only when the assignment names one. It is built from the joined
      // columns; fields this query does not select are filled with empty strings and zeros.
      if (fca.getLocationId() > 0)
      {
        Location loc = new Location(cur.getInt(cur
            .getColumnIndex("LOCATION_ID")), cur.getInt(cur
            .getColumnIndex("loc_id")),
            0, cur.getString(cur.getColumnIndex("loc_short_name")),
            cur.getString(cur.getColumnIndex("loc_name")),
            "",
            cur.getString(cur.getColumnIndex("loc_street")),
            cur.getString(cur.getColumnIndex("loc_streetnr")),
            cur.getString(cur.getColumnIndex("loc_postcode")),
            cur.getString(cur.getColumnIndex("loc_city")),
            "", "",
            "", 0, "", 0);
        fca.setLocation(loc);
      }

      // Only display fields are set on this MfcFinancialCode: the reference number, the
      // upper-cased and trimmed name, the location name as description, and the local location
      // key. Its ids keep the model's default values.
      MfcFinancialCode finCode = new MfcFinancialCode();
      finCode.setRefNumber(cur.getString(cur.getColumnIndex("REF_NUMBER")));
      finCode.setName(cur.getString(cur.getColumnIndex("NAME")));
      finCode.setDescription(cur.getString(cur.getColumnIndex("loc_name")));
      finCode.setLocationId(cur.getInt(cur.getColumnIndex("loc_id")));

      // Joins the non-empty parts of the address, each street part followed by a space. Street
      // "S", number "N" and city "C" give "S N C"; without a street name the result is "N C"; with
      // none of the three it stays "". The postcode is not part of the address.
      String address = "";
      String streetName = cur.getString(cur.getColumnIndex("loc_street"));
      String streetNr = cur.getString(cur.getColumnIndex("loc_streetnr"));
      cur.getString(cur.getColumnIndex("loc_postcode"));
      String city = cur.getString(cur.getColumnIndex("loc_city"));

      if (streetName != null && !streetName.equalsIgnoreCase(""))
        address = address + streetName + " ";
      if (streetNr != null && !streetNr.equalsIgnoreCase(""))
        address = address + streetNr + " ";
      if (city != null && !city.equalsIgnoreCase(""))
        address = address + city;

      finCode.setAddress(address);

      fca.setMfcFinancialCode(finCode);

      // Rows of level 0 are always roots. Higher levels need a parent among the nodes collected so
      // far.
      if (level != 0)
      {
        // Search in the structure for the correct parent
        boolean found = false;
        // The loop stops at the first root whose setChild returns true. Rows that no root accepts
        // are added as roots, so no row is dropped from the result.
        for (FcAssignment assign : finCodes)
        {
          if (assign.setChild(fca))
          {
            found = true;
            break;
          }
        }
        if (!found)
        {
          finCodes.add(fca);
        }
      }
      else
      {
        finCodes.add(fca);
      }
      cur.moveToNext();
    }
    cur.close();
    long dur1 = new java.util.Date().getTime() - now;
    Log.d("DatabaseHelper", "loop duration:" + dur1);

    return finCodes;
  }

  /**
   * Returns a flat list of codes with their location. DISTINCT applies to all selected columns, so
   * one upper-cased, trimmed name appears once for each distinct combination of location and
   * assignment ERP id. The clause is appended right after the last join with no space in between,
   * so it must start with " where". Results are sorted by NAME.
   */
  public ArrayList<MfcFinancialCode> getDistinctMfcFinancialCodes(
      String whereClause)
  {
    ArrayList<MfcFinancialCode> finCodes = new ArrayList<MfcFinancialCode>();
    SQLiteDatabase db = this.getReadableDatabase();

    Log.d("DatabaseHelper", "Get MfcFinancialCodes : " + whereClause);

    Cursor cur = db.rawQuery(
        "SELECT DISTINCT upper(trim(mfc.NAME))as NAME, mfc.REF_NUMBER, loc.name as loc_name, "
            + "loc.STREET_NAME as loc_street, loc.STREET_NR as loc_streetnr, loc.POSTCODE as loc_postcode,"
            + " loc.CITY as loc_city, loc._id as loc_id, fca.erp_id as erp_id "
            + "from MFC_FINANCIAL_CODE mfc "
            + "LEFT JOIN FC_ASSIGNMENT fca on mfc._id=fca.mfc_financial_code_id "
            + "LEFT JOIN LOCATION loc on fca.location_id=loc._id" + whereClause
            + " order by NAME", new String[]
        {});

    cur.moveToFirst();
    while (cur.isAfterLast() == false)
    {
      Log.d("DatabaseHelper",
          "Found code :" + cur.getString(cur.getColumnIndex("NAME")) + " - "
              + cur.getString(cur.getColumnIndex("loc_name"))
              + " - loc_id:"
              + cur.getString(cur.getColumnIndex("loc_id"))
              + " - erp_id:"
              + cur.getString(cur.getColumnIndex("erp_id")));

      // Only name, reference, description (the location name), local location key and address are
      // set; the code's ids keep the model's default values.
      MfcFinancialCode finCode = new MfcFinancialCode();

      finCode.setName(cur.getString(cur.getColumnIndex("NAME")));
      finCode.setRefNumber(cur.getString(cur.getColumnIndex("REF_NUMBER")));
      finCode.setDescription(cur.getString(cur.getColumnIndex("loc_name")));
      finCode.setLocationId(cur.getInt(cur.getColumnIndex("loc_id")));

      // Same address rule as in getMfcFinancialCodesTree: street "S", number "N" and city "C" give
      // "S N C", empty parts are skipped, and the postcode is not used.
      String address = "";
      String streetName = cur.getString(cur.getColumnIndex("loc_street"));
      String streetNr = cur.getString(cur.getColumnIndex("loc_streetnr"));
      cur.getString(cur.getColumnIndex("loc_postcode"));
      String city = cur.getString(cur.getColumnIndex("loc_city"));

      if (streetName != null && !streetName.equalsIgnoreCase(""))
        address = address + streetName + " ";
      if (streetNr != null && !streetNr.equalsIgnoreCase(""))
        address = address + streetNr + " ";
      if (city != null && !city.equalsIgnoreCase(""))
        address = address + city;

      finCode.setAddress(address);

      finCodes.add(finCode);
      cur.moveToNext();
    }
    cur.close();
    return finCodes;
  }

  /*
   * Return one mfcFinancialCode by Id
   */
  public MfcFinancialCode getMfcFinancialCode(int id)
  {
    // Looks up by the local primary key _id, so at most one row can match; null is returned when
    // none does.
    MfcFinancialCode finCode = null;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cur = db
        .rawQuery(
            "SELECT _id as _id, MFC_FINANCIAL_CODE_ID, MF_CUSTOMER_ID, REF_NUMBER, NAME, DESCRIPTION "
                + "from mfc_financial_code where _id = " + id, new String[]
            {});
    if (cur != null && cur.moveToFirst())
    {
      finCode = new MfcFinancialCode(
          cur.getInt(cur.getColumnIndex("_id")),
          cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
          cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")),
          cur.getString(cur.getColumnIndex("REF_NUMBER")),
          cur.getString(cur.getColumnIndex("NAME")),
          cur.getString(cur.getColumnIndex("DESCRIPTION")));
    }
    cur.close();
    return finCode;
  }

  /*
   * Return one mfcFinancialCode by Mframe Id
   */
  public MfcFinancialCode getMfcFinancialCodeByMframeId(int mfcFinancialCodeId)
  {
    // MFC_FINANCIAL_CODE_ID is not a key column, so several rows may carry the same value; only
    // the first row the cursor returns is read. Returns null when none matches.
    MfcFinancialCode finCode = null;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cur = db
        .rawQuery(
            "SELECT _id as _id, MFC_FINANCIAL_CODE_ID, MF_CUSTOMER_ID, REF_NUMBER, NAME, DESCRIPTION "
                + "from mfc_financial_code where MFC_FINANCIAL_CODE_ID = "
                + mfcFinancialCodeId, new String[]
            {});
    if (cur != null && cur.moveToFirst())
    {
      finCode = new MfcFinancialCode(
          cur.getInt(cur.getColumnIndex("_id")),
          cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
          cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")),
          cur.getString(cur.getColumnIndex("REF_NUMBER")),
          cur.getString(cur.getColumnIndex("NAME")),
          cur.getString(cur.getColumnIndex("DESCRIPTION")));
    }
    cur.close();
    return finCode;
  }

  /**
   * Picks the target row in this order: the local _id when it is positive; otherwise the row with
   * the same MFC_FINANCIAL_CODE_ID when that id is positive and already stored; otherwise a new
   * row. After an insert the row id is written back into finCode, so the next call with the same
   * object updates that row. Returns the row id for an insert and the count of updated rows for an
   * update.
   */
  public long insertOrUpdateMfcFinancialCode(MfcFinancialCode finCode)
  {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues cv = new ContentValues();
    cv.put("MFC_FINANCIAL_CODE_ID", finCode.getMfcFinancialCodeId());
    cv.put("MF_CUSTOMER_ID", finCode.getMfCustomerId());
    cv.put("REF_NUMBER", finCode.getRefNumber());
    cv.put("NAME", finCode.getName());
    cv.put("DESCRIPTION", finCode.getDescription());

    Log.d("DatabaseHelper", "Insert MfcFinancialCode " + cv);

    long res = 0;
    if (finCode.getId() > 0) // id is present
    {
      Log.d("DatabaseHelper", "update where _id=" + finCode.getId());
      res = db.update("mfc_financial_code", cv, "_id=?",
          new String[]
          { String.valueOf(finCode.getId()) });
    }
    else if (finCode.getMfcFinancialCodeId() > 0
        && getMfcFinancialCodeByMframeId(finCode.getMfcFinancialCodeId()) != null)
    {
      Log.d("DatabaseHelper", "update where mfc_financial_code_id="
          + finCode.getMfcFinancialCodeId());
      res = db.update("mfc_financial_code", cv, "MFC_FINANCIAL_CODE_ID=?",
          new String[]
          { String.valueOf(finCode.getMfcFinancialCodeId()) });
    }
    else
    {
      Log.d("DatabaseHelper", "create");
      res = db.insert("mfc_financial_code", "_id", cv);
      // A failed insert returns -1, which is then stored as the id. Because -1 is not greater than
      // 0, a later call with this object skips the _id branch and goes on to the other two.
      finCode.setId(Long.valueOf(res).intValue()); // get the id of the row.
    }
    Log.d("DatabaseHelper", "res=" + res);
    return res;
  }

  /*
   * Return one FcAssignment by id
   */
  public FcAssignment getFcAssignment(int id)
  {
    // Dates are parsed with formatter inside one try block. If FROM_DATE fails to parse, TO_DATE
    // is not parsed either. Both then stay null, and the assignment is still returned with its
    // other fields.
    FcAssignment assignment = null;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cur = db
        .rawQuery(
            "SELECT _id as _id, "
                + "FC_ASSIGNMENT_ID, MFC_FINANCIAL_CODE_ID, IS_PROJECT, FROM_DATE, TO_DATE, LOCATION_ID,"
                + " EQUIPMENT_ID, CONTRACT_ORDER_ITEM_ID, MFC_SERVICE_ID, ERP_ID, FC_LEVEL, "
                + "PARENT_ERP_ID, STATUS_ID from fc_assignment where _id = "
                + id, new String[]
            {});
    if (cur != null && cur.moveToFirst())
    {
      Date from = null;
      Date to = null;
      try
      {
        if (cur.getString(cur.getColumnIndex("FROM_DATE")) != null)
          from = formatter.parse(cur.getString(cur.getColumnIndex("FROM_DATE")));
        if (cur.getString(cur.getColumnIndex("TO_DATE")) != null)
          to = formatter.parse(cur.getString(cur.getColumnIndex("TO_DATE")));
      }
      catch (Exception e)
      {

        Log.e("DatabaseHelper", "Error:" + e.getMessage());
      }
      // Integer columns that are null are read as 0 by getInt. An assignment without location,
      // equipment or service therefore reports 0 for those ids.
      assignment = new FcAssignment(cur.getInt(cur.getColumnIndex("_id")),
          cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID")),
          cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
          cur.getString(cur.getColumnIndex("IS_PROJECT")), from, to,
          cur.getInt(cur.getColumnIndex("LOCATION_ID")),
          cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
          cur.getInt(cur.getColumnIndex("CONTRACT_ORDER_ITEM_ID")),
          cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
          cur.getString(cur.getColumnIndex("ERP_ID")),
          cur.getInt(cur.getColumnIndex("FC_LEVEL")),
          cur.getString(cur.getColumnIndex("PARENT_ERP_ID")),
          cur.getInt(cur.getColumnIndex("STATUS_ID")));

    }
    cur.close();
    return assignment;
  }

  /*
   * Return one FcAssignment by Mframe id
   */
  public FcAssignment getFcAssignmentByMframeId(int fcAssignmentId)
  {
    // Same reading as getFcAssignment, but keyed on the Mframe FC_ASSIGNMENT_ID. That column has
    // no unique constraint, so only the first match is returned; null is returned when there is
    // none.
    FcAssignment assignment = null;
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cur = db
        .rawQuery(
            "SELECT _id as _id, "
                + "FC_ASSIGNMENT_ID, MFC_FINANCIAL_CODE_ID, IS_PROJECT, FROM_DATE, TO_DATE, LOCATION_ID,"
                + " EQUIPMENT_ID, CONTRACT_ORDER_ITEM_ID, MFC_SERVICE_ID, ERP_ID, FC_LEVEL, "
                + "PARENT_ERP_ID, STATUS_ID from fc_assignment where FC_ASSIGNMENT_ID = "
                + fcAssignmentId, new String[]
            {});
    if (cur != null && cur.moveToFirst())
    {
      Date from = null;
      Date to = null;
      try
      {
        if (cur.getString(cur.getColumnIndex("FROM_DATE")) != null)
          from = formatter.parse(cur.getString(cur.getColumnIndex("FROM_DATE")));
        if (cur.getString(cur.getColumnIndex("TO_DATE")) != null)
          to = formatter.parse(cur.getString(cur.getColumnIndex("TO_DATE")));
      }
      catch (Exception e)
      {

        Log.e("DatabaseHelper", "Error:" + e.getMessage());
      }
      assignment = new FcAssignment(cur.getInt(cur.getColumnIndex("_id")),
          cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID")),
          cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
          cur.getString(cur.getColumnIndex("IS_PROJECT")), from, to,
          cur.getInt(cur.getColumnIndex("LOCATION_ID")),
          cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
          cur.getInt(cur.getColumnIndex("CONTRACT_ORDER_ITEM_ID")),
          cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
          cur.getString(cur.getColumnIndex("ERP_ID")),
          cur.getInt(cur.getColumnIndex("FC_LEVEL")),
          cur.getString(cur.getColumnIndex("PARENT_ERP_ID")),
          cur.getInt(cur.getColumnIndex("STATUS_ID")));

    }
    cur.close();
    return assignment;
  }

  /*
   * Get all FcAssignments matching the where clause
   */

  public ArrayList<FcAssignment> getFcAssignments(String whereClause)
  {
    // The clause is appended directly after "from fc_assignment", so it must be empty or start
    // with a space. Rows come in storage order. Each row's dates are parsed on their own, so one
    // bad row does not stop the others from loading.
    ArrayList<FcAssignment> assignments = new ArrayList<FcAssignment>();
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cur = db
        .rawQuery(
            "SELECT _id as _id, "
                + "FC_ASSIGNMENT_ID, MFC_FINANCIAL_CODE_ID, IS_PROJECT, FROM_DATE, TO_DATE, LOCATION_ID,"
                + " EQUIPMENT_ID, CONTRACT_ORDER_ITEM_ID, MFC_SERVICE_ID, ERP_ID, FC_LEVEL, "
                + "PARENT_ERP_ID, STATUS_ID from fc_assignment" + whereClause,
            new String[]
            {});

    cur.moveToFirst();
    while (cur.isAfterLast() == false)
    {
      Date from = null;
      Date to = null;
      try
      {
        if (cur.getString(cur.getColumnIndex("FROM_DATE")) != null)
          from = formatter.parse(cur.getString(cur.getColumnIndex("FROM_DATE")));
        if (cur.getString(cur.getColumnIndex("TO_DATE")) != null)
          to = formatter.parse(cur.getString(cur.getColumnIndex("TO_DATE")));
      }
      catch (Exception e)
      {

        Log.e("DatabaseHelper", "Error:" + e.getMessage());
      }
      FcAssignment assignment = new FcAssignment(
          cur.getInt(cur.getColumnIndex("_id")),
          cur.getInt(cur.getColumnIndex("FC_ASSIGNMENT_ID")),
          cur.getInt(cur.getColumnIndex("MFC_FINANCIAL_CODE_ID")),
          cur.getString(cur.getColumnIndex("IS_PROJECT")), from, to,
          cur.getInt(cur.getColumnIndex("LOCATION_ID")),
          cur.getInt(cur.getColumnIndex("EQUIPMENT_ID")),
          cur.getInt(cur.getColumnIndex("CONTRACT_ORDER_ITEM_ID")),
          cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID")),
          cur.getString(cur.getColumnIndex("ERP_ID")),
          cur.getInt(cur.getColumnIndex("FC_LEVEL")),
          cur.getString(cur.getColumnIndex("PARENT_ERP_ID")),
          cur.getInt(cur.getColumnIndex("STATUS_ID")));
      assignments.add(assignment);
      cur.moveToNext();
    }
    cur.close();
    return assignments;
  }

  /**
   * Uses the same order of choices as insertOrUpdateMfcFinancialCode: update by a positive local
   * _id, else update by a positive FC_ASSIGNMENT_ID that is already stored, else insert and write
   * the new row id back. Dates missing from the model are left out of the values, so an update
   * keeps the stored FROM_DATE and TO_DATE instead of clearing them.
   */
  public long insertOrUpdateFcAssignment(FcAssignment assignment)
  {
    SQLiteDatabase db = this.getWritableDatabase();

    ContentValues cv = new ContentValues();
    cv.put("FC_ASSIGNMENT_ID", assignment.getFcAssignmentId());
    cv.put("MFC_FINANCIAL_CODE_ID", assignment.getMfcFinancialCodeId());
    cv.put("LOCATION_ID", assignment.getLocationId());
    cv.put("EQUIPMENT_ID", assignment.getEquipmentId());
    cv.put("CONTRACT_ORDER_ITEM_ID", assignment.getContractOrderItemId());
    cv.put("MFC_SERVICE_ID", assignment.getMfcServiceId());
    cv.put("IS_PROJECT", assignment.getIsProject());
    cv.put("ERP_ID", assignment.getErpId());
    cv.put("FC_LEVEL", assignment.getFcLevel());
    cv.put("PARENT_ERP_ID", assignment.getParentErpId());
    cv.put("STATUS_ID", assignment.getStatusId());

    if (assignment.getFromDate() != null)
    {
      cv.put("FROM_DATE", formatter.format(assignment.getFromDate()));
    }
    if (assignment.getToDate() != null)
    {
      cv.put("TO_DATE", formatter.format(assignment.getToDate()));
    }
    Log.d("DatabaseHelper", "Insert FcAssignment " + cv);

    long res = 0;
    if (assignment.getId() > 0)
    {
      res = db.update("fc_assignment", cv, "_id=?",
          new String[]
          { String.valueOf(assignment.getId()) });
    }
    else if (assignment.getFcAssignmentId() > 0
        && getFcAssignmentByMframeId(assignment.getFcAssignmentId()) != null)
    {
      res = db.update("fc_assignment", cv, "FC_ASSIGNMENT_ID=?",
          new String[]
          { String.valueOf(assignment.getFcAssignmentId()) });
    }
    else
    {
      res = db.insert("fc_assignment", "_id", cv);
      assignment.setId(Long.valueOf(res).intValue()); // get the id of the row.
    }
    return res;
  }

    
	
	
	/**
	 * Reads every passenger in _id order. When the worker id stored in PASSENGER_PERSON_ID belongs
	 * to a known worker whose business tier exists, the company number, company name, first name
	 * and last name are replaced by the tier's values. The stored names therefore only show for
	 * passengers without such a worker. Each passenger with a positive worker id costs up to two
	 * extra queries.
	 */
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
				// getMfcMobileWorker takes a long, so the int id is widened. A null result skips
				// the tier lookup and leaves the passenger's stored values.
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

	/**
	 * Updates by the local _id when the passenger already has one, otherwise inserts. Unlike most
	 * insert paths in this class, the new row id is not written back into the passenger, so the
	 * returned value is the only way to learn it. PASSENGER_LOGIN_NAME is filled from the
	 * passenger's company number. A missing status is stored as 0.
	 */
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

	/**
	 * Deletes by the local _id, the same key getPassengers puts first in each TeamMember.
	 */
	public void deletePassenger(Integer passengerId) {
		Log.d("DatabaseHelper","Delete Passenger " + passengerId);
		SQLiteDatabase db = getWritableDatabase();
		db.delete("passenger", "_id=?", new String[] {String.valueOf(passengerId)});
	}
	
	
	/**
	 * Reads every mw_status ordered by master status, then by level within it. The flag columns
	 * hold the text written by insertMwStatus ("true" or "false"). Boolean.valueOf turns "true" in
	 * any letter case into true and anything else, null included, into false.
	 */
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
	
	/**
	 * Plain insert keyed on MW_STATUS_ID, the primary key. An id that is already stored makes
	 * db.insert log the conflict and return -1 instead of throwing, so the stored status keeps its
	 * old values; deleteMwStatuses empties the table first when all statuses are to be written
	 * again. Flags are stored as "true" or "false" text.
	 */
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

	/**
	 * Removes every mw_status row with a single statement.
	 */
	public void deleteMwStatuses() {
		Log.d("DatabaseHelper","Delete MwStatuses");
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM mw_status;");
	}

    /**
     * Reads every status with no order by, so rows come in SQLite's storage order. The model is
     * built with the short name before the name, and ORDER_NUM stays text.
     */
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

	/**
	 * Looks up one status by its primary key and returns null when it is absent.
	 */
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
	
	/**
	 * Resolves an mw_status to the status it points to through ACTUAL_STATUS_ID. For example,
	 * mw_status 7 with ACTUAL_STATUS_ID 3 returns status 3. The result is null when either row is
	 * missing.
	 */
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
	
	/**
	 * Plain insert keyed on STATUS_ID. A duplicate id makes db.insert return -1 and leaves the
	 * stored row unchanged, which is why deleteStatuses exists for reloading all statuses.
	 */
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

	/**
	 * Removes every status row with a single statement.
	 */
	public void deleteStatuses() {
		Log.d("DatabaseHelper","Delete Statuses");
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM status;");
	}
	

	/**
	 * Reads the first work order matching the clause, which is appended directly to "from
	 * work_order" and so must start with a space. Two correlated subqueries count this order's
	 * forms: FORMS_TO_SEND counts those without SUBMIT_DATE and FORMS_SENT those with one, both
	 * only for FORM_TYPE_ID greater than -1. Forms point at work_order._id, the local key.
	 * Service, location and vehicle objects are not attached here.
	 */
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

			// The three dates share one try block, so a bad PLAN_START_TIME also leaves
			// PLAN_END_TIME and REP_START_TIME unparsed (null). The order is still returned.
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

    		// REP_DURATION is a TEXT column read with getFloat. A null duration reads as 0, and so
    		// do null ids read with getInt.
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

    /**
     * Looks up by the local _id, which is the key forms and local-only assignments point to.
     */
    public WorkOrder getWorkOrderById(int id) {
    	return getWorkOrder(" where _id = "+id);
    }
    
    /**
     * Looks up by the Mframe WORK_ORDER_ID. Locally created orders carry 0 there until
     * updateWorkOrderMfId sets it.
     */
    public WorkOrder getWorkOrderByMFrameId(int mframeId) {
    	return getWorkOrder(" where WORK_ORDER_ID = "+mframeId);
    }
    
    /**
     * Same columns and form counts as getWorkOrder, sorted by planned start and then reference.
     * The clause follows "from work_order " and so may begin with "where" directly; it must not
     * add an order by, because one follows it. For each row the service, the location with its
     * business tier, and the vehicle are loaded by id, skipping ids of 0 or less. The order's own
     * BUSINESS_TIER_ID is not loaded here.
     */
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
    	
    	// Each work order can trigger up to four extra single-row queries, so the cost grows with
    	// the number of rows returned.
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
    

	
	/**
	 * Joins each work order with its wo_mobile_worker rows and its location. An order with
	 * WORK_ORDER_ID > 0 matches assignments on WORK_ORDER_ID. An order with WORK_ORDER_ID 0
	 * matches only assignments whose WO_MOBILE_WORKER_ID is also 0 and whose WORK_ORDER_ID holds
	 * the order's _id. An order with several assignments yields one WorkOrder per assignment.
	 */
	public ArrayList<WorkOrder> getWorkOrdersByDateFilter(String dateFilter, String orderBy) {
		SQLiteDatabase db = getReadableDatabase();
    	Log.e("DatabaseHelper", "get WO by plan date:" + dateFilter);
    	Log.e("DatabaseHelper", "orderBy:" + orderBy);
    	ArrayList<WorkOrder> workOrders = new ArrayList<WorkOrder>();
    	// dateFilter must be a whole where clause, and it may refer to location columns because of
    	// the join. orderBy is inserted before the fixed sort keys, so a non-empty value has to
    	// end with a comma. The fixed keys sort by the assignment's start time, falling back to
    	// the order's own, then by reference.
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
    		
    		// When an assignment joined, the full WoMobileWorker is loaded again by its local _id,
    		// aliased womw_id. When none joined, womw_id is null, getInt reads it as 0, and
    		// nothing is attached.
    		if (cur.getInt(cur.getColumnIndex("womw_id")) > 0) {
    			workOrder.setWoMobileWorker(getWoMobileWorkerById(cur.getInt(cur.getColumnIndex("womw_id"))));
    		}
    		if (workOrder.getMfcServiceId() > 0) {
                MfcService mfcService = getMfcService(workOrder.getMfcServiceId());
                workOrder.setMfcService(mfcService);
            }
    		// Unlike getWorkOrders, this method also attaches the order's own business tier when
    		// BUSINESS_TIER_ID is positive, besides the location's tier.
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

    /**
     * UPDATE_FLAG is 1 only when updateWorkOrder was called with 1; insertWorkOrder always writes
     * 0. WORK_ORDER_ID 0 marks orders that have no Mframe id yet.
     */
    public ArrayList<WorkOrder> getWorkOrdersToSend() {
    	// Only work orders updated OR added on the PDA
    	return getWorkOrders("where UPDATE_FLAG=1 or WORK_ORDER_ID=0");
    }
    
    /**
     * Despite the name, this is an upsert. A non-zero WORK_ORDER_ID that is already stored updates
     * that row; anything else inserts a new row and writes its _id back into the order. A negative
     * id that is already stored does neither and returns 0. UPDATE_FLAG is set to 0 on both paths,
     * clearing any pending-send mark. REP_DURATION is not part of the values written.
     */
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
    	// WORK_ORDER_ID 0 skips the lookup and always inserts, so every call with 0 creates a
    	// separate local-only order.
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
    		// The row id is narrowed to int. A failed insert stores -1.
    		workOrder.setId((int)res);
    	}
    	return res;

    }
    
    /**
     * Writes mf_id into WORK_ORDER_ID of the row whose local _id matches, linking a locally
     * created order to its Mframe id. Returns the number of rows changed, 0 when the _id is
     * unknown. The WorkOrder object itself is not changed, so its getWorkOrderId keeps the old
     * value.
     */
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

    /**
     * Keeps the descriptive and planning fields as stored; only status, reported time and
     * duration, and the flag are written.
     */
    public int updateWorkOrder(WorkOrder workOrder, int updateFlag) {
    	return updateWorkOrder(workOrder, updateFlag, false);
    }

    /**
     * Always writes STATUS_ID, REP_DURATION and UPDATE_FLAG, and REP_START_TIME when it is set, on
     * the row with this local _id. With updateDescRef true it also copies the plan times, texts,
     * location, assignment, vehicle and comment. A null plan time is skipped, so the stored value
     * stays instead of being cleared. Passing updateFlag 1 makes the order appear in
     * getWorkOrdersToSend.
     */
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
        // The duration is put as a Double into a TEXT column; readers get it back with getFloat.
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

    /**
     * Deletes every row carrying this Mframe WORK_ORDER_ID and logs the count. Forms, documents
     * and assignments of the order are left in place; cleanData handles those itself.
     */
    public void deleteWorkOrder(String workOrderId) {
        int count = deleteObjects("work_order", "WORK_ORDER_ID=?", new String[] { workOrderId });
        Log.d("DatabaseHelper", "Deleted work order : " + Integer.toString(count));
    };

    /**
     * The clause follows "from wo_service " and may begin with "where" directly. Rows come in
     * storage order, and the table has one row per pair of order and service.
     */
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

	/**
	 * An id of 0 means the row is not stored yet: it is inserted and the new _id is written back
	 * into the object. Any other id updates that row, changing its WORK_ORDER_ID and
	 * MFC_SERVICE_ID.
	 */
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
	
	/**
	 * Removes one service link by its local _id.
	 */
	public void deleteWoService(long id) {
        int count = deleteObjects("wo_service", "_id=?", new String[] { String.valueOf(id) });
        Log.d("DatabaseHelper", "Deleted wo service : " + Integer.toString(count));
	};

	/**
	 * The clause follows "from wo_mobile_worker " and may begin with "where". Only the first
	 * matching row is read. Both plan dates are parsed in one try block, so a bad start date
	 * leaves the end date null too.
	 */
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

	/**
	 * Looks up by the local _id. getWorkOrdersByDateFilter uses this to attach the joined
	 * assignment.
	 */
	public WoMobileWorker getWoMobileWorkerById(int id) {
        return getWoMobileWorker(" where _id = " + id);
	}

	/**
	 * Looks up by the Mframe WO_MOBILE_WORKER_ID. That column has no unique constraint and
	 * local-only rows hold 0, so for 0 the result is the first of those rows.
	 */
	public WoMobileWorker getWoMobileWorkerByMFrameId(int mframeId) {
        return getWoMobileWorker(" where WO_MOBILE_WORKER_ID = " + mframeId);
	}

	/**
	 * Rows are sorted by PLAN_START_TIME as text, which follows time order because formatter
	 * writes the fields from year down to second. The caller's clause must not contain its own
	 * order by.
	 */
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

	/**
	 * Always inserts, even when a row with the same Mframe id is already stored, and writes the
	 * new _id back into the object. updateWoMobileWorker changes an existing row instead.
	 */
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

	/**
	 * Rewrites only the two link columns, WO_MOBILE_WORKER_ID and WORK_ORDER_ID, on the row with
	 * this local _id. A local-only assignment (WO_MOBILE_WORKER_ID 0, WORK_ORDER_ID holding the
	 * order's local _id) can be moved this way onto Mframe ids, after which
	 * getWorkOrdersByDateFilter joins it on WORK_ORDER_ID.
	 */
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

    /**
     * Updates worker, description, plan times, ERP id, order number and status on the row with
     * this local _id. The two link columns stay as they are, and a null plan time keeps the stored
     * value.
     */
    public long updateWoMobileWorker(WoMobileWorker woMobileWorker) {
        ContentValues cv = new ContentValues();
        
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

        SQLiteDatabase db = this.getWritableDatabase();
        long res = db.update("wo_mobile_worker", cv, "_id=?", new String[] { String.valueOf(woMobileWorker.getId()) });

        return res;
    }
    
    /**
     * Deletes every row whose Mframe id equals the given text. Passing "0" therefore removes all
     * local-only assignments at once, whichever order they belong to.
     */
    public void deleteWoMobileWorker(String woMobileWorkerId) {
    	int count = deleteObjects("wo_mobile_worker", "WO_MOBILE_WORKER_ID=?", new String[] {woMobileWorkerId});
        Log.d("DatabaseHelper", "Deleted wo_mobile_worker : " + count);
    }
    
    /*
     * Clean up the database. 
     */
    public void cleanData(int timeFrameBefore) {
    	// Selects orders whose plan end, or plan start when there is no end, is before midnight at
    	// the start of the day timeFrameBefore days ago, and whose joined assignment has no
    	// WO_MOBILE_WORKER_ID. With timeFrameBefore 30 the cutoff is the date 30 days back
    	// followed by " 00:00:00", compared as text in formatter's layout. Orders with neither
    	// plan time are never selected.
    	Log.e("DatabaseHelper", "clean data before:" + timeFrameBefore + " days");
    	SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");

    	Calendar cal = Calendar.getInstance();
    	
    	cal.add(Calendar.DATE, -timeFrameBefore);
    	
    	// Produces only the date part; " 00:00:00" is appended in the filter so the cutoff has the
    	// same layout as the stored times.
    	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");

    	String filter = " where wo_mobile_worker.WO_MOBILE_WORKER_ID is null " +
    						"and (work_order.PLAN_END_TIME < '" + dateFormatter.format(cal.getTime()) + " 00:00:00' " +
    							"or (work_order.PLAN_END_TIME is null and " +
    								"work_order.PLAN_START_TIME < '" + dateFormatter.format(cal.getTime()) + " 00:00:00'))";
    	
    	// An empty orderBy keeps only the fixed sort keys of getWorkOrdersByDateFilter.
    	ArrayList<WorkOrder> m_workOrders = getWorkOrdersByDateFilter(filter, "");
    	
    	// first delete the wo mobile workers of the work orders to clean
    	for (WorkOrder wo : m_workOrders) {
    		// Assignments attached to the selected orders are deleted by their Mframe id before
    		// any order is removed.
    		if (wo.getWoMobileWorker() != null) {
    			deleteWoMobileWorker(String.valueOf(wo.getWoMobileWorker().getWoMobileWorkerId()));
    		}
    	}
    	
		Log.e("DatabaseHelper", "found WO to clean:" + m_workOrders.size());
    	// For each order: delete its row by local _id, then its location if no order uses it any
    	// more, then its forms with their data and files, then the documents attached to the order
    	// itself together with their files.
    	for (WorkOrder wo : m_workOrders) {
			Log.e("DatabaseHelper", "WO plan_start_time:" + wo.getPlanStartTime());

    		// delete the wo
    		deleteObjects("work_order", "_id=?", new String[] { String.valueOf(wo.getId()) });
    		
            // delete location
            if (getWorkOrders("where LOCATION_ID = " + wo.getLocationId()).size() == 0) {
        		// Reached only when no remaining work order refers to the location; the current
        		// order was already deleted above, so it does not count. deleteLocation also
        		// removes the location's business tier when no other location uses it.
        		Log.e("DatabaseHelper", "delete location & business tier:" + wo.getLocationId());
                deleteLocation(wo.getLocationId());
            }
            
            // get all forms of a wo
            ArrayList<Form> forms = getForms(wo.getId());
    		Log.e("DatabaseHelper", "forms to delete:" + forms.size());

			// Forms are linked to the order's local _id, so they are fetched with wo.getId().
			// deleteFormAndData removes their data rows and attached files as well.
			for (Form form : forms) {
    			deleteFormAndData(form.getId());
    		}
    		
    		// get all attached docs of a wo
            ArrayList<AttachedDoc> attachedDocs = getWOAttachedDocs(wo.getWorkOrderId());
            
            // loop over attached docs and remove from local fs and database
    		for (AttachedDoc doc : attachedDocs) {
    			// Order-level documents are found by the Mframe WORK_ORDER_ID with FORM_ID 0, and
    			// true makes deleteAttachedDoc remove each stored file as well as its row.
    			deleteAttachedDoc(doc.getId(), true);
    		}   			
    	}
    }

    /**
     * Looks up one tier by CONTACT_ID, the primary key, and returns null when it is missing.
     */
    public BusinessTier getBusinessTier(int business_tier_id) {
        BusinessTier businessTier = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT CONTACT_ID as _id, FIRST_NAME, LAST_NAME, COMPANY_NAME, COMPANY_NR, PHONE, FAX, MOBILE, EMAIL " +
                "from business_tier where CONTACT_ID = " + business_tier_id, new String[] {});

        if (cur != null){
            if (cur.moveToFirst()) {
                businessTier = new BusinessTier(cur.getInt(cur.getColumnIndex("_id")), cur.getString(cur.getColumnIndex("FIRST_NAME")),
                        cur.getString(cur.getColumnIndex("LAST_NAME")), cur.getString(cur.getColumnIndex("COMPANY_NAME")),
                        cur.getString(cur.getColumnIndex("COMPANY_NR")), cur.getString(cur.getColumnIndex("PHONE")),
                        cur.getString(cur.getColumnIndex("FAX")), cur.getString(cur.getColumnIndex("MOBILE")), cur.getString(cur.getColumnIndex("EMAIL")));
            }
        }

        cur.close();

        return businessTier;
    }

    /**
     * Insert or update keyed on CONTACT_ID. The return value is the new row id after an insert, or
     * the number of updated rows (1) after an update, so it is not a row id in both cases.
     */
    public long insertBusinessTier(BusinessTier businessTier) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("CONTACT_ID", businessTier.getBusinessTierId());
        cv.put("FIRST_NAME", businessTier.getFirstName());
        cv.put("LAST_NAME", businessTier.getLastName());
        cv.put("COMPANY_NAME", businessTier.getCompanyName());
        cv.put("COMPANY_NR", businessTier.getCompanyNr());
        cv.put("PHONE", businessTier.getPhone());
        cv.put("FAX", businessTier.getFax());
        cv.put("MOBILE", businessTier.getMobile());
        cv.put("EMAIL", businessTier.getEmail());

        long res;

        if (getBusinessTier(businessTier.getBusinessTierId()) == null) {
            res = db.insert("business_tier", "CONTACT_ID", cv);
        } else {
            res = db.update("business_tier", cv, "CONTACT_ID=?", new String[] { String.valueOf(businessTier.getBusinessTierId()) });
        }

        return res;
    }
    
    /**
     * Removes the tier row and logs how many rows went. Rows that still refer to it are not
     * checked here; deleteLocation checks locations before calling this.
     */
    public void deleteBusinessTier(int businessTierId) {
        int count = deleteObjects("business_tier", "CONTACT_ID=?", new String[] {String.valueOf(businessTierId)});
        Log.d("DatabaseHelper", "Deleted business tier : " + count);
    }

    /**
     * Reads every location category in storage order and logs each id.
     */
    public ArrayList<LocationCategory> getLocationCategories() {
        ArrayList<LocationCategory> locationcats = new ArrayList<LocationCategory>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT LOCATION_CATEGORY_ID as _id, SHORT_NAME, NAME, MFC_CUSTOMER_ID, MF_CUSTOMER_ID " +
                "from location_category", new String[] {});

        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            Log.d("DatabaseHelper", "Location category " + cur.getInt(cur.getColumnIndex("_id")));

            LocationCategory locCat = new LocationCategory(cur.getInt(cur.getColumnIndex("_id")), cur.getString(cur.getColumnIndex("SHORT_NAME")),
            		cur.getString(cur.getColumnIndex("NAME")), cur.getInt(cur.getColumnIndex("MFC_CUSTOMER_ID")), cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")));
            locationcats.add(locCat);

            cur.moveToNext();
        }

        cur.close();

        return locationcats;
    }

    /**
     * Looks up one category by its primary key and returns null when it is absent.
     */
    public LocationCategory getLocationCategory(int location_category_id) {
        LocationCategory locationCat = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT LOCATION_CATEGORY_ID as _id, SHORT_NAME, NAME, MFC_CUSTOMER_ID, MF_CUSTOMER_ID " +
                "from location_category where LOCATION_CATEGORY_ID = " + location_category_id, new String[] {});

        if (cur != null){
            if (cur.moveToFirst()) {
                locationCat = new LocationCategory(cur.getInt(cur.getColumnIndex("_id")), cur.getString(cur.getColumnIndex("SHORT_NAME")),
                		cur.getString(cur.getColumnIndex("NAME")), cur.getInt(cur.getColumnIndex("MFC_CUSTOMER_ID")), cur.getInt(cur.getColumnIndex("MF_CUSTOMER_ID")));
            }
        }

        cur.close();

        return locationCat;
    }

    /**
     * Insert or update keyed on LOCATION_CATEGORY_ID. Returns the new row id or the count of
     * updated rows.
     */
    public long insertLocationCategory(LocationCategory locationCat) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("LOCATION_CATEGORY_ID", locationCat.getLocationCategoryId());
        cv.put("SHORT_NAME", locationCat.getShortName());
        cv.put("NAME", locationCat.getName());
        cv.put("MFC_CUSTOMER_ID", locationCat.getMfcCustomerId());
        cv.put("MF_CUSTOMER_ID", locationCat.getMfCustomerId());

        long res;

        if (getLocationCategory(locationCat.getLocationCategoryId()) == null) {
            res = db.insert("location_category", "LOCATION_CATEGORY_ID", cv);
        } else {
            res = db.update("location_category", cv, "LOCATION_CATEGORY_ID=?", new String[] { String.valueOf(locationCat.getLocationCategoryId()) });
        }

        return res;
    }

    /**
     * The clause follows "from location " and may begin with "where", or be empty to read every
     * location. The constructor takes the local _id first and the Mframe LOCATION_ID second.
     */
    public ArrayList<Location> getLocations(String whereClause) {
        ArrayList<Location> locations = new ArrayList<Location>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT _id as _id, LOCATION_ID, LOCATION_CATEGORY_ID, ID_STRING, SHORT_NAME, NAME, STREET_NAME, STREET_NR, POSTCODE, CITY, COUNTRY, " +
        		"WGS84_LATITUDE, WGS84_LONGITUDE, BUSINESS_TIER_ID, ERP_ID, STATUS_ID " +
        		"from location " + whereClause, new String[] {});

        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            Location location = new Location(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("LOCATION_ID")), 
            		cur.getInt(cur.getColumnIndex("LOCATION_CATEGORY_ID")), cur.getString(cur.getColumnIndex("SHORT_NAME")), cur.getString(cur.getColumnIndex("NAME")),
            		cur.getString(cur.getColumnIndex("ID_STRING")), cur.getString(cur.getColumnIndex("STREET_NAME")), cur.getString(cur.getColumnIndex("STREET_NR")),
            		cur.getString(cur.getColumnIndex("POSTCODE")), cur.getString(cur.getColumnIndex("CITY")), cur.getString(cur.getColumnIndex("COUNTRY")),
            		cur.getString(cur.getColumnIndex("WGS84_LATITUDE")), cur.getString(cur.getColumnIndex("WGS84_LONGITUDE")),
            		cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")), cur.getString(cur.getColumnIndex("ERP_ID")), cur.getInt(cur.getColumnIndex("STATUS_ID")));
            locations.add(location);

            cur.moveToNext();
        }

        cur.close();

        return locations;
    }
    
    /**
     * Looks up by the local _id, the key fc_assignment rows point to in getMfcFinancialCodesTree.
     */
    public Location getLocationById(int id) {
    	return getLocation(" where _id = " + id);
    }
    
    /**
     * Looks up by the Mframe LOCATION_ID, the key work orders point to. Only the first match is
     * returned.
     */
    public Location getLocationByMFrameId(int mframeId) {
        return getLocation(" where LOCATION_ID = " + mframeId);
    }

    /**
     * Returns the first location matching the clause, which follows "from location ", or null when
     * none matches.
     */
    public Location getLocation(String whereClause) {
        Location location = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT _id as _id, LOCATION_ID, LOCATION_CATEGORY_ID, ID_STRING, SHORT_NAME, NAME, STREET_NAME, STREET_NR, POSTCODE, CITY, COUNTRY, " +
        		"WGS84_LATITUDE, WGS84_LONGITUDE, BUSINESS_TIER_ID, ERP_ID, STATUS_ID " +
        		"from location " + whereClause, new String[] {});

        if (cur != null){
            if (cur.moveToFirst()) {
                location = new Location(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("LOCATION_ID")), 
                		cur.getInt(cur.getColumnIndex("LOCATION_CATEGORY_ID")), cur.getString(cur.getColumnIndex("SHORT_NAME")), cur.getString(cur.getColumnIndex("NAME")),
                		cur.getString(cur.getColumnIndex("ID_STRING")), cur.getString(cur.getColumnIndex("STREET_NAME")), cur.getString(cur.getColumnIndex("STREET_NR")),
                		cur.getString(cur.getColumnIndex("POSTCODE")), cur.getString(cur.getColumnIndex("CITY")), cur.getString(cur.getColumnIndex("COUNTRY")),
                		cur.getString(cur.getColumnIndex("WGS84_LATITUDE")), cur.getString(cur.getColumnIndex("WGS84_LONGITUDE")), 
                		cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")), cur.getString(cur.getColumnIndex("ERP_ID")), cur.getInt(cur.getColumnIndex("STATUS_ID")));
            }
        }

        cur.close();

        return location;
    }
    
    /**
     * Updates the row with this LOCATION_ID when the id is non-zero and already stored; otherwise
     * inserts and writes the new _id back into the location. Coordinates are stored as their
     * String.valueOf text. STATUS_ID is not among the values, so an insert leaves it null and an
     * update keeps what is stored.
     */
    public long insertOrUpdateLocation(Location location) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("LOCATION_ID", location.getLocationId());
        cv.put("LOCATION_CATEGORY_ID", location.getLocationCategoryId());
        cv.put("SHORT_NAME", location.getShortName());
        cv.put("NAME", location.getName());
        cv.put("ID_STRING", location.getLocationIdString());
        cv.put("STREET_NAME", location.getStreetName());
        cv.put("STREET_NR", location.getStreetNr());
        cv.put("POSTCODE", location.getPostCode());
        cv.put("CITY", location.getCity());
        cv.put("COUNTRY", location.getCountry());
        cv.put("WGS84_LATITUDE", String.valueOf(location.getWgs84Latitude()));
        cv.put("WGS84_LONGITUDE", String.valueOf(location.getWgs84Longitude()));
        cv.put("BUSINESS_TIER_ID", location.getBusinessTierId());
        cv.put("ERP_ID", location.getErpId());
        
        long res;

        if (location.getLocationId() != 0 && getLocationByMFrameId(location.getLocationId()) != null) {        	
			Log.e("DatabaseHelper", "update LOCATION " + cv);
            res = db.update("location", cv, "LOCATION_ID=?", new String[] { String.valueOf(location.getLocationId()) });
        } else {
			Log.e("DatabaseHelper", "create LOCATION " + cv);
        	res = db.insert("location", "_id", cv);
        	location.setId(Long.valueOf(res).intValue());
        }
        
        return res;
    }
    
    
    /**
     * Updates every written column on the row with this local _id, including LOCATION_ID itself,
     * so it can also give a locally inserted location its Mframe id. Returns the number of rows
     * changed.
     */
    public long updateLocation(Location location) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("LOCATION_ID", location.getLocationId());
        cv.put("LOCATION_CATEGORY_ID", location.getLocationCategoryId());
        cv.put("SHORT_NAME", location.getShortName());
        cv.put("NAME", location.getName());
        cv.put("ID_STRING", location.getLocationIdString());
        cv.put("STREET_NAME", location.getStreetName());
        cv.put("STREET_NR", location.getStreetNr());
        cv.put("POSTCODE", location.getPostCode());
        cv.put("CITY", location.getCity());
        cv.put("COUNTRY", location.getCountry());
        cv.put("WGS84_LATITUDE", String.valueOf(location.getWgs84Latitude()));
        cv.put("WGS84_LONGITUDE", String.valueOf(location.getWgs84Longitude()));
        cv.put("BUSINESS_TIER_ID", location.getBusinessTierId());
        cv.put("ERP_ID", location.getErpId());
        
		Log.e("DatabaseHelper", "update LOCATION " + cv);
        long res = db.update("location", cv, "_id=?", new String[] { String.valueOf(location.getId()) });
        
        return res;
    }
    
    /**
     * Finds the location by Mframe id, deletes every row carrying that id, and then deletes the
     * business tier of the row found first when no location still names that tier. Exceptions are
     * caught and logged. When no location has the id, nothing is deleted.
     */
    public void deleteLocation(int locationId) {
    	try {
    		Location loc = getLocationByMFrameId(locationId);
    		if (loc != null) {
		        Log.d("DatabaseHelper", "location : " + loc);
		        Log.d("DatabaseHelper", "business tier : " + loc.getBusinessTierId());
		
		        int count = deleteObjects("location", "LOCATION_ID=?", new String[] {String.valueOf(locationId)});
		        Log.d("DatabaseHelper", "Deleted location : " + count);
		
		        // delete business tier
				if (getLocations("where BUSINESS_TIER_ID = " + loc.getBusinessTierId()).size() == 0) {
					Log.e("DatabaseHelper", "delete business tier:" + loc.getBusinessTierId());
		        	deleteBusinessTier(loc.getBusinessTierId());
		        }
    		}
    	} catch (Exception e) {
    		Log.d("DatabaseHelper", "Delete location error", e);
    	}
    }

    /**
     * The clause follows "from mfc_vehicle " and may start with "where". Rows come in storage
     * order.
     */
    public ArrayList<MfcVehicle> getMfcVehicles(String whereClause) {
        ArrayList<MfcVehicle> vehicles = new ArrayList<MfcVehicle>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT _id as _id, MFC_VEHICLE_ID, MFC_VEHICLE_CATEGORY_ID, COMPANY_NR, NUMBERPLATE, DESCRIPTION, ERP_ID, LAST_MW_EVENT_ID " +
        		"from mfc_vehicle " + whereClause, new String[] {});

        cur.moveToFirst();
        while (!cur.isAfterLast()) {
        	MfcVehicle vehicle = new MfcVehicle(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("MFC_VEHICLE_ID")), 
            		cur.getString(cur.getColumnIndex("COMPANY_NR")), cur.getString(cur.getColumnIndex("NUMBERPLATE")),
            		cur.getString(cur.getColumnIndex("DESCRIPTION")), cur.getInt(cur.getColumnIndex("MFC_VEHICLE_CATEGORY_ID")),
            		cur.getString(cur.getColumnIndex("ERP_ID")), cur.getInt(cur.getColumnIndex("LAST_MW_EVENT_ID")));
            vehicles.add(vehicle);

            cur.moveToNext();
        }

        cur.close();

        return vehicles;
    }
    
    /**
     * Runs the list query and returns its first element, or null when the list is empty.
     */
    public MfcVehicle getMfcVehicleById(int id) {
    	ArrayList<MfcVehicle> vehicles = getMfcVehicles(" where _id = " + id);
    	if (vehicles.size() > 0) {
    		return vehicles.get(0);
    	} else {
    		return null;
    	}
    }
    
    /**
     * Same as getMfcVehicleById but matched on the Mframe MFC_VEHICLE_ID; work orders refer to
     * vehicles by this id.
     */
    public MfcVehicle getMfcVehicleByMFrameId(int mframeId) {
        ArrayList<MfcVehicle> vehicles = getMfcVehicles(" where MFC_VEHICLE_ID = " + mframeId);
    	if (vehicles.size() > 0) {
    		return vehicles.get(0);
    	} else {
    		return null;
    	}
    }
    
    /**
     * Updating by MFC_VEHICLE_ID requires both a non-zero local id on the model and a stored row
     * with that Mframe id. A model whose id is 0 always inserts, even if its Mframe id is already
     * stored, and then receives the new row id.
     */
    public long insertOrUpdateMfcVehicle(MfcVehicle vehicle) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("MFC_VEHICLE_ID", vehicle.getMfcVehicleId());
        cv.put("MFC_VEHICLE_CATEGORY_ID", vehicle.getMfcVehicleCategoryId());
        cv.put("COMPANY_NR", vehicle.getCompanyNr());
        cv.put("NUMBERPLATE", vehicle.getNumberplate());
        cv.put("DESCRIPTION", vehicle.getDescription());
        cv.put("ERP_ID", vehicle.getErpId());
        cv.put("LAST_MW_EVENT_ID", vehicle.getLastMwEventId());
        
        long res;

        if (vehicle.getId() != 0 && getMfcVehicleByMFrameId(vehicle.getMfcVehicleId()) != null) {   
			Log.e("DatabaseHelper", "update VEHICLE " + cv);
            res = db.update("mfc_vehicle", cv, "MFC_VEHICLE_ID=?", new String[] { String.valueOf(vehicle.getMfcVehicleId()) });
        } else {
			Log.e("DatabaseHelper", "create VEHICLE " + cv);
        	res = db.insert("mfc_vehicle", "_id", cv);
        	vehicle.setId(Long.valueOf(res).intValue());
        }
        
        return res;
    }
    
    /**
     * Looks up a customer by its primary key and returns null when it is absent. Only the tier id
     * is stored besides the key.
     */
    public MfcCustomer getMfcCustomer(int mfcCustomerId) {
        MfcCustomer customer = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cur = db.rawQuery("SELECT MFC_CUSTOMER_ID as _id, BUSINESS_TIER_ID " +
                "from mfc_customer where MFC_CUSTOMER_ID = " + mfcCustomerId, new String[] {});

        if (cur != null){
            if (cur.moveToFirst()) {
            	customer = new MfcCustomer(cur.getInt(cur.getColumnIndex("_id")), cur.getInt(cur.getColumnIndex("BUSINESS_TIER_ID")));
            }
        }

        cur.close();

        return customer;
    }

	
	/**
	 * Insert or update keyed on MFC_CUSTOMER_ID. Returns the new row id, or the number of updated
	 * rows cast to long.
	 */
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
	
	/**
	 * Deletes the customer and then its business tier when the customer exists. The tier is
	 * removed without checking whether workers, orders or locations still refer to it. Errors are
	 * logged and not passed on.
	 */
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

	/**
	 * Looks up a tag by its local ID and returns null when it is absent.
	 */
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
	/**
	 * Looks up a tag by its Mframe TAG_ID; insertOrUpdateTag uses this to decide between update
	 * and insert.
	 */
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
	/**
	 * Matches STR without regard to letter case by upper-casing both sides, and binds the text as
	 * a ? argument. str must not be null, because toUpperCase is called on it before the query
	 * runs. Only the first match for the tag type is returned.
	 */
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
	
	/**
	 * The clause is appended directly after "from tag", so it must be empty or start with a space.
	 */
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

	/**
	 * Updates by a positive local ID first; else by a positive TAG_ID already stored; else inserts
	 * and writes the new ID back into the tag. Returns the row id for an insert and the number of
	 * rows changed for an update.
	 */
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

	
	/**
	 * Deletes by the Mframe TAG_ID, not by the local ID used by getTag(int), so every local row
	 * carrying that TAG_ID goes.
	 */
	public void deleteTag(int tagId)
	{
		Log.d("DatabaseHelper", "Delete Tag " + tagId);
		this.deleteObjects("tag", "TAG_ID=?", new String[] {String.valueOf(tagId)});
	}
	
	/**
	 * Returns the oldest queued events in _id order, at most 100 per call. The cursor still holds
	 * every row, but the loop stops once the position reaches 100, that is after indexes 0 to 99.
	 * Dates are read with getLong and coordinates with getDouble, and a null in any of them
	 * becomes 0.
	 */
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
			// The service id list is not a constructor argument, so it is set on the event after
			// construction.
			event.setMfcServiceIdList(cur.getString(cur.getColumnIndex("MFC_SERVICE_ID_LIST")));
			mwEvents.add(event);
			cur.moveToNext();
		}
		cur.close();
		return mwEvents;
	}

	/**
	 * Always appends a new row, and the new _id becomes the event's id. Together with getMwEvents
	 * (oldest first) and deleteMwEvent (by _id), this lets events be read in insertion order and
	 * removed one at a time.
	 */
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
	
	/**
	 * Rewrites position, GPS, status, code and service fields of an event by its _id. Event type,
	 * worker, assignment, work order, ID_STRING and FORM_ID keep the values they were inserted
	 * with.
	 */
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

	/**
	 * Removes one event by its local _id.
	 */
	public void deleteMwEvent(Integer mwEventId)
	{
		Log.d("DatabaseHelper", "Delete MwEvent " + mwEventId);
		this.deleteObjects("mw_event", "_id=?", new String[] {String.valueOf(mwEventId)});
	}
	
	/**
	 * Matches the form's WORK_ORDER_ID against the number given. cleanData passes the order's
	 * local _id.
	 */
	public ArrayList<Form> getForms(int work_order_id)
	{
	     return getForms(" where WORK_ORDER_ID = " + work_order_id);
	}

	/**
	 * The clause is appended directly after "from form", so it must be empty or begin with a
	 * space. All three dates are parsed in one try block, so a bad CREATION_DATE also leaves the
	 * other two null.
	 */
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

	/**
	 * Looks up by the local _id, the same key deleteFormAndData and updateForm use.
	 */
	public Form getForm(int form_id)
	{
	     return getForm(" where _id = " + form_id);
	}
	

	
	/**
	 * The clause is appended directly after "from form". The first match is returned, or null.
	 */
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

	/**
	 * Inserts with FORM_ID, SUBMIT_DATE and DATE_SENT left null. The new form therefore counts in
	 * its order's FORMS_TO_SEND as long as FORM_TYPE_ID is greater than -1. Returns the new _id;
	 * the form object is not updated with it.
	 */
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

	/**
	 * Works in this order: the form's data rows, then the files of its attached documents, then
	 * those document rows, then the form row. Files are deleted while their rows still exist, so
	 * the paths can still be read. An exception stops the remaining steps and is only logged.
	 */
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

	/**
	 * Writes FORM_ID and FORM_TYPE_ID, and each date only when it is set, on the row with this
	 * local _id. WORK_ORDER_ID, CREATION_DATE and MW_EVENT_ID are not touched. Setting SUBMIT_DATE
	 * moves the form from FORMS_TO_SEND to FORMS_SENT in the work order queries.
	 */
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
		// ORDER_NUM is a TEXT column in form_data, so values stored as text sort as text; for
		// example "10" comes before "9".
		return getFormDatas(" where FORM_ID = "+form_id+" order by ORDER_NUM");
	}
	
	/**
	 * The clause is appended directly after "from form_data", so it must be empty or start with a
	 * space.
	 */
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

	/**
	 * Looks up one data row by its local _id and returns null when it is absent.
	 */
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

	/**
	 * FORM_DATA_ID is not written, so it stays null and reads back as 0 until updateFormData sets
	 * it. The new _id is written back into formData.
	 */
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

	/**
	 * Changes only FORM_DATA_ID, FORM_TYPE_FIELD_ID and FIELD_DATA on the row with this local _id.
	 * FORM_ID, the field name, the value id and the order number keep their stored values.
	 */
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

	/**
	 * Sets the value of one field of a form, with datas serving as the in-memory copy of that
	 * form's rows. Every entry with the given field type id is updated, all of them when there are
	 * duplicates. If none matches, a new FormData with an empty field name is added to datas and
	 * inserted. Example: datas holding fields 4 and 7, called with 9, inserts a row for field 9
	 * and leaves datas with three entries.
	 */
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

			// The form id is set after the entry was added to datas but before insertFormData,
			// which writes it to the row.
			formData.setFormId(formId);
			long res2 = insertFormData(formData);
			Log.e("DatabaseHelper","insert FormData res: "+res2);
		}
	}

	/**
	 * Removes one data row by its local _id.
	 */
	public void deleteFormData(Integer formDataId){
		Log.d("DatabaseHelper","Delete FormData "+formDataId);
		this.deleteObjects("form_data", "_id=?", new String[] { String.valueOf(formDataId) });
	}
	
	/**
	 * Removes every data row of a form in one statement; the form row and its documents are left
	 * in place.
	 */
	public void deleteFormDatas(Integer formId){
		Log.d("DatabaseHelper","Delete FormData for form "+formId);
		this.deleteObjects("form_data", "FORM_ID=?", new String[] { String.valueOf(formId) });
	}
	/*
	 * MFC SERVICE QUERIES
	 */
	public ArrayList<MfcService> getMfcServices(String whereClause){
		// The clause follows "from mfc_service " and comes before a fixed order by, so it must not
		// contain its own order by. Services are sorted by ORDER_NUM, then SHORT_NAME, then NAME.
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

	/**
	 * Looks up one service by its primary key and returns null when it is absent. getWorkOrders
	 * and getMwTimeSheetLineServices call this once per row.
	 */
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

	/**
	 * Inserts only when the service id is not stored yet, and returns 0 otherwise;
	 * updateMfcService changes an existing service. The flags are stored as "Y" or "N".
	 */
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
	
	/**
	 * Updates every column except the key on the row with this MFC_SERVICE_ID and returns the
	 * count of rows changed, 0 when the service is not stored.
	 */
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
		// The key column is read by its own name because this query has no _id alias. Returns null
		// when the id is absent.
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

	/**
	 * Plain insert keyed on MOBILE_WORKER_SERVICE_ID. A duplicate id makes db.insert return -1 and
	 * leaves the stored row.
	 */
	public long insertMobileWorkerService(MobileWorkerService mobileWorkerService) {
		ContentValues cv = new ContentValues();
		cv.put("MOBILE_WORKER_SERVICE_ID", mobileWorkerService.getMobileWorkerServiceId());
		cv.put("MFC_SERVICE_ID", mobileWorkerService.getMfcServiceId());
		cv.put("MFC_MOBILE_WORKER_ID", mobileWorkerService.getMfcMobileWorkerId());
		cv.put("STATUS_ID", mobileWorkerService.getStatusId());
		SQLiteDatabase db = this.getWritableDatabase();
		return db.insert("mobile_worker_service", "MOBILE_WORKER_SERVICE_ID", cv);
	}
	
	/**
	 * Updates the row with the same key and returns the number of rows changed.
	 */
	public long updateMobileWorkerService(MobileWorkerService mobileWorkerService) {
		ContentValues cv = new ContentValues();
		cv.put("MOBILE_WORKER_SERVICE_ID", mobileWorkerService.getMobileWorkerServiceId());
		cv.put("MFC_SERVICE_ID", mobileWorkerService.getMfcServiceId());
		cv.put("MFC_MOBILE_WORKER_ID", mobileWorkerService.getMfcMobileWorkerId());
		cv.put("STATUS_ID", mobileWorkerService.getStatusId());
		SQLiteDatabase db = this.getWritableDatabase();
		return db.update("mobile_worker_service", cv, "MOBILE_WORKER_SERVICE_ID=?", new String[] { String.valueOf(mobileWorkerService.getMobileWorkerServiceId()) });
	}

	/**
	 * Removes one worker-service link by its key and logs the id.
	 */
	public void deleteMobileWorkerService(long id) {
		Log.d("DatabaseHelper","Delete MobileWorkerService with id "+id);
		this.deleteObjects("mobile_worker_service", "MOBILE_WORKER_SERVICE_ID=?", new String[] { String.valueOf(id)});
	}

	/**
	 * Looks up one form type by its primary key and returns null when it is absent.
	 */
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
	
	/**
	 * A service id of 0 or less drops the filter and returns every form type. Results are sorted
	 * by ORDER_NUM, then FORM_TYPE_ID.
	 */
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

	/**
	 * Inserts only when the form type is not stored yet; otherwise it returns 0 and the stored row
	 * stays unchanged.
	 */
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

	/**
	 * The constructor takes the parent id before the form type id, unlike the column order of the
	 * table.
	 */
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
	
	/**
	 * ORDER_NUM is an INTEGER column in form_type_field, so these fields sort numerically, even
	 * though the model receives the value as a string.
	 */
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

	/**
	 * Inserts only when the field id is not stored yet, else returns 0. Mandatory, read-only and
	 * hidden are stored as "Y" or "N".
	 */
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

	/**
	 * Looks up one allowed value by its primary key and returns null when it is absent.
	 */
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
	
	/**
	 * ORDER_NUM is a TEXT column in form_type_field_value, so values stored as text sort as text
	 * and not as numbers.
	 */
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

	/**
	 * Inserts only when the value id is not stored yet, else returns 0.
	 */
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

	/**
	 * Looks up one field type by its primary key and returns null when it is absent.
	 */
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
	
	/**
	 * Reads every field type in storage order.
	 */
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

	/**
	 * Inserts only when the field type id is not stored yet, else returns 0.
	 */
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
		// The clause follows "from attached_doc " and may begin with "where". An empty clause, as
		// resetDatabase passes, returns every document.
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

	/**
	 * Returns the documents of one form, matched on FORM_ID.
	 */
	public ArrayList<AttachedDoc> getFormAttachedDocs(int form_id) {
		return getAttachedDocs("where FORM_ID = " + form_id);
	}

	/**
	 * Returns documents of the work order itself, excluding those of its forms (FORM_ID 0), with
	 * the highest ATTACH_DOC_ID first. work_order_id is compared with WORK_ORDER_ID as stored on
	 * the documents; cleanData passes the order's Mframe id.
	 */
	public ArrayList<AttachedDoc> getWOAttachedDocs(int work_order_id) {
		return getAttachedDocs("where WORK_ORDER_ID = " + work_order_id + " and " +
				"FORM_ID = 0 order by ATTACH_DOC_ID desc");
	}

	/**
	 * Returns the first document matching the clause, or null.
	 */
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

	
	public AttachedDoc getAttachedDocByMfId(int mf_id){
		return getAttachedDoc("where ATTACH_DOC_ID = " + mf_id);
	}
	
	/**
	 * Selects documents whose ATTACH_DOC_ID is still null or 0. updateAttachedDoc sets that id,
	 * which takes a document out of this list.
	 */
	public ArrayList<AttachedDoc> getAttachedDocsToSend(){
		return getAttachedDocs(" where (ATTACH_DOC_ID is null or ATTACH_DOC_ID=0)");
	}
	
	/**
	 * Writes only ATTACH_DOC_ID on the row with this local _id and returns the number of rows
	 * changed.
	 */
	public int updateAttachedDoc(AttachedDoc attachedDoc,boolean ack){
		SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues cv =new ContentValues();
    	cv.put("ATTACH_DOC_ID", attachedDoc.getAttachDocId());
    	Log.e("DatabaseHelper", "update AD, AD_ATTACH_DOC_ID:"+attachedDoc.getAttachDocId());
    	int res = db.update("attached_doc", cv, "_id=?",new String[] { String.valueOf(attachedDoc.getId()) });
        return res;
	}
	
	/**
	 * Inserts when the document has no Mframe id (0) or that id is not stored yet. It updates the
	 * stored row when the id is positive and present. A stored negative id does neither, and 0 is
	 * returned. The return value is a row id or a count, and the document object's _id is not set.
	 */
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
	
	/**
	 * Looks up the document by local _id; an unknown id does nothing. When it is found, the file
	 * is deleted first if deleteFile is true, then the row.
	 */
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
	

	/**
	 * DATE_DAY is parsed with formatter, the full timestamp layout that insertOrUpdateMwTimeSheet
	 * writes. A parse failure is logged and leaves the date null.
	 */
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
	
	/**
	 * The clause follows "from MW_TIME_SHEET " and may begin with "where". Each row's date is
	 * parsed on its own.
	 */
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
	
	/**
	 * The value from getDateDay is turned into a Date and formatted with formatter, so the stored
	 * day keeps its time of day. Id 0 inserts and writes the new _id back; any other id updates
	 * that row. The method returns a row id or a count.
	 */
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
	
	
	/**
	 * DATE_DAY is parsed with dayFormatter. The kilometre, flex and journey columns are TEXT and
	 * are read with getDouble, so a null or empty value becomes 0.
	 */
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
	
	/**
	 * Runs the full list query and returns the first element, or null when nothing matched.
	 */
	public MwDay getMwDay(String whereClause){
		ArrayList<MwDay> found = getMwDays(whereClause);
		if (found.size()>0)
			return found.get(0);
		return null;
	}
	
	/**
	 * DATE_DAY is written with dayFormatter, which drops the time of day, so every moment of one
	 * day gives the same text. Lookups by day have to compare with that dd/MM/yyyy text. Id 0
	 * inserts and writes the new _id back; any other id updates that row.
	 */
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
	
	
	/**
	 * Runs the full list query and returns its first element, or null.
	 */
	public MwTimeSheetLine getMwTimeSheetLine(String whereClause){
		ArrayList<MwTimeSheetLine> found = getMwTimeSheetLines(whereClause);
		if (found.size()>0)
			return found.get(0);
		return null;
	}
	
	/**
	 * Returns every line of one time sheet, grouped by worker and, within a worker, ordered by the
	 * line's Mframe id.
	 */
	public ArrayList<MwTimeSheetLine> getMwTimeSheetLines(int mwTimeSheetId){
		return getMwTimeSheetLines(" where MW_TIME_SHEET_ID="+mwTimeSheetId
				+" order by MFC_MOBILE_WORKER_ID, MW_TIME_SHEET_LINE_ID");
	}
	
	/**
	 * Returns the lines of one worker in one time sheet, ordered by the line's Mframe id.
	 */
	public ArrayList<MwTimeSheetLine> getPersonMwTimeSheetLines(int mwTimeSheetId, int mfcMobileWorkerId){
		return getMwTimeSheetLines(" where MW_TIME_SHEET_ID="+mwTimeSheetId
				+" and MFC_MOBILE_WORKER_ID="+mfcMobileWorkerId
				+" order by MFC_MOBILE_WORKER_ID, MW_TIME_SHEET_LINE_ID");
	}

	/**
	 * The clause follows "from MW_TIME_SHEET_LINE ". Each row must have START_TIME and STOP_TIME
	 * as decimal digits and a non-null IS_LOCKED. Long.valueOf on a null or non-numeric time
	 * throws NumberFormatException out of this method, and so does equals on a null IS_LOCKED.
	 * DATE_DAY is parsed with dayFormatter.
	 */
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
	
	
	/**
	 * Writes every column. IS_LOCKED is always "Y" or "N", and DATE_DAY is written with
	 * dayFormatter, which keeps rows readable by getMwTimeSheetLines. Id 0 inserts and writes the
	 * new _id back; any other id updates that row.
	 */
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
	
	/**
	 * Removes one line by its local _id. Its MW_TIME_SHEET_LINE_SERVICE rows are left in place.
	 */
	public void deleteMwTimeSheetLine(int mwTimeSheetLineId){
		Log.d("DatabaseHelper","deleteMwTimeSheetLine "+mwTimeSheetLineId);
		deleteObjects("MW_TIME_SHEET_LINE", "_id=?"
				, new String[]{String.valueOf(mwTimeSheetLineId)});
	}
	
	/**
	 * The clause follows "from MW_TIME_SHEET_LINE_SERVICE ". Each row's MfcService is loaded by
	 * id, one extra query per row, and is null when the service is not stored.
	 */
	public ArrayList<MwTimeSheetLineService> getMwTimeSheetLineServices(String whereClause){
		ArrayList<MwTimeSheetLineService> services = new ArrayList<MwTimeSheetLineService>();
		SQLiteDatabase db = this.getReadableDatabase(); 
		Cursor cur = db.rawQuery("SELECT _id as _id"
		    		+", MW_TIME_SHEET_LINE_SERVICE_ID"
		    		+", MW_TIME_SHEET_LINE_ID"
		    		+", MFC_SERVICE_ID"
		    		+", HR_REP"
		    		+   " from MW_TIME_SHEET_LINE_SERVICE "+whereClause
		    		, new String[0]);
		cur.moveToFirst();
		    while (!cur.isAfterLast()) {
		    	MwTimeSheetLineService service = new MwTimeSheetLineService(
		    			cur.getInt(cur.getColumnIndex("_id"))
		    			,cur.getInt(cur.getColumnIndex("MW_TIME_SHEET_LINE_SERVICE_ID"))
		    			,cur.getInt(cur.getColumnIndex("MW_TIME_SHEET_LINE_ID"))
		    			,cur.getInt(cur.getColumnIndex("MFC_SERVICE_ID"))
		    			,cur.getString(cur.getColumnIndex("HR_REP"))
		    	);
		    	service.setService(getMfcService(service.getMfcServiceId()));
		    	services.add(service);
		      cur.moveToNext();
		     }
		cur.close();
		return services;
	}
	
	/**
	 * Id 0 inserts and writes the new _id back; any other id updates that row. Returns a row id or
	 * a count.
	 */
	public long insertOrUpdateMwTimeSheetLineService(MwTimeSheetLineService service){
    	ContentValues cv =new ContentValues();
    	cv.put("MW_TIME_SHEET_LINE_SERVICE_ID",service.getMwTimeSheetLineServiceId());
    	cv.put("MW_TIME_SHEET_LINE_ID",service.getMwTimeSheetLineId());
    	cv.put("MFC_SERVICE_ID",service.getMfcServiceId());
    	cv.put("HR_REP",service.getHrRep());
    	SQLiteDatabase db = this.getWritableDatabase();
    	long res ;
    	if( service.getId()==0 ){
    		Log.e("DatabaseHelper","insert MwTimeSheetLineService:"+cv);
    		res = db.insert("MW_TIME_SHEET_LINE_SERVICE","_id",cv);
    		service.setId(Long.valueOf(res).intValue());
    	}else{
    		Log.e("DatabaseHelper","update MwTimeSheetLineService:"+cv);
    		res = db.update("MW_TIME_SHEET_LINE_SERVICE", cv, "_id=?"
    				,new String[] { String.valueOf(service.getId()) });
    	}
    	return res;
	}
	
	/**
	 * Removes one line-service row by its local _id.
	 */
	public void deleteMwTimeSheetLineService(int mwTimeSheetLineServiceId){
		Log.d("DatabaseHelper","deleteMwTimeSheetLineService "+mwTimeSheetLineServiceId);
		deleteObjects("MW_TIME_SHEET_LINE_SERVICE", "_id=?"
				, new String[]{String.valueOf(mwTimeSheetLineServiceId)});
	}
	
	/**
	 * The delete path shared by the other methods. The filter uses ? placeholders bound from
	 * params, and the number of rows removed is returned. A null filter would remove every row of
	 * the table.
	 */
	public int deleteObjects(String table,String filter,String[] params){
		SQLiteDatabase db = this.getWritableDatabase();
		int count = db.delete(table, filter, params);
		return count;
	}
	
	

    /**
     * Supprime les données relatives au travail : ordre de travail, documents attachés...
     */
    public void resetDatabase() {
        // Clears the work tables one statement at a time, without a surrounding transaction.
        // mfc_customer, MW_TIME_SHEET_DAY, parameter and the reference tables are not in this
        // list, so their rows stay.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL ("DELETE FROM work_order;");
        db.execSQL ("DELETE FROM wo_mobile_worker;");
        db.execSQL ("DELETE FROM location;");
        db.execSQL ("DELETE FROM fc_assignment;");
        db.execSQL ("DELETE FROM mfc_financial_code;");
        db.execSQL ("DELETE FROM business_tier;");
        db.execSQL ("DELETE FROM mw_event;");
        db.execSQL ("DELETE FROM form;");
        db.execSQL ("DELETE FROM form_data;");
        db.execSQL ("DELETE FROM mfc_mobile_worker;");
        db.execSQL ("DELETE FROM passenger;");
        db.execSQL ("DELETE FROM tag;");
        db.execSQL ("DELETE FROM MW_TIME_SHEET_LINE;");
        db.execSQL ("DELETE FROM MW_TIME_SHEET_LINE_SERVICE;");
        db.execSQL ("DELETE FROM MW_TIME_SHEET;");
        db.execSQL ("DELETE FROM MW_DAY;");
        db.execSQL ("DELETE FROM mfc_vehicle;");
        db.execSQL ("DELETE FROM wo_service;");
        db.execSQL ("DELETE FROM mobile_worker_service;");

        // Suppression des docs attachés et de leurs fichiers
        ArrayList<AttachedDoc> adList = this.getAttachedDocs("");
        // Documents go one at a time through deleteAttachedDoc with true, so each stored file is
        // removed along with its row.
        for(AttachedDoc ad : adList) {
            this.deleteAttachedDoc(ad.getId(), true);
        }

        // updateParamValue creates the lastSyncDate row if it is missing and then sets it to an
        // empty string.
        this.updateParamValue("lastSyncDate", "");
    }

    /**
     * Supprime les données de référence du paramétrage (modèle, language...)
     */
    public void resetRefDatabase() {
        // Empties the reference tables. mf_mobile_app and app_features are cleared separately by
        // deleteMfMobileAppAndFeatures.
        SQLiteDatabase db = this.getWritableDatabase();
        
        db.execSQL ("DELETE FROM mfc_service;");
        db.execSQL ("DELETE FROM form_type;");
        db.execSQL ("DELETE FROM form_type_field;");
        db.execSQL ("DELETE FROM form_type_field_value;");
        db.execSQL ("DELETE FROM field_type;");
        db.execSQL ("DELETE FROM status;");
        db.execSQL ("DELETE FROM mw_status;");
        db.execSQL ("DELETE FROM location_category;");
        db.execSQL ("DELETE FROM str;");
    }

    /**
     * Supprime les paramètres utilisateur
     */
    public void resetUserData() {
        // Deletes every parameter row, including lastSyncDate. getParamValue recreates rows with
        // empty values as they are read again.
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL ("DELETE FROM parameter;");
    }

    /**
     * Crée la base de données et les tables correspondantes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist. SQLiteOpenHelper wraps this call in a
        // transaction, so an exception leaves no half-built schema. The local strings declared
        // below are the ones executed.
        Log.d("DatabaseHelper", "onCreate");
        final String CREATE_P_TABLE = "CREATE TABLE parameter (_id INTEGER PRIMARY KEY, NAME TEXT, VALUE TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_P_TABLE");
        db.execSQL (CREATE_P_TABLE);

        final String CREATE_MMA_TABLE = "CREATE TABLE mf_mobile_app (_id INTEGER PRIMARY KEY, MF_MOBILE_APP_ID INTEGER, NAME TEXT, STATUS TEXT, LM_DATE TEXT, APP_VERSION TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_MMA_TABLE");
        db.execSQL (CREATE_MMA_TABLE);

        final String CREATE_AF_TABLE = "CREATE TABLE app_features (_id INTEGER PRIMARY KEY, APP_FEATURES_ID INTEGER, TAG_NAME TEXT, TAG_VALUE TEXT, MF_MOBILE_APP_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_AF_TABLE");
        db.execSQL (CREATE_AF_TABLE);

        final String CREATE_WO_TABLE = "CREATE TABLE work_order (_id INTEGER PRIMARY KEY, WORK_ORDER_ID INTEGER, MFC_SERVICE_ID INTEGER NOT NULL, PLAN_START_TIME TEXT, PLAN_END_TIME TEXT, REP_START_TIME TEXT, REP_DURATION TEXT, DESCRIPTION TEXT, ADDRESS TEXT, SHORT_DESC TEXT, STATUS_ID INTEGER NOT NULL, REF_NUMBER TEXT, LM_COMMENT TEXT, LOCATION_ID INTEGER, BUSINESS_TIER_ID INTEGER, MFC_CUSTOMER_ID INTEGER, UPDATE_FLAG INTEGER, STRUCTURED_DESC TEXT, FC_ASSIGNMENT_ID INTEGER, MFC_VEHICLE_ID INTEGER, SUB_FCA_ID_LIST TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_WO_TABLE");
        db.execSQL (CREATE_WO_TABLE);

        final String CREATE_WOS_TABLE = "CREATE TABLE wo_service (_id INTEGER PRIMARY KEY, WORK_ORDER_ID INTEGER NOT NULL, MFC_SERVICE_ID INTEGER NOT NULL);";
        Log.d ("DatabaseHelper",  "CREATE_WOS_TABLE");
        db.execSQL (CREATE_WOS_TABLE);

        final String CREATE_WMW_TABLE = "CREATE TABLE wo_mobile_worker (_id INTEGER PRIMARY KEY, WO_MOBILE_WORKER_ID INTEGER, WORK_ORDER_ID INTEGER NOT NULL, MFC_MOBILE_WORKER_ID INTEGER, ORDER_NUM TEXT, STATUS_ID INTEGER, DESCRIPTION TEXT, PLAN_START_TIME TEXT, PLAN_END_TIME TEXT, ERP_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_WMW_TABLE");
        db.execSQL (CREATE_WMW_TABLE);

        final String CREATE_LOCATION_CATEGORY_TABLE = "CREATE TABLE location_category (LOCATION_CATEGORY_ID INTEGER PRIMARY KEY, SHORT_NAME TEXT, NAME TEXT, MFC_CUSTOMER_ID INTEGER, MF_CUSTOMER_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_LOCATION_CATEGORY_TABLE");
        db.execSQL (CREATE_LOCATION_CATEGORY_TABLE);

        final String CREATE_LOCATION_TABLE = "CREATE TABLE location (_id INTEGER PRIMARY KEY, LOCATION_ID INTEGER, LOCATION_CATEGORY_ID INTEGER, ID_STRING TEXT, SHORT_NAME TEXT, NAME TEXT, STREET_NAME TEXT, STREET_NR TEXT, POSTCODE TEXT, CITY TEXT, COUNTRY TEXT, WGS84_LATITUDE TEXT, WGS84_LONGITUDE TEXT, ERP_ID TEXT, BUSINESS_TIER_ID INTEGER, STATUS_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_LOCATION_TABLE");
        db.execSQL (CREATE_LOCATION_TABLE);

        final String CREATE_MFC_CUSTOMER_TABLE = "CREATE TABLE mfc_customer (MFC_CUSTOMER_ID INTEGER PRIMARY KEY, BUSINESS_TIER_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_MFC_CUSTOMER_TABLE");
        db.execSQL (CREATE_MFC_CUSTOMER_TABLE);

        final String CREATE_BS_TABLE = "CREATE TABLE business_tier (CONTACT_ID INTEGER PRIMARY KEY, FIRST_NAME TEXT, LAST_NAME TEXT, COMPANY_NAME TEXT, COMPANY_NR TEXT, PHONE TEXT, FAX TEXT, MOBILE TEXT, EMAIL TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_BS_TABLE");
        db.execSQL (CREATE_BS_TABLE);

        final String CREATE_MS_TABLE = "CREATE TABLE mfc_service (MFC_SERVICE_ID INTEGER PRIMARY KEY, PARENT_MFC_SERVICE_ID INTEGER, MFC_GROUP_TYPE_ID INTEGER, NAME TEXT, STR_ID INTEGER, SHORT_NAME TEXT, DESCRIPTION TEXT, GRAPHICAL_SYMBOL TEXT, IS_ONE_SHOT TEXT, QUICK_CHECKOUT TEXT, ASK_SIGNATURE TEXT, ASK_CUSTOMER_INFO TEXT, LOCATION_CATEGORY_ID INTEGER, ORDER_NUM INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_MS_TABLE");
        db.execSQL (CREATE_MS_TABLE);

        final String CREATE_FT_TABLE = "CREATE TABLE form_type (FORM_TYPE_ID INTEGER PRIMARY KEY, MFC_SERVICE_ID INTEGER, MF_CUSTOMER_ID INTEGER, NAME TEXT, DESCRIPTION TEXT, TITLE_STR_ID INTEGER, PAPER_REPORT_NAME TEXT, PAPER_REPORT_FORMAT TEXT, ORDER_NUM INTEGER, SUBMIT_STOPS_WO TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_FT_TABLE");
        db.execSQL (CREATE_FT_TABLE);

        final String CREATE_FTF_TABLE = "CREATE TABLE form_type_field (FORM_TYPE_FIELD_ID INTEGER PRIMARY KEY, FORM_TYPE_ID INTEGER, PARENT_ID INTEGER, FIELD_TYPE_ID INTEGER, NAME TEXT, ORDER_NUM INTEGER, ALIGNMENT TEXT, DATA_TYPE TEXT, FORMAT_MASK TEXT, LENGTH TEXT, LABEL_NAME TEXT, LABEL_STR_ID INTEGER, DEFAULT_VALUE TEXT, MANDATORY TEXT, READ_ONLY TEXT, HIDDEN TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_FTF_TABLE");
        db.execSQL (CREATE_FTF_TABLE);

        final String CREATE_FTFV_TABLE = "CREATE TABLE form_type_field_value (FORM_TYPE_FIELD_VALUE_ID INTEGER PRIMARY KEY, FORM_TYPE_FIELD_ID INTEGER, PARENT_ID INTEGER, FIELD_VALUE TEXT, FIELD_VALUE_STR_ID INTEGER, ORDER_NUM TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_FTFV_TABLE");
        db.execSQL (CREATE_FTFV_TABLE);

        final String CREATE_FIT_TABLE = "CREATE TABLE field_type (FIELD_TYPE_ID INTEGER PRIMARY KEY, NAME TEXT, ALIGNMENT TEXT, DATA_TYPE TEXT, FORMAT_MASK TEXT, LENGTH TEXT, DESCRIPTION TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_FIT_TABLE");
        db.execSQL (CREATE_FIT_TABLE);

        final String CREATE_EVT_TABLE = "CREATE TABLE mw_event (_id INTEGER PRIMARY KEY, MW_EVENT_TYPE_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, WO_MOBILE_WORKER_ID INTEGER, GPS_STATUS TEXT,LOCATION_PROVIDER TEXT,GPS_SATELLITE INTEGER, GPS_DATE TEXT,CREATION_DATE TEXT,GPS_SPEED TEXT, GPS_ALTITUDE INTEGER,GPS_HEADING TEXT, WGS84_LATITUDE TEXT,WGS84_LONGITUDE TEXT, WORK_ORDER_ID INTEGER, ID_STRING TEXT, FORM_ID INTEGER, MFC_FINANCIAL_CODE_ID INTEGER, MFC_FINANCIAL_CODE_NAME TEXT, LOCATION_ID INTEGER, LAST_MW_STATUS_ID INTEGER, PREVIOUS_MW_STATUS_ID INTEGER, MW_STATUS_COMMENT TEXT, MFC_SERVICE_ID_LIST TEXT, FC_ASSIGNMENT_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_EVT_TABLE");
        db.execSQL (CREATE_EVT_TABLE);

        final String CREATE_F_TABLE = "CREATE TABLE form (_id INTEGER PRIMARY KEY, FORM_ID INTEGER, WORK_ORDER_ID INTEGER, FORM_TYPE_ID INTEGER, SUBMIT_DATE TEXT,CREATION_DATE TEXT, DATE_SENT TEXT, MW_EVENT_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_F_TABLE");
        db.execSQL (CREATE_F_TABLE);

        final String CREATE_FD_TABLE = "CREATE TABLE form_data (_id INTEGER PRIMARY KEY, FORM_DATA_ID INTEGER, FORM_TYPE_FIELD_ID INTEGER, FORM_TYPE_FIELD_VALUE_ID INTEGER, FORM_ID INTEGER,FIELD_NAME TEXT, FIELD_DATA TEXT, ORDER_NUM TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_FD_TABLE");
        db.execSQL (CREATE_FD_TABLE);

        final String CREATE_AD_TABLE = "CREATE TABLE attached_doc (_id INTEGER PRIMARY KEY, ATTACH_DOC_ID INTEGER, NAME TEXT, DESCRIPTION TEXT, FILE_PATH TEXT, FORM_ID INTEGER, WORK_ORDER_ID INTEGER, EQUIPMENT_ID INTEGER, MFC_CUSTOMER_ID INTEGER, LOCATION_ID INTEGER, ORDER_NUM TEXT, MFC_MSG_ID INTEGER, CONTENT_TYPE TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_AD_TABLE");
        db.execSQL (CREATE_AD_TABLE);

        final String CREATE_PASS_TABLE = "CREATE TABLE passenger (_id INTEGER PRIMARY KEY, PASSENGER_PERSON_ID INTEGER, PASSENGER_KEY TEXT, PASSENGER_LOGIN_NAME TEXT, FIRST_NAME TEXT, LAST_NAME TEXT, STATUS_ID INTEGER, WORK_CODE TEXT, FC_ASSIGNMENT_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_PASS_TABLE");
        db.execSQL (CREATE_PASS_TABLE);

        final String CREATE_MWS_TABLE = "CREATE TABLE mw_status (MW_STATUS_ID INTEGER PRIMARY KEY, MW_RULE_SET_ID INTEGER, ACTUAL_STATUS_ID INTEGER, ACTUAL_STATUS_LEVEL INTEGER, MASTER_STATUS_ID INTEGER, IS_PERSISTENT TEXT, ASK_COMMENT TEXT, START_MW_EVENT_TYPE_ID INTEGER, STOP_MW_EVENT_TYPE_ID INTEGER, IS_BLIND TEXT, START_FORM_TYPE_ID INTEGER, STOP_FORM_TYPE_ID INTEGER, TAP_MW_STATUS_ID INTEGER, TRACKING_FREQUENCY INTEGER, STR_ID INTEGER, MFC_WORK_CODE_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_MWS_TABLE");
        db.execSQL (CREATE_MWS_TABLE);

        final String CREATE_S_TABLE = "CREATE TABLE status (STATUS_ID INTEGER PRIMARY KEY, NAME TEXT, SHORT_NAME TEXT, DESCRIPTION TEXT, ORDER_NUM TEXT, GRAPHICAL_SYMBOL TEXT, STR_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_S_TABLE");
        db.execSQL (CREATE_S_TABLE);

        final String CREATE_STR_TABLE = "CREATE TABLE str (ID INTEGER PRIMARY KEY, STR_ID INTEGER, STR TEXT, MF_LANGUAGE_ID INTEGER, OBJECT_NAME TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_STR_TABLE");
        db.execSQL (CREATE_STR_TABLE);

        final String CREATE_MFC_FINANCIAL_CODE_TABLE = "CREATE TABLE mfc_financial_code (_id INTEGER PRIMARY KEY, MFC_FINANCIAL_CODE_ID INTEGER, MF_CUSTOMER_ID INTEGER, REF_NUMBER TEXT, NAME TEXT, DESCRIPTION TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_MFC_FINANCIAL_CODE_TABLE");
        db.execSQL (CREATE_MFC_FINANCIAL_CODE_TABLE);

        final String CREATE_FC_ASSIGNMENT_TABLE = "CREATE TABLE fc_assignment (_id INTEGER PRIMARY KEY, FC_ASSIGNMENT_ID INTEGER, MFC_FINANCIAL_CODE_ID INTEGER, IS_PROJECT TEXT, FROM_DATE TEXT, TO_DATE TEXT, LOCATION_ID INTEGER, EQUIPMENT_ID INTEGER, CONTRACT_ORDER_ITEM_ID INTEGER, ERP_ID TEXT, MFC_SERVICE_ID INTEGER, FC_LEVEL INTEGER, PARENT_ERP_ID TEXT, STATUS_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_FC_ASSIGNMENT_TABLE");
        db.execSQL (CREATE_FC_ASSIGNMENT_TABLE);

        final String CREATE_TAG_TABLE = "CREATE TABLE tag (ID INTEGER PRIMARY KEY, TAG_ID INTEGER, STR TEXT, MF_CUSTOMER_ID INTEGER, TAG_TYPE_ID INTEGER, MOBILE_TERMINAL_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, LOCATION_ID INTEGER, EQUIPMENT_ID INTEGER, MFC_VEHICLE_ID INTEGER, MFC_FINANCIAL_CODE_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_TAG_TABLE");
        db.execSQL (CREATE_TAG_TABLE);

        final String CREATE_MMW_TABLE = "CREATE TABLE mfc_mobile_worker (MFC_MOBILE_WORKER_ID INTEGER PRIMARY KEY, MF_CUSTOMER_ID INTEGER, BUSINESS_TIER_ID INTEGER, LOGIN_NAME TEXT, HOME_LOCATION_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_MMW_TABLE");
        db.execSQL (CREATE_MMW_TABLE);

        final String CREATE_MTS_TABLE = "CREATE TABLE MW_TIME_SHEET (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_ID INTEGER, SUBMITTED_BY_MW_ID INTEGER, DATE_DAY TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_MTS_TABLE");
        db.execSQL (CREATE_MTS_TABLE);

        final String CREATE_MD_TABLE = "CREATE TABLE MW_DAY (_id INTEGER PRIMARY KEY, MW_DAY_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, MFC_VEHICLE_ID INTEGER, VEHICLE_REF TEXT, MOBILITY_ZONE_ID INTEGER, TRF_ZONE TEXT, MOBILITY_COMPENSATION TEXT, MEAL_ALLOWANCE TEXT, PAUSE_TAKEN TEXT, VEHICLE_KM TEXT, PRIVATE_KM TEXT, FLEX_PLUS TEXT, FLEX_MINUS TEXT, DATE_DAY TEXT, FORTH_JOURNEY_HR TEXT, BACK_JOURNEY_HR TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_MD_TABLE");
        db.execSQL (CREATE_MD_TABLE);

        final String CREATE_MTSL_TABLE = "CREATE TABLE MW_TIME_SHEET_LINE (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_LINE_ID INTEGER, MW_TIME_SHEET_ID INTEGER, MW_DAY_ID INTEGER, DATE_DAY TEXT, MW_STATUS_ID INTEGER, MFC_FINANCIAL_CODE_NAME TEXT, FC_ASSIGNMENT_ID INTEGER, ADDRESS TEXT, MFC_SERVICE_ID TEXT, MFC_MOBILE_WORKER_ID INTEGER, KM TEXT, MW_COMMENT TEXT, START_TIME TEXT, STOP_TIME TEXT, START_MW_EVENT_ID INTEGER, STOP_MW_EVENT_ID INTEGER, HRI TEXT, HRP TEXT,HRD TEXT, WORK_ORDER_ID INTEGER, IS_LOCKED TEXT, VALIDATION_STATUS_ID INTEGER, CREATION_DATE INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_MTSL_TABLE");
        db.execSQL (CREATE_MTSL_TABLE);

        final String CREATE_MV_TABLE = "CREATE TABLE mfc_vehicle (_id INTEGER PRIMARY KEY, MFC_VEHICLE_ID INTEGER, COMPANY_NR TEXT, NUMBERPLATE TEXT, DESCRIPTION TEXT, MFC_VEHICLE_CATEGORY_ID INTEGER, ERP_ID TEXT, LAST_MW_EVENT_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_MV_TABLE");
        db.execSQL (CREATE_MV_TABLE);

        final String CREATE_MWSV_TABLE = "CREATE TABLE mobile_worker_service (MOBILE_WORKER_SERVICE_ID INTEGER PRIMARY KEY, MFC_SERVICE_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, STATUS_ID INTEGER);";
        Log.d ("DatabaseHelper",  "CREATE_MWSV_TABLE");
        db.execSQL (CREATE_MWSV_TABLE);

        final String CREATE_MTSD_TABLE = "CREATE TABLE MW_TIME_SHEET_DAY (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_DAY_ID INTEGER, MW_TIME_SHEET_ID INTEGER, MW_DAY_ID INTEGER, MFC_MOBILE_WORKER_ID INTEGER, VALIDATION_STATUS_ID INTEGER, MFC_VEHICLE_ID INTEGER, VEHICLE_REF TEXT, MOBILITY_ZONE_ID INTEGER, TRF_ZONE TEXT, MOBILITY_COMPENSATION TEXT, MEAL_ALLOWANCE TEXT, PAUSE_TAKEN TEXT, VEHICLE_KM TEXT, PRIVATE_KM TEXT, FLEX_PLUS TEXT, FLEX_MINUS TEXT, DATE_DAY TEXT, FORTH_JOURNEY_HR TEXT, BACK_JOURNEY_HR TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_MTSD_TABLE");
        db.execSQL (CREATE_MTSD_TABLE);

        // This table has no static schema constant. Apart from here, it is created only by the
        // last step of onUpgrade.
        final String CREATE_MTSLS_TABLE = "CREATE TABLE MW_TIME_SHEET_LINE_SERVICE (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_LINE_SERVICE_ID INTEGER, MW_TIME_SHEET_LINE_ID INTEGER, MFC_SERVICE_ID INTEGER, HR_REP TEXT);";
        Log.d ("DatabaseHelper",  "CREATE_MTSLS_TABLE");
        db.execSQL (CREATE_MTSLS_TABLE);
    }

	/**
	 * Applies a series of table creations and column additions. Each step is
	 * attempted independently and failures (e.g. table or column already
	 * present) are ignored.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Except for one step, the steps do not check oldVersion, so every upgrade runs the whole
		// list. Statements that already took effect fail and are skipped. When a try block holds
		// several statements, a failure of one skips those after it in the same block.
		Log.d("DatabaseHelper", "UPGRADE from version " + oldVersion + " to version " + newVersion);

		try {
			// Creates each table only when it is missing. The existing-table error is caught, so
			// an existing table keeps its layout and its rows.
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

		// If WGS84_LATITUDE already exists, the statement fails and WGS84_LONGITUDE is not
		// attempted in this block.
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
			// Creates location only when it is missing. The column-count check further down deals
			// with location tables that have an older, shorter layout.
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
			// MFC_SERVICE_ID_LIST is not in the MW_TIME_SHEET_LINE layout that onCreate creates,
			// so only upgraded databases get this column.
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN MFC_SERVICE_ID_LIST TEXT;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE mw_status ADD COLUMN STR_ID INTEGER;");
		} catch (Exception e) {			}

		// if the location table has fewer columns than expected, drop it and recreate it
		// with the full column set
		try {
			// The query is only used to read the column set; getColumnCount gives the table's
			// column count even when no row matches. The current layout has 16 columns. A table
			// with 13 is dropped and recreated empty, losing its rows. One with 14 or 15 is kept,
			// and the later ERP_ID and STATUS_ID steps can add the rest.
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

		// Runs only for oldVersion 1 to 57. The last step of this method creates the table again,
		// empty, so line services stored before such an upgrade are lost.
		try {
			if (oldVersion > 0 && oldVersion < 58) // the old table only: initMframeData's call (0) keeps the day timesheet's services
				db.execSQL("DROP TABLE MW_TIME_SHEET_LINE_SERVICE;");
		} catch (Exception e) {			}
		
		try {
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN VEHICLE_REF TEXT;");
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN TRF_ZONE TEXT;");
			// VEHICLE_REF, TRF_ZONE and TRF_TYPE are not in the MW_TIME_SHEET_LINE layout that
			// onCreate creates, so only upgraded databases have them.
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN TRF_TYPE TEXT;");
		} catch (Exception e) {			}

		try {
			db.execSQL("ALTER TABLE MW_TIME_SHEET_LINE ADD COLUMN CREATION_DATE INTEGER;");
		} catch (Exception e) {			}
		
		try {
			// MW_DAY is created here with its full column set, so on a table made by this block
			// the ADD COLUMN steps for MW_DAY that follow fail and are skipped.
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
		} catch (Exception e) {			}

		try {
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

		try {
			// The last step recreates the line-service table dropped above for versions below 58.
			// On newer databases the table already exists, and the failure is ignored.
			db.execSQL("CREATE TABLE MW_TIME_SHEET_LINE_SERVICE (_id INTEGER PRIMARY KEY, MW_TIME_SHEET_LINE_SERVICE_ID INTEGER, MW_TIME_SHEET_LINE_ID INTEGER, MFC_SERVICE_ID INTEGER, HR_REP TEXT);");
		} catch (Exception e) {			}
	}
}
