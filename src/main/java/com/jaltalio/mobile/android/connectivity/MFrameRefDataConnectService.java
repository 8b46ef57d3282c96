/*
 * Pulls reference data from the server over XML-RPC and rebuilds the local reference tables from
 * it, as an IntentService that works through one intent at a time on its own worker thread.
 * onHandleIntent flags a sync on the application, builds a request map from values stored through
 * DatabaseHelper plus the current connectivity and location flags, calls
 * RPCFunctions.syncReferenceData and hands the returned map to parseResult. parseResult resets the
 * reference database, then walks each known key of the result, turning every element map into a
 * model object and writing it through the helper. Afterwards the application's status list is
 * refreshed, the sync flag cleared, an update broadcast, and an optional ResultReceiver is sent 0
 * on success or 1 otherwise.
 */
package com.jaltalio.mobile.android.connectivity;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AppFeatures;
import com.jaltalio.mobile.android.model.FieldType;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;
import com.jaltalio.mobile.android.model.LocationCategory;
import com.jaltalio.mobile.android.model.MfMobileApp;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MobileWorkerService;
import com.jaltalio.mobile.android.model.MwStatus;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.Str;
import com.jaltalio.mobile.android.util.MframeUtils;

import de.timroes.axmlrpc.XMLRPCClient;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;

/**
 * class to fetch reference data from the server
 *
 */
public class MFrameRefDataConnectService extends IntentService
{
	/**
	 * Full class name, used both as the log tag and, through super(TAG), as the worker thread
	 * name; a few log calls below use the literal "MFrameConnectService" instead.
	 */
	private static String TAG = MFrameRefDataConnectService.class.getName();
	
	/**
	 * Request parameters for the sync call, built anew on each intent that passes the credential
	 * check.
	 */
	HashMap workerData;
	
	/**
	 * Set at the start of onHandleIntent; parseResult reads this field, so it must only run after
	 * that assignment.
	 */
	DatabaseHelper dh;
		
	/**
	 * The system creates the service through this no-argument constructor.
	 */
	public MFrameRefDataConnectService()
	{
		super(TAG);
		Log.e(TAG, "MFrameRefDataConnectTask Service Created... ");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.e(TAG, "MFrameRefDataConnectTask Service Started... ");
	}

