package com.jaltalio.mobile.android.database;

import android.database.sqlite.SQLiteOpenHelper;

// Names of the database tables and their columns.
public class DatabaseHelper extends SQLiteOpenHelper {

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
	private static final String STR_ID                              = "ID";
	
	
	// TAG
	private static final String TAG_MOBILE_TERMINAL_ID  			= "MOBILE_TERMINAL_ID";
	private static final String TAG_TABLE 					        = "tag";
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
	
}