	/**
	 * Runs on the IntentService worker thread; the steps after the try block run whether the sync
	 * succeeded, was skipped or threw, so the sync flag set at the top is always cleared again.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		((MframeApplication) getApplication()).setSyncInProgress(true);
		
		ResultReceiver rec = null;
		
		// The receiver extra is optional; without it the outcome is only logged.
		if (intent.getParcelableExtra("receiver") != null) {
			rec = intent.getParcelableExtra("receiver");
		}
			
		// Kept in the field so parseResult can write through the same helper.
		dh = DatabaseHelper.getInstance(this);
		HashMap res = null;
		// Stays 1 when a stored value is empty or anything throws; becomes 0 only after
		// parseResult returns normally.
		int resultCode = 1; //default - error
		
		try {
			Log.d(TAG, "SYNC IN PROGRESS!!!!!!!!!!!!!!");

			// The client is built before the stored values are checked, so a malformed URL from
			// getMframeUrl plus "xmlrpc" throws here and is caught below, leaving the result code
			// at 1.
			XMLRPCClient client = new XMLRPCClient(
					new URL(((MframeApplication) this.getApplication())
							.getMframeUrl() + "xmlrpc"),
							dh.getParamValue("imei"), 
							dh.getParamValue("username"), MframeUtils.getAppVersion(this));			
			// Unit is seconds per the inline note; a timeout surfaces as an exception caught
			// below.
			client.setTimeout(60); // timeout=60s
			
			// All four stored values must be non-empty; if any is "", no call is made, nothing is
			// parsed and the receiver gets 1, yet the post-sync steps still run.
			if (!dh.getParamValue("imei").equals("") && 
				!dh.getParamValue("username").equals("") && 
				!dh.getParamValue("password").equals("") && 
				!dh.getParamValue("customer_ref").equals("")) {
				workerData = new HashMap();
				workerData.put("imei", dh.getParamValue("imei"));
				workerData.put("network_info", Connectivity.getConnectionName(this));
				// Roaming is sent as the string form of the boolean, while the two location flags
				// go in as returned by MframeUtils.
				workerData.put("network_roaming", String.valueOf(Connectivity.isRoaming(this)));
				workerData.put("gps_loc", MframeUtils.isGPSLocationActive(this));
				workerData.put("network_loc", MframeUtils.isNetworkLocationActive(this));
				workerData.put("username", dh.getParamValue("username"));
				workerData.put("password", dh.getParamValue("password"));
				// Only customer_ref is passed through evalCustomerRef; the other stored values are
				// sent as read.
				workerData.put("customer_ref", MframeUtils.evalCustomerRef(dh.getParamValue("customer_ref")));
				// The response must be a map; any other shape throws ClassCastException, which the
				// catch below turns into result code 1.
				res = (HashMap) client.call("RPCFunctions.syncReferenceData", workerData);
				parseResult(res);
				resultCode = 0;
			}
		} catch (Exception e) {
			// String.valueOf keeps a null exception message from reaching the log call as null;
			// the full stack trace goes in as the third argument.
			Log.e(TAG, String.valueOf(e.getMessage()), e);		
		}
		
		// res is still null here when the call was skipped or failed before returning.
		Log.e(TAG, "Sync finished, result:" + res);
	
		((MframeApplication) getApplication()).updateStatusList();
		((MframeApplication) this.getApplication()).setSyncInProgress(false);

		((MframeApplication)this.getApplication()).broadcastPassengerUpdate();
		
		// resultCode is 0 or 1 as set above; no result data Bundle is sent.
		if (rec != null) {
			rec.send(resultCode, null);
		}
		this.stopSelf();
	}

	/**
	 * Writes every section found in the server map into the database; a null map logs and returns
	 * without resetting anything. Each section is skipped when its key is absent, and all element
	 * values are cast to the boxed types listed, so a value of another XML-RPC type throws
	 * ClassCastException out to onHandleIntent, after the reset and any sections already written.
	 */
	private void parseResult(HashMap res) {
		if (res == null) {
			Log.d(TAG, "Null sync result");
		} else {			
			// Runs only once a non-null result has arrived, so a failed or skipped call leaves the
			// existing reference data in place.
			dh.resetRefDatabase ();
			
			Log.e(TAG, "MFrameRefDataConnectTask mwStatuses:" + res.get("mwStatuses"));
			if (res.get("mwStatuses") != null) {
				Object[] mwStatuses = (Object[]) res.get("mwStatuses");
				Log.d(TAG, "mwStatuses : " + mwStatuses.length);
				for (int i=0; i<mwStatuses.length; i++) {
					HashMap m_mwStatus = (HashMap) mwStatuses[i];
					// Boxed casts pass a missing key through as null rather than throwing; only a
					// present value of the wrong type fails.
					MwStatus mwStatus = new MwStatus((Integer) m_mwStatus.get("MW_STATUS_ID"), 
							(Integer) m_mwStatus.get("MW_RULE_SET_ID"),
							(Integer) m_mwStatus.get("ACTUAL_STATUS_ID"),
							(Integer) m_mwStatus.get("ACTUAL_STATUS_LEVEL"),
							(Integer) m_mwStatus.get("MASTER_STATUS_ID"),
							(Boolean) m_mwStatus.get("IS_PERSISTENT"),
							(Boolean) m_mwStatus.get("ASK_COMMENT"),
							(Integer) m_mwStatus.get("START_MW_EVENT_TYPE_ID"),
							(Integer) m_mwStatus.get("STOP_MW_EVENT_TYPE_ID"),
							(Boolean) m_mwStatus.get("IS_BLIND"),
							(Integer) m_mwStatus.get("START_FORM_TYPE_ID"),
							(Integer) m_mwStatus.get("STOP_FORM_TYPE_ID"),
							(Integer) m_mwStatus.get("TAP_MW_STATUS_ID"),
							(Integer) m_mwStatus.get("TRACKING_FREQUENCY"),
							(Integer) m_mwStatus.get("STR_ID"),
							(Integer) m_mwStatus.get("MFC_WORK_CODE_ID")
							);
					// The insert result is only logged, here and in the sections below.
					long i_res = dh.insertMwStatus(mwStatus);					
					Log.d(TAG, "insert m_mwStatus : " + m_mwStatus + " - " + i_res);
				}
			}
			
			Log.e(TAG, "MFrameRefDataConnectTask statuses:" + res.get("statuses"));
			if (res.get("statuses") != null) {
				Object[] statuses = (Object[]) res.get("statuses");
				Log.d(TAG, "statuses : " + statuses.length);
				for (int i=0; i<statuses.length; i++) {
					HashMap m_status = (HashMap) statuses[i];
					// ORDER_NUM is read as a String here but as an Integer for mfcServices, so
					// each cast must match the type the server sends for that list.
					Status status = new Status((Integer) m_status.get("STATUS_ID"), 
							(String) m_status.get("SHORT_NAME"), 
							(String) m_status.get("NAME"),
							(Integer) m_status.get("STR_ID"),
							(String) m_status.get("GRAPHICAL_SYMBOL"),
							(String) m_status.get("DESCRIPTION"),
							(String) m_status.get("ORDER_NUM")
							);
					long i_res = dh.insertStatus(status);					
					Log.d(TAG, "insert m_status : " + m_status + " - " + i_res);
				}
			}
			
			Log.e(TAG, "MFrameRefDataConnectTask mfcServices:" + res.get("mfcServices"));
			if (res.get("mfcServices") != null) {
				Object[] mfcServices = (Object[]) res.get("mfcServices");
				Log.d(TAG, "mfcServices : " + mfcServices.length);
				for (int i=0; i<mfcServices.length; i++) {
					HashMap m_mfcService = (HashMap) mfcServices[i];
					Log.d("MFrameConnectService", "insert m_mfcService : " + m_mfcService);
					// ASK_SIGNATURE and ASK_CUSTOMER_INFO are passed as empty strings for this
					// top-level list; only the service maps nested in mwServices below carry their
					// values.
					MfcService mfcService = new MfcService((Integer) m_mfcService.get("MFC_SERVICE_ID"), 
							(Integer) m_mfcService.get("PARENT_MFC_SERVICE_ID"), 
							(Integer) m_mfcService.get("MFC_GROUP_TYPE_ID"),
							(String) m_mfcService.get("NAME"),
							(Integer) m_mfcService.get("STR_ID"),
							(String) m_mfcService.get("SHORT_NAME"),
							(String) m_mfcService.get("DESCRIPTION"),
							(String) m_mfcService.get("GRAPHICAL_SYMBOL"),
							(String) m_mfcService.get("IS_ONE_SHOT"),
							(String) m_mfcService.get("QUICK_CHECKOUT"),
							(Integer) m_mfcService.get("LOCATION_CATEGORY_ID"),
							"",
							"",
							(Integer) m_mfcService.get("ORDER_NUM")
							);
					long i_res = dh.insertMfcService(mfcService);					
					Log.d(TAG, "insert m_mfcService : " + m_mfcService + " - " + i_res);
				}
			}
			
			
			// This section logs under the literal tag rather than TAG.
			Log.e("MFrameConnectService", "mwServices:" + res.get("mwServices"));
			if (res.get("mwServices") != null) {
				Object[] mobileWorkerServices = (Object[]) res.get("mwServices");
				Log.d("MFrameConnectService", "mwServices : " + mobileWorkerServices.length);
				for (int i=0; i<mobileWorkerServices.length; i++) {
					HashMap m_mobileWorkerService = (HashMap) mobileWorkerServices[i];
					
					// MOBILE_WORKER_SERVICE_ID is the key for the existence check below.
					MobileWorkerService mobileWorkerService = new MobileWorkerService(
							(Integer) m_mobileWorkerService.get("MOBILE_WORKER_SERVICE_ID"),
							(Integer) m_mobileWorkerService.get("MFC_SERVICE_ID"),
							(Integer) m_mobileWorkerService.get("MFC_MOBILE_WORKER_ID"),
							(Integer) m_mobileWorkerService.get("STATUS_ID")
							);
					// Mobile worker services are written by lookup then update or insert, unlike
					// the plain inserts in the other sections, so a duplicate id in the array
					// updates the row instead of inserting again.
					MobileWorkerService existing = dh.getMobileWorkerService (mobileWorkerService.getMobileWorkerServiceId());
					Log.d("MFrameConnectService", "insert m_mobileWorkerService : " + m_mobileWorkerService);
					if (existing != null) {
						dh.updateMobileWorkerService(mobileWorkerService);
					} else {
						dh.insertMobileWorkerService(mobileWorkerService);
					}
					
					// A nested MFC_SERVICE map is optional; when present it is written by the same
					// lookup-then-update-or-insert, so it can overwrite a row already inserted
					// from mfcServices above, this time with its ASK_SIGNATURE and
					// ASK_CUSTOMER_INFO values.
					if (m_mobileWorkerService.get("MFC_SERVICE") != null) {
						HashMap m_mfcService = (HashMap) m_mobileWorkerService.get("MFC_SERVICE");
						MfcService mfcService = new MfcService((Integer) m_mfcService.get("MFC_SERVICE_ID"), 
								(Integer) m_mfcService.get("PARENT_MFC_SERVICE_ID"), 
								(Integer) m_mfcService.get("MFC_GROUP_TYPE_ID"),
								(String) m_mfcService.get("NAME"),
								(Integer) m_mfcService.get("STR_ID"),
								(String) m_mfcService.get("SHORT_NAME"),
								(String) m_mfcService.get("DESCRIPTION"),
								(String) m_mfcService.get("GRAPHICAL_SYMBOL"),
								(String) m_mfcService.get("IS_ONE_SHOT"),
								(String) m_mfcService.get("QUICK_CHECKOUT"),
								(Integer) m_mfcService.get("LOCATION_CATEGORY_ID"),
								(String) m_mfcService.get("ASK_SIGNATURE"),
								(String) m_mfcService.get("ASK_CUSTOMER_INFO"),
								(Integer) m_mfcService.get("ORDER_NUM")
								);
						// Looked up by the id taken from the nested map, e.g. a nested service
						// with MFC_SERVICE_ID 12 that was already inserted above takes the update
						// branch.
						MfcService srvexisting = dh.getMfcService(mfcService.getMfcServiceId());
						Log.d("MFrameConnectService", "insert m_mfcService : " + m_mfcService);
						if (srvexisting == null) {
							dh.insertMfcService(mfcService);
						} else {
							dh.updateMfcService(mfcService);
						}
					}
						
					Log.d("MFrameConnectService", "insert mobileWorkerService : " + m_mobileWorkerService);
				}
			}
			
			Log.e(TAG, "MFrameRefDataConnectTask formTypes:" + res.get("formTypes"));
			if (res.get("formTypes") != null) {
				Object[] formTypes = (Object[]) res.get("formTypes");
				Log.d(TAG, "formTypes : " + formTypes.length);
				for (int i=0; i<formTypes.length; i++) {
					HashMap m_formType = (HashMap) formTypes[i];
					// Unlike most sections, SUBMIT_STOPS_WO is carried as a String, as are the
					// paper report name and format.
					FormType formType = new FormType((Integer) m_formType.get("FORM_TYPE_ID"), 
							(Integer) m_formType.get("MFC_SERVICE_ID"), 
							(Integer) m_formType.get("MF_CUSTOMER_ID"),
							(String) m_formType.get("NAME"),
							(String) m_formType.get("DESCRIPTION"),
							(Integer) m_formType.get("TITLE_STR_ID"),
							(String) m_formType.get("PAPER_REPORT_NAME"),
							(String) m_formType.get("PAPER_REPORT_FORMAT"),
							(Integer) m_formType.get("ORDER_NUM"),
							(String) m_formType.get("SUBMIT_STOPS_WO")
							);
					long i_res = dh.insertFormType(formType);					
					Log.d(TAG, "insert m_formType : " + m_formType + " - " + i_res);
				}
			}
			
			Log.e(TAG, "MFrameRefDataConnectTask formTypeFields:" + res.get("formTypeFields"));
			if (res.get("formTypeFields") != null) {
				Object[] formTypeFields = (Object[]) res.get("formTypeFields");
				Log.d(TAG, "formTypeFields : " + formTypeFields.length);
				for (int i=0; i<formTypeFields.length; i++) {
					HashMap m_formTypeField = (HashMap) formTypeFields[i];
					// PARENT_ID, FORM_TYPE_ID and FIELD_TYPE_ID are copied as received; no link to
					// the form types or field types written in this method is checked here.
					FormTypeField formTypeField = new FormTypeField((Integer) m_formTypeField.get("FORM_TYPE_FIELD_ID"), 
							(Integer) m_formTypeField.get("PARENT_ID"), 
							(Integer) m_formTypeField.get("FORM_TYPE_ID"),
							(Integer) m_formTypeField.get("FIELD_TYPE_ID"),
							(String) m_formTypeField.get("NAME"),
							(String) m_formTypeField.get("ORDER_NUM"),
							(String) m_formTypeField.get("ALIGNMENT"),
							(String) m_formTypeField.get("DATA_TYPE"),
							(String) m_formTypeField.get("FORMAT_MASK"),
							(String) m_formTypeField.get("LENGTH"),
							(String) m_formTypeField.get("LABEL_NAME"),
							(Integer) m_formTypeField.get("LABEL_STR_ID"),
							(String) m_formTypeField.get("DEFAULT_VALUE"),
							(String) m_formTypeField.get("MANDATORY"),
							(String) m_formTypeField.get("READ_ONLY"),
							(String) m_formTypeField.get("HIDDEN")
							);
					long i_res = dh.insertFormTypeField(formTypeField);					
					Log.d(TAG, "insert m_formTypeField : " + m_formTypeField + " - " + i_res);
				}
			}
			
			Log.e(TAG, "MFrameRefDataConnectTask formTypeFieldValues:" + res.get("formTypeFieldValues"));
			if (res.get("formTypeFieldValues") != null) {
				Object[] formTypeFieldValues = (Object[]) res.get("formTypeFieldValues");
				Log.d(TAG, "formTypeFieldValues : " + formTypeFieldValues.length);
				for (int i=0; i<formTypeFieldValues.length; i++) {
					HashMap m_formTypeFieldValue = (HashMap) formTypeFieldValues[i];
					// Field values refer to form type fields by FORM_TYPE_FIELD_ID and to a parent
					// by PARENT_ID, both copied as received.
					FormTypeFieldValue formTypeFieldValue = new FormTypeFieldValue((Integer) m_formTypeFieldValue.get("FORM_TYPE_FIELD_VALUE_ID"), 
							(Integer) m_formTypeFieldValue.get("PARENT_ID"), 
							(Integer) m_formTypeFieldValue.get("FORM_TYPE_FIELD_ID"),
							(String) m_formTypeFieldValue.get("ORDER_NUM"),
							(String) m_formTypeFieldValue.get("FIELD_VALUE"),
							(Integer) m_formTypeFieldValue.get("FIELD_VALUE_STR_ID")
							);
					long i_res = dh.insertFormTypeFieldValue(formTypeFieldValue);					
					Log.d(TAG, "insert m_formTypeFieldValue : " + m_formTypeFieldValue + " - " + i_res);
				}
			}
			
			Log.e(TAG, "MFrameRefDataConnectTask fieldTypes:" + res.get("fieldTypes"));
			if (res.get("fieldTypes") != null) {
				Object[] fieldTypes = (Object[]) res.get("fieldTypes");
				Log.d(TAG, "fieldTypes : " + fieldTypes.length);
				for (int i=0; i<fieldTypes.length; i++) {
					HashMap m_fieldType = (HashMap) fieldTypes[i];
					// Field types are written after the form type fields that carry FIELD_TYPE_ID,
					// since all tables were reset together and no ordering between them is
					// enforced here.
					FieldType fieldType = new FieldType((Integer) m_fieldType.get("FIELD_TYPE_ID"), 
							(String) m_fieldType.get("NAME"),
							(String) m_fieldType.get("ALIGNMENT"),
							(String) m_fieldType.get("DATA_TYPE"),
							(String) m_fieldType.get("FORMAT_MASK"),
							(String) m_fieldType.get("LENGTH"),
							(String) m_fieldType.get("DESCRIPTION")
							);
					long i_res = dh.insertFieldType(fieldType);
					Log.d(TAG, "insert m_fieldType : " + m_fieldType + " - " + i_res);
				}
			}
	
			Log.e(TAG, "locationCategories:" + res.get("locationCategories"));
			if (res.get("locationCategories") != null) {
				Object[] locationCategories = (Object[]) res.get("locationCategories");
				Log.d(TAG, "locationCategories : " + locationCategories.length);
				for (int i=0; i<locationCategories.length; i++) {
					HashMap m_locationCategory = (HashMap) locationCategories[i];
					// Both MFC_CUSTOMER_ID and MF_CUSTOMER_ID are read from each element and
					// passed on separately.
					LocationCategory locationCat = new LocationCategory((Integer) m_locationCategory.get("LOCATION_CATEGORY_ID"), 
							(String) m_locationCategory.get("SHORT_NAME"), 
							(String) m_locationCategory.get("NAME"),
							(Integer) m_locationCategory.get("MFC_CUSTOMER_ID"),
							(Integer) m_locationCategory.get("MF_CUSTOMER_ID")
							);
					long i_res = dh.insertLocationCategory(locationCat);
					Log.d(TAG, "insert m_locationCategory : " + m_locationCategory + " - " + i_res);
				}
			}
	
			Log.e(TAG, "strs:" + res.get("strs"));
			if (res.get("strs") != null) {
				Object[] strs = (Object[]) res.get("strs");
				Log.d(TAG, "strs : " + strs.length);
				for (int i=0; i<strs.length; i++) {
					HashMap m_str = (HashMap) strs[i];
					// The first constructor argument is fixed at 0 for every row; the remaining
					// four come from the element map.
					Str str = new Str (0, (Integer) m_str.get("STR_ID"), 
							(String) m_str.get("STR"),
							(Integer) m_str.get("MF_LANGUAGE_ID"),
							(String) m_str.get("OBJECT_NAME")
							);
					long i_res = dh.insertStr(str);
					Log.d(TAG, "insert m_str : " + m_str + " - " + i_res);
				}
			}

			Log.e(TAG, "mfMobileApps:" + res.get("mfMobileApps"));
			if (res.get("mfMobileApps") != null) {
				// Existing apps and their features are deleted only when the response carries
				// mfMobileApps; without that key they are kept as they were.
				dh.deleteMfMobileAppAndFeatures();
				Object[] mfMobileApps = (Object[]) res.get("mfMobileApps");
				for (int i=0; i<mfMobileApps.length; i++) {
					HashMap m_mfMobileApp = (HashMap) mfMobileApps[i];
					// LM_DATE is cast to Date, so the server must send it as an XML-RPC date
					// value.
					MfMobileApp mfMobileApp = new MfMobileApp((Integer) m_mfMobileApp.get("MF_MOBILE_APP_ID"),
							(String) m_mfMobileApp.get("NAME"),
							(String) m_mfMobileApp.get("STATUS"),
							(Date) m_mfMobileApp.get("LM_DATE"),
							(String) m_mfMobileApp.get("APP_VERSION")
							);
					long i_res = dh.insertMfMobileApp(mfMobileApp);
					Log.d(TAG, "insert m_mfMobileApp : " + m_mfMobileApp + " - " + i_res);
				}
				// appFeatures is read only inside this branch, so features in a response without
				// mfMobileApps are never written.
				Object[] appFeatures = (Object[]) res.get("appFeatures");
				// The null check in the loop condition lets appFeatures be absent, which writes no
				// features after the apps.
				for (int i=0; appFeatures != null && i<appFeatures.length; i++) {
					HashMap m_appFeatures = (HashMap) appFeatures[i];
					AppFeatures appFeature = new AppFeatures((Integer) m_appFeatures.get("APP_FEATURES_ID"),
							(Integer) m_appFeatures.get("MF_MOBILE_APP_ID"),
							(String) m_appFeatures.get("TAG_NAME"),
							(String) m_appFeatures.get("TAG_VALUE")
							);
					long i_res = dh.insertAppFeatures(appFeature);
					Log.d(TAG, "insert m_appFeatures : " + m_appFeatures + " - " + i_res);
				}
			}
			
		}
	}		
}
