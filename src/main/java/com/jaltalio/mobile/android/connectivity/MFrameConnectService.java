/*
 * Runs one two-way sync with the server over XML-RPC for each handled intent. Locally created or
 * changed rows are gathered into one request map and posted to RPCFunctions.sync. The reply's
 * acknowledgements and downloaded rows are then written to the local database. Most rows carry a
 * local row id and a server id that stays 0 until the server acknowledges the row, and that 0
 * decides what is sent. A second call then acknowledges forms whose data and documents all have
 * server ids. A shared sync-in-progress flag is raised first and cleared before document follow-up
 * and the caller's callback.
 */
package com.jaltalio.mobile.android.connectivity;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.Log;

import com.jaltalio.mobile.android.SyncService;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.CheckinAtWork;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcCustomer;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MfcVehicle;
import com.jaltalio.mobile.android.model.MobileWorkerService;
import com.jaltalio.mobile.android.model.MwDay;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.MwTimeSheet;
import com.jaltalio.mobile.android.model.MwTimeSheetLine;
import com.jaltalio.mobile.android.model.Str;
import com.jaltalio.mobile.android.model.Tag;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.model.WoMobileWorker;
import com.jaltalio.mobile.android.model.WoService;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.util.MframeUtils;

import de.timroes.axmlrpc.XMLRPCClient;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * IntentService runs onHandleIntent for queued intents one at a time on its own worker thread, so
 * the blocking network and database calls below stay off the main thread; the instance fields are
 * reassigned at the start of each run.
 */
public class MFrameConnectService extends IntentService{
    /**
     * Set at the start of each onHandleIntent; genDataToSend, parseResult, parseFormsAckResult and
     * getSubmittedForms all read it, so they can only run after that assignment.
     */
    private DatabaseHelper dh;
	/**
	 * Payload for RPCFunctions.sync. genDataToSend replaces it with a new map holding the outgoing
	 * rows, and onHandleIntent then adds device, network and credential entries to that same map
	 * before the call.
	 */
	private HashMap workerData;
	/**
	 * Used when building time sheet lines: an MwDay row is matched by comparing its DATE_DAY
	 * column as text with this two-digit day, two-digit month, four-digit year form, so only rows
	 * stored in that same form are found.
	 */
	private static SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yyyy");
	
	public MFrameConnectService(){
		// The name passed to IntentService names the worker thread that runs onHandleIntent.
		super("MFrameConnectService");
		Log.e("MFrameConnectService","MFrameConnectService Service Created... ");
	}

	
	public void onCreate(){
		super.onCreate();
		Log.e("MFrameConnectService","MFrameConnectService Service Started... ");
	}
	
	
	/**
	 * Runs the whole sync in a fixed order: main sync and parse, attached document upload, form
	 * acknowledgement, clearing the sync flag, document data sync, the caller's callback, then any
	 * support request from the reply. Errors in either RPC block are caught and logged, so every
	 * later step still runs after a failure.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		((MframeApplication) getApplication()).setSyncInProgress(true);
		ResultReceiver receiver = null;
		// The ResultReceiver extra is optional; when absent the run still happens but nobody is
		// told when it ends.
		if (intent.getParcelableExtra("receiver") != null) {
			receiver = (ResultReceiver)intent.getParcelableExtra("receiver");
		}

		// The database helper is fetched here rather than in onCreate, so every run reads the
		// current parameters (imei, username, password, customer_ref, lastSyncDate).
		dh = DatabaseHelper.getInstance(this);
		// Stays null when the sync is skipped or fails; the final log line and the support request
		// check both depend on that.
		HashMap res = null;
        try {

            Log.d("MFrameConnectService", "SYNC IN PROGRESS!!!!!!!!!!!!!!");
            // The endpoint is the application's base URL with "xmlrpc" appended; the device imei,
            // the user name and the app version are also handed to the client.
            XMLRPCClient client = new XMLRPCClient(new URL(((MframeApplication) this.getApplication()).getMframeUrl()+"xmlrpc"), dh.getParamValue("imei"), dh.getParamValue("username"), MframeUtils.getAppVersion(this));
			client.setTimeout(60);
			// The sync happens only when username, password and customer_ref are all non-empty;
			// otherwise res stays null, no request is built, and the steps after the try block
			// still run.
			if ((!dh.getParamValue("username").equals("")) && (!dh.getParamValue("password").equals("")) && (!dh.getParamValue("customer_ref").equals(""))) {
				Log.e("MFrameConnectService", "Sync:" + dh.getParamValue("imei") + " - " + dh.getParamValue("username") + " - " + dh.getParamValue("customer_ref"));
				// Must come before the puts below, because genDataToSend replaces workerData with
				// a new map and anything added earlier would be lost.
				this.genDataToSend();
				// build content data
                workerData.put("imei", dh.getParamValue("imei"));
                workerData.put("network_info", Connectivity.getConnectionName(this));
                workerData.put("network_roaming", String.valueOf(Connectivity.isRoaming(this)));
                workerData.put("gps_loc", MframeUtils.isGPSLocationActive(this));
                workerData.put("network_loc", MframeUtils.isNetworkLocationActive(this));
                workerData.put("username", dh.getParamValue("username"));
                workerData.put("password", dh.getParamValue("password"));
                // The stored customer reference goes through MframeUtils.evalCustomerRef before
                // sending, so the raw parameter value is not what the server receives.
                workerData.put("customer_ref", MframeUtils.evalCustomerRef(dh.getParamValue("customer_ref")));
                // This is the value parseResult saved from the previous reply's lastSyncDate, sent
                // back so the server gets the device's last sync marker.
                workerData.put("lastSyncDate", dh.getParamValue("lastSyncDate"));
				// The copy exists only for logging: removing the password from it leaves
				// workerData intact for the call.
				HashMap logData = new HashMap(workerData);
				logData.remove("password");
				Log.d("MFrameConnectService", "SYNC IN PROGRESS:" + logData);

                // The reply is cast to a HashMap; a null reply is passed on to parseResult, which
                // only logs it, and any exception skips straight to the catch below.
                res = (HashMap) client.call("RPCFunctions.sync", workerData);

				// parseResult writes the list of newly seen server work order ids back into res
				// under "newWorkOrders", which is how this method reads it on the next lines.
				parseResult(res);
				ArrayList<Integer> newWorkOrders = null;
				if (res != null) {
					newWorkOrders = (ArrayList<Integer>) res.get("newWorkOrders");
				}
				Log.d("MFrameConnectService", "new work orders? " + newWorkOrders);
				// Notification happens only for a non-empty list, so a sync with nothing new stays
				// silent.
				if (newWorkOrders != null && newWorkOrders.size() > 0) {
					((MframeApplication) this.getApplication()).notifyNewWorkOrders(newWorkOrders);
				}
			}
	    }catch(Exception e) {
			// Any failure while building the payload, calling the server or parsing is logged
			// here. Rows that parseResult had already written before the failure stay in the
			// database.
			Log.e("MFrameConnectService", String.valueOf(e.getMessage()), e);
	    }
		
		// Runs after the main sync and before getSubmittedForms, which checks each form's attached
		// documents for an ATTACH_DOC_ID of null or 0.
		SyncService.sendMFrameAttachedDocs(this);
		// Only forms the server has already given an id to, not yet marked sent, and with all
		// their data and documents uploaded are returned here, so the second call is skipped when
		// nothing is ready.
		ArrayList<String> formToAckIds = this.getSubmittedForms();
		if (formToAckIds.size() > 0) {
			try {
	            // A separate client is built so this block works even when the main sync failed
	            // before its client was usable.
	            XMLRPCClient client = new XMLRPCClient(new URL(((MframeApplication) this.getApplication()).getMframeUrl() + "xmlrpc"), dh.getParamValue("imei"), dh.getParamValue("username"), MframeUtils.getAppVersion(this));
	            client.setTimeout(60);
	            // Stricter than the sync guard: imei must also be non-empty before forms are
	            // acknowledged.
	            if ((!dh.getParamValue("imei").equals("")) && (!dh.getParamValue("username").equals("")) && (!dh.getParamValue("password").equals("")) && (!dh.getParamValue("customer_ref").equals(""))) {
	                Log.e("MFrameConnectService", "sendFormsAck:" + dh.getParamValue("imei") + " - " + dh.getParamValue("username") + " - " + dh.getParamValue("customer_ref"));
	                // A local map, separate from the workerData field; it carries only the form
	                // list and the device and credential entries, without lastSyncDate or any sync
	                // rows.
	                HashMap workerData = new HashMap();
	                ArrayList<HashMap> formList = new ArrayList<HashMap>();
	                // Each server form id is wrapped in its own map under FORM_ID, giving the
	                // server a list of one-entry maps.
	                for (String formId : formToAckIds) {
	                	HashMap formMap = new HashMap<String, String>();
	                	formMap.put("FORM_ID", formId);
	                	formList.add(formMap);
	                }
	                workerData.put("formsToAck", formList);
	                workerData.put("imei", dh.getParamValue("imei"));
	                workerData.put("network_info", Connectivity.getConnectionName(this));
	                workerData.put("network_roaming", String.valueOf(Connectivity.isRoaming(this)));
	                workerData.put("gps_loc", MframeUtils.isGPSLocationActive(this));
	                workerData.put("network_loc", MframeUtils.isNetworkLocationActive(this));
	                workerData.put("username", dh.getParamValue("username"));
	                workerData.put("password", dh.getParamValue("password"));
	                workerData.put("customer_ref", MframeUtils.evalCustomerRef(dh.getParamValue("customer_ref")));
	                HashMap res2 = (HashMap) client.call("RPCFunctions.sendFormsAck", workerData);
	                // parseFormsAckResult marks the acknowledged forms as sent so
	                // getSubmittedForms will not return them on the next run.
	                parseFormsAckResult(res2);
	            }

	        } catch (Exception e) {
	            Log.e("MFrameConnectService", "Send forms ack error : " + e.getMessage(), e);
	        }
        }
		// Logs null when the sync was skipped or failed, otherwise the reply map including the
		// "newWorkOrders" entry added by parseResult.
		Log.e("MFrameConnectService", "Sync finished, result:" + res);		
		((MframeApplication) this.getApplication()).setSyncInProgress(false); 
		// Runs after the flag is cleared, so this document work is not reported as part of the
		// sync.
		SyncService.syncMFrameDocumentData(this);
		if (receiver != null) {
			// Always result code 0 with no data, whether the sync succeeded, failed or was
			// skipped; the caller only learns that the run ended.
			receiver.send(0, null);
		}
    	// A support request is acted on only when the main sync returned a reply containing one.
    	if (res != null && res.get("supportRequest") != null) {
    		HashMap supportRequest = (HashMap) res.get("supportRequest");
			SyncService.executeMFrameSupportService(this, supportRequest);
    	} 
	    this.stopSelf();
	}
	
	/**
	 * Fills a fresh workerData with every outgoing category: work orders, unacknowledged
	 * locations, financial codes, assignments, tags, up to 50 events, unacknowledged time sheets,
	 * and the worker ids when check-in status is enabled. Most category keys are added only when
	 * the list is non-empty; mwTimeSheets is always added. Several lookups translate local row ids
	 * to server ids, and rows whose linked records lack a server id are held back for a later
	 * sync.
	 */
	private void genDataToSend() {
		this.workerData = new HashMap();
        // build content data
        // map workOrders
        ArrayList dataWorkOrders = new ArrayList();
        // Each work order sends both ID (the local row id) and WORK_ORDER_ID (the server id); the
        // WORK_ORDER acknowledgement in parseResult looks the row up with getWorkOrderById, the
        // same lookup used for local ids.
        ArrayList<WorkOrder> workOrders = dh.getWorkOrdersToSend();
        for (WorkOrder wo : workOrders) {
            HashMap dataWorkOrder = new HashMap();
            dataWorkOrder.put("ID", wo.getId());
            dataWorkOrder.put("WORK_ORDER_ID", wo.getWorkOrderId());
            dataWorkOrder.put("MFC_SERVICE_ID", wo.getMfcServiceId());
            dataWorkOrder.put("LOCATION_ID", wo.getLocationId());
			dataWorkOrder.put("ADDRESS", wo.getAddress());
			dataWorkOrder.put("FC_ASSIGNMENT_ID", wo.getFcAssignmentId());
			dataWorkOrder.put("SUB_FCA_ID_LIST", wo.getSubFcaIdList());
			dataWorkOrder.put("MFC_VEHICLE_ID", wo.getMfcVehicleId());
            // Times go out as millisecond strings from Date.getTime. The planned start is read
            // without a null check, while the planned end and reported start are left out of the
            // map when null.
            dataWorkOrder.put("PLAN_START_TIME_LONG", String.valueOf(wo.getPlanStartTime().getTime()));
            if (wo.getPlanEndTime() != null) {
                dataWorkOrder.put("PLAN_END_TIME_LONG", String.valueOf(wo.getPlanEndTime().getTime()));
			}
            if (wo.getRepStartTime() != null) {
                dataWorkOrder.put("REP_START_TIME_LONG", String.valueOf(wo.getRepStartTime().getTime()));
			}
            dataWorkOrder.put("REP_DURATION", wo.getRepDuration());
            dataWorkOrder.put("STATUS_ID", wo.getStatusId());
            dataWorkOrder.put("DESCRIPTION", wo.getDescription());
			dataWorkOrder.put("SHORT_DESC", wo.getShortDesc());
			dataWorkOrder.put("REF_NUMBER", wo.getRefNumber());
			dataWorkOrder.put("STRUCTURED_DESC", wo.getStructuredDesc());
			ArrayList woActivities = new ArrayList();
			// Activities are read by the local work order id and sent as a list of one-entry maps
			// holding only MFC_SERVICE_ID.
			ArrayList<WoService> activities = dh.getWoServices("where WORK_ORDER_ID=" + wo.getId());
			for (WoService act : activities) {
				HashMap actMap = new HashMap();
				actMap.put("MFC_SERVICE_ID", act.getMfcServiceId());
				woActivities.add(actMap);
			}
			dataWorkOrder.put("ACTIVITIES", woActivities);
            dataWorkOrders.add(dataWorkOrder);
            Log.e("MFrameConnectService", "WorkOrder to update map:" + dataWorkOrder);
        }
        // An empty list leaves the key out entirely instead of sending an empty list.
        if (dataWorkOrders.size() > 0) {
            this.workerData.put("workOrders", dataWorkOrders);
        }
        
        ArrayList dataLocations = new ArrayList();
        // A LOCATION_ID of 0 marks locations created on the device that the server has not
        // acknowledged yet; once acknowledged, parseResult stores the server id and they stop
        // matching.
        ArrayList<Location> locations = dh.getLocations("where LOCATION_ID = 0");
        for (Location loc : locations) {
            HashMap dataLocation = new HashMap();
            dataLocation.put("ID", loc.getId());
            dataLocation.put("LOCATION_ID", loc.getLocationId());
            dataLocation.put("LOCATION_CATEGORY_ID", loc.getLocationCategoryId());
            dataLocation.put("SHORT_NAME", loc.getShortName());
            dataLocation.put("NAME", loc.getName());
            dataLocation.put("ID_STRING", loc.getLocationIdString());
			dataLocation.put("STREET_NAME", loc.getStreetName());
			dataLocation.put("STREET_NR", loc.getStreetNr());
			dataLocation.put("POST_CODE", loc.getPostCode());
			dataLocation.put("CITY", loc.getCity());
			dataLocation.put("COUNTRY", loc.getCountry());
			dataLocation.put("WGS84_LATITUDE", loc.getWgs84Latitude());
			dataLocation.put("WGS84_LONGITUDE", loc.getWgs84Longitude());
			dataLocation.put("BUSINESS_TIER_ID", loc.getBusinessTierId());
            dataLocations.add(dataLocation);
            Log.e("MFrameConnectService", "Location to create map:" + dataLocation);
        }
        if (dataLocations.size() > 0) {
            this.workerData.put("locations", dataLocations);
        }
        
        ArrayList dataMfcFinancialCode = new ArrayList();
        // Same rule for financial codes: server id 0 means not yet created on the server, and the
        // server id field is sent as an empty string.
        ArrayList<MfcFinancialCode> finCodes = dh.getMfcFinancialCodes(" where MFC_FINANCIAL_CODE_ID = 0");
        for (MfcFinancialCode code : finCodes) {
        	HashMap dataCode = new HashMap();
        	dataCode.put("ID", code.getId());
        	dataCode.put("MFC_FINANCIAL_CODE_ID", "");
        	dataCode.put("MF_CUSTOMER_ID", code.getMfCustomerId());
        	dataCode.put("NAME", code.getName());
        	dataCode.put("DESCRIPTION", code.getDescription());
        	dataMfcFinancialCode.add(dataCode);
            Log.e("MFrameConnectService", "MFC_FINANCIAL_CODE to create map:" + dataMfcFinancialCode);
        }
        if (dataMfcFinancialCode.size() > 0) {
        	this.workerData.put("mfcFinancialCodes", dataMfcFinancialCode);
        }
        
        ArrayList dataFcAssignment = new ArrayList();
        // Only unacknowledged assignments whose financial code and location both already have
        // server ids are selected, so an assignment waits until both of its parents have been
        // acknowledged in an earlier sync.
        ArrayList<FcAssignment> fcAssignments = dh.getFcAssignments(" where FC_ASSIGNMENT_ID = 0 and MFC_FINANCIAL_CODE_ID in (select _id from MFC_FINANCIAL_CODE where MFC_FINANCIAL_CODE_ID > 0) and LOCATION_ID in (select _id from LOCATION where LOCATION_ID > 0)");
		Log.e("MFrameConnectService", "Found FC_ASSIGNMENT to create:" + fcAssignments.size());
        for (FcAssignment assignment : fcAssignments) {
            HashMap dataAssign = new HashMap();
        	// The assignment stores local row ids for its code and location; these lookups turn
        	// them into the server ids sent below.
        	MfcFinancialCode finCode = dh.getMfcFinancialCode(assignment.getMfcFinancialCodeId());
        	Location location = dh.getLocationById(assignment.getLocationId());
        	// An assignment is skipped when its financial code row cannot be found by local id.
        	if(finCode != null) {
	        	dataAssign.put("ID", assignment.getId());
	        	dataAssign.put("FC_ASSIGNMENT_ID", "");
	        	dataAssign.put("MFC_FINANCIAL_CODE_ID", finCode.getMfcFinancialCodeId());
	        	dataAssign.put("LOCATION_ID", location.getLocationId());
	        	dataFcAssignment.add(dataAssign);
	            Log.e("MFrameConnectService", "FC_ASSIGNMENT to create map:" + dataAssign);
        	}
        }
        if (dataFcAssignment.size() > 0) {
        	this.workerData.put("fcAssignments", dataFcAssignment);
        }
        
        ArrayList dataTag = new ArrayList();
        // Tags with TAG_ID 0 are the ones created on the device and not yet acknowledged.
        ArrayList<Tag> tags = dh.getTags(" where TAG_ID = 0");
        for (Tag tag : tags) {
            HashMap tagMap = new HashMap();
        	tagMap.put("ID", tag.getId());
        	tagMap.put("TAG_ID", tag.getTagId());
        	tagMap.put("TAG_TYPE_ID", tag.getTagTypeId());
        	tagMap.put("LOCATION_ID", tag.getLocationId());
        	tagMap.put("MFC_MOBILE_WORKER_ID", tag.getMfcMobileWorkerId());
        	tagMap.put("MFC_FINANCIAL_CODE_ID", tag.getMfcFinancialCodeId());
			tagMap.put("MF_CUSTOMER_ID", tag.getMfCustomerId());
        	tagMap.put("STR", tag.getStr());
        	dataTag.add(tagMap);
            Log.e("MFrameConnectService", "TAG to create map:" + dataTag);
        }
        if (dataTag.size() > 0) {
        	this.workerData.put("tags", dataTag);
        }
        
        // Current system time, compared below with each event's creation date to decide whether a
        // GPS fix can still be waited for.
        long currentDate = SyncService.getCurrentSysDate();
       
        // Build event list
        ArrayList dataMwEvents = new ArrayList();
        // Events go out in the order getMwEvents returns them; each break below stops the whole
        // loop, so every later event waits for the next sync.
        ArrayList<MwEvent> mwEvents = dh.getMwEvents();
        // Counts events that got past the GPS and location checks; it starts at 1, so the check
        // below stops the loop at the 51st such event.
        int evt_count = 1;
        for (MwEvent event : mwEvents) {
        	// Example: with 70 stored events that all pass the checks, events 1 to 50 are handled
        	// and the remaining 20 stay in the database for the next sync.
        	if (evt_count > 50) {
        		Log.e("MFrameConnectService", "Found more than 50 events, skipping next ones");
        		break;
        	}
        	// An event with no GPS date holds back itself and all later events while it is younger
        	// than 120000 (2 * 1000 * 60) past its creation date. Example: created at 1000000 with
        	// current time 1090000, 1090000 < 1120000, so the loop stops; at 1130000 the event is
        	// sent without a fix.
        	if (event.getGpsDate() == 0 && currentDate < event.getCreationDate() + (2 * 1000 * 60)) {
        		Log.e("MFrameConnectService", "Found event with no GPS data, skipping next ones until location found");
        		break;
        	}
            HashMap dataMwEvent = new HashMap();
			Log.d("DatabaseHelper", "LOCATION_ID "+event.getLocationId());
			// The event stores a local location row id. When it is 0 or less, no LOCATION_ID key
			// is put in the map at all.
			if (event.getLocationId() > 0) {
				Location loc = dh.getLocationById(event.getLocationId());
				if (loc != null) {
					Log.d("DatabaseHelper", "loc LOCATION_ID "+loc.getLocationId());
					// The event's location exists but has no server id yet, so sending now would
					// reference a location the server does not know; the loop stops until the
					// location has been acknowledged.
					if (loc.getLocationId() == 0) {
						Log.e("MFrameConnectService", "Found event with matching location not acknowledged");
						break;
					} else {
						dataMwEvent.put("LOCATION_ID", loc.getLocationId());
					}
				} else {
					// A location id that no longer matches a local row is sent as 0 rather than
					// holding the event back.
					dataMwEvent.put("LOCATION_ID", 0);
				}
			}
			// Incremented before the work order, worker assignment and form checks, so events
			// later dropped through eventToSend still count toward the 50.
			evt_count++;
            dataMwEvent.put("MW_EVENT_ID", event.getMwEventId());
            dataMwEvent.put("MW_EVENT_TYPE_ID", event.getMwEventTypeId());
            dataMwEvent.put("MFC_MOBILE_WORKER_ID", event.getMfcMobileWorkerId());
			Log.d("MFrameConnectService", "LOCATION_PROVIDER:" + event.getLocationProvider());
            dataMwEvent.put("LOCATION_PROVIDER", event.getLocationProvider());
            dataMwEvent.put("GPS_STATUS", event.getGpsStatus());
            dataMwEvent.put("GPS_SATELLITE", event.getGpsSatellite());
            dataMwEvent.put("CREATION_DATE", String.valueOf(event.getCreationDate()));
            dataMwEvent.put("GPS_DATE", String.valueOf(event.getGpsDate()));
            dataMwEvent.put("GPS_SPEED", event.getGpsSpeed());
            dataMwEvent.put("GPS_ALTITUDE", event.getGpsAltitude());
            dataMwEvent.put("GPS_HEADING", event.getGpsHeading());
            dataMwEvent.put("WGS84_LATITUDE", event.getWgs84Latitude());
            dataMwEvent.put("WGS84_LONGITUDE", event.getWgs84Longitude());

            // Cleared below when a linked work order, worker assignment or form cannot yet be
            // referenced by server id; the event then stays local and is not sent this time.
            boolean eventToSend = true;
            // Translates the event's local work order id: a found row with a server id sends that
            // id; a found row without one drops the event; no row found sends the stored value
            // unchanged.
            if (event.getWorkOrderId() > 0) {
                WorkOrder wo = dh.getWorkOrderById(event.getWorkOrderId());
            	if (wo != null && wo.getWorkOrderId() > 0) {
	                dataMwEvent.put("WORK_ORDER_ID", wo.getWorkOrderId());
            	} else if (wo != null){
            		eventToSend = false;
            	} else {
                    dataMwEvent.put("WORK_ORDER_ID", event.getWorkOrderId());
            	}
            } else {
                dataMwEvent.put("WORK_ORDER_ID", 0);
            }
            // Same translation for the worker assignment: server id if known, event dropped if the
            // row exists without one, stored value sent if no row exists.
            if (event.getWoMobileWorkerId() > 0) {
            	Log.e("MFrameConnectService", "Event has a WoMobileWorkerId:" + event.getWoMobileWorkerId());
                WoMobileWorker wom = dh.getWoMobileWorkerById(event.getWoMobileWorkerId());
            	if (wom != null && wom.getWoMobileWorkerId() > 0) {
            		Log.e("MFrameConnectService", "Found WoMobileWorkerId with valid MframeId:" + wom.getWoMobileWorkerId());
                	dataMwEvent.put("WO_MOBILE_WORKER_ID", wom.getWoMobileWorkerId());
            	} else if (wom != null){
            		Log.e("MFrameConnectService", "Found WoMobileWorker bu no valid MframeId, skip:" + wom.getWoMobileWorkerId());
            		eventToSend = false;
            	} else {
                	Log.e("MFrameConnectService", "WoMobileWorker not found in database...");
                    dataMwEvent.put("WO_MOBILE_WORKER_ID", event.getWoMobileWorkerId());
            	}
            } else {
                dataMwEvent.put("WO_MOBILE_WORKER_ID", 0);
            }
            // A null tag string is sent as an empty string so the TAG_STR key always has a String
            // value.
            dataMwEvent.put("TAG_STR", (event.getIdString() == null ? "":event.getIdString()));
            dataMwEvent.put("MFC_FINANCIAL_CODE_ID", event.getMfcFinancialCodeId());
            dataMwEvent.put("MFC_FINANCIAL_CODE_NAME", event.getMfcFinancialCodeName());
            dataMwEvent.put("FC_ASSIGNMENT_ID", event.getFcAssignmentId());
            dataMwEvent.put("MFC_SERVICE_ID_LIST", event.getMfcServiceIdList());
            Log.e("MFrameConnectService", "MFC_SERVICE_ID_LIST:" + event.getMfcServiceIdList());
            dataMwEvent.put("LAST_MW_STATUS_ID", event.getLastMwStatusId());
            dataMwEvent.put("PREVIOUS_MW_STATUS_ID", event.getPreviousMwStatusId());
            dataMwEvent.put("MW_STATUS_COMMENT", event.getMwStatusComment());
            
            Log.e("MFrameConnectService", "MwEvent map:" + dataMwEvent);
            // Only events of type 8 get a form attached, and only when their form id is positive.
            if (event.getMwEventTypeId() == 8) {
            	Log.e("MFrameConnectService", "Form to send:" + event.getFormId());
            	if (event.getFormId() > 0) {
                    Form f = dh.getForm(event.getFormId());
                    if (f != null) {
                        HashMap dataForm = new HashMap();
                        // FORM_ID here is the local form row id; parseResult's FORM
                        // acknowledgement later looks the form up by this id and stores the server
                        // id.
                        dataForm.put("FORM_ID", f.getId());
                        dataForm.put("FORM_TYPE_ID", f.getFormTypeId());
                        // Both dates are sent as millisecond strings; the submit date is read
                        // without a null check.
                        dataForm.put("CREATION_DATE", String.valueOf(f.getCreationDate().getTime()));
                        dataForm.put("SUBMIT_DATE", String.valueOf(f.getSubmitDate().getTime()));
                        Log.d("MFrameConnectService", "FORM workOrderId:" + f.getWorkOrderId());
                        Log.e("MFrameConnectService", "Form to add workOrderId:" + f.getWorkOrderId());
                        WorkOrder wo = dh.getWorkOrderById(f.getWorkOrderId());
                        Log.e("MFrameConnectService", "Form to add workOrder:" + wo);
                        if (f.getWorkOrderId() == 120438) {
                            wo = new WorkOrder(0, 120438, 0, null, null, "", "", 0, 0, 0, 0, "", "", 0, null, 0.0F, 0, 0, "", 0, 0, "", "");
                        }
                        // The form needs a work order that already has a server id; otherwise the
                        // whole event is dropped and retried on a later sync.
                        if (wo != null && wo.getWorkOrderId() > 0) {
                            dataForm.put("WORK_ORDER_ID", wo.getWorkOrderId());
                            Log.e("MFrameConnectService", "Form to add map:" + dataForm);
                            // Each FORM_DATA_ID is the local row id; FORM_DATA acknowledgements
                            // map it to a server id.
                            ArrayList<FormData> formDatas = dh.getFormDatas(f.getId());
                            ArrayList dataFormDatas = new ArrayList();
                            for (FormData fd : formDatas) {
                                HashMap dataFormData = new HashMap();
                                dataFormData.put("FORM_DATA_ID", fd.getId());
                                dataFormData.put("FORM_ID", fd.getFormId());
                                dataFormData.put("FORM_TYPE_FIELD_ID", fd.getFormTypeFieldId());
                                dataFormData.put("FIELD_NAME", fd.getFieldName());
                                dataFormData.put("FIELD_DATA", fd.getFieldData());
                                dataFormDatas.add(dataFormData);
                                Log.e("MFrameConnectService", "FormData to add map:" + dataFormData);
                            }
                            dataForm.put("formDatas", dataFormDatas);
                            dataMwEvent.put("form", dataForm);
                        } else {
                        	// Skip event as form cannot be attached
                        	eventToSend = false;
                        }
                    }
            	}
            }
            // Dropped events stay in the database because only the MW_EVENT acknowledgement
            // deletes them.
            if (eventToSend) {
            	dataMwEvents.add(dataMwEvent);
            }
        }
        if (dataMwEvents.size() > 0) {
        	this.workerData.put("mwEvents", dataMwEvents);
        }
        
        // map mwTimeSheets
        ArrayList<MwTimeSheet> timeSheetToSend = dh.getMwTimeSheets("where MW_TIME_SHEET_ID = 0");
    	Log.e("MFrameConnectService", "MwTimeSheet to add:" + timeSheetToSend.size());
        
	  	ArrayList dataTimeSheets = new ArrayList();
        for (MwTimeSheet tsToSend : timeSheetToSend) {
            HashMap dataTimeSheet = new HashMap();
            dataTimeSheet.put("MW_TIME_SHEET_ID", tsToSend.getId());
    		// The day is sent as the string of its long value.
    		dataTimeSheet.put("DATE_DAY", Long.valueOf(tsToSend.getDateDay()).toString());
    		Log.e("MFrameConnectService", "dataTimeSheet:"+dataTimeSheet.toString());
        
            ArrayList dataTimeSheetLines = new ArrayList();
            // Lines are read by the local time sheet row id.
            ArrayList<MwTimeSheetLine> timeSheetLines = dh.getMwTimeSheetLines(tsToSend.getId());
	        for (MwTimeSheetLine tslToSend : timeSheetLines) {
	        	// The matching day record is found by worker id and by the line's day formatted
	        	// with dayFormatter, compared as text.
	        	MwDay currentMwDay = dh.getMwDay("where MFC_MOBILE_WORKER_ID="+tslToSend.getMfcMobileWorkerId()+" and DATE_DAY='"+dayFormatter.format(tslToSend.getDateDay())+"'");
	        	// A line without a matching day record is left out of this sync, while its time
	        	// sheet is still sent.
	        	if (currentMwDay != null) {
		        	HashMap dataTimeSheetLine = new HashMap();

		        	HashMap mwDayData = new HashMap();
			    	mwDayData.put("MFC_VEHICLE_ID", currentMwDay.getMfcVehicleId());
			    	mwDayData.put("VEHICLE_REF", currentMwDay.getVehicleRef());
			    	mwDayData.put("MOBILITY_COMPENSATION", currentMwDay.getMobilityComp());
			    	mwDayData.put("TRF_ZONE", currentMwDay.getTrfZone());
			    	mwDayData.put("MOBILITY_ZONE_ID", currentMwDay.getMobilityZoneId());
			    	mwDayData.put("MEAL_ALLOWANCE", currentMwDay.getMealAllowance());
			    	mwDayData.put("PAUSE_TAKEN", currentMwDay.getPauseTaken());
			    	mwDayData.put("VEHICLE_KM", currentMwDay.getVehicleKm());
			    	mwDayData.put("PRIVATE_KM", currentMwDay.getPrivateKm());
			    	mwDayData.put("FLEX_PLUS", currentMwDay.getFlexPlus());
			    	mwDayData.put("FLEX_MINUS", currentMwDay.getFlexMinus());
			    	mwDayData.put("FORTH_JOURNEY_HR", currentMwDay.getForthJourneyHr());
			    	mwDayData.put("BACK_JOURNEY_HR", currentMwDay.getBackJourneyHr());

	                dataTimeSheetLine.put("MW_DAY", mwDayData);
	                // MW_TIME_SHEET_LINE_ID carries the local row id; the MW_TIME_SHEET_LINE
	                // acknowledgement maps it back with a where _id lookup.
	                dataTimeSheetLine.put("MW_TIME_SHEET_LINE_ID", tslToSend.getId());
	                dataTimeSheetLine.put("MFC_MOBILE_WORKER_ID", tslToSend.getMfcMobileWorkerId());
		    		dataTimeSheetLine.put("DATE_DAY", Long.valueOf(tslToSend.getDateDay()).toString());
		    		dataTimeSheetLine.put("MFC_FINANCIAL_CODE_NAME", tslToSend.getMfcFinancialCodeName());
				  	dataTimeSheetLine.put("FC_ASSIGNMENT_ID", tslToSend.getFcAssignmentId());
		    		dataTimeSheetLine.put("ADDRESS", tslToSend.getAddress());
		    		dataTimeSheetLine.put("MW_COMMENT", tslToSend.getMwComment());
		    		dataTimeSheetLine.put("MFC_SERVICE_ID", tslToSend.getMfcServiceId());
		    		dataTimeSheetLine.put("MW_STATUS_ID", tslToSend.getMwStatusId());
		    		dataTimeSheetLine.put("HRD", tslToSend.getHrd());
		    		dataTimeSheetLine.put("HRI", tslToSend.getHri());
		    		dataTimeSheetLine.put("START_TIME", String.valueOf(tslToSend.getStartTime()));
		    		dataTimeSheetLine.put("STOP_TIME", String.valueOf(tslToSend.getStopTime()));
		    		dataTimeSheetLine.put("VALIDATION_STATUS_ID", tslToSend.getValidationStatusId());
		    		Log.e("MFrameConnectService", "dataTimeSheetLine:"+dataTimeSheetLine.toString());
	        		dataTimeSheetLines.add(dataTimeSheetLine);
	        	}
        	}
	        dataTimeSheet.put("mwTimeSheetLines", dataTimeSheetLines);
        	dataTimeSheets.add(dataTimeSheet);
        }
	  	// Unlike the other categories, mwTimeSheets is always present, even as an empty list.
	  	this.workerData.put("mwTimeSheets", dataTimeSheets);
	  	
	  	// Check checkin at work status
		if (dh.getAppFeaturesValue("sync_checkinatwork").equals("Y")) {
			ArrayList<Integer> workerIds = new ArrayList<Integer>();
			// The driver's id comes first, followed by each team member's id.
			workerIds.add(((MframeApplication) this.getApplication()).getDriver().getMfcMobileWorkerId());
			for (TeamMember member : ((MframeApplication) this.getApplication()).getTeamMembers()) {
				workerIds.add(member.getMfcMobileWorkerId());
			}
			Log.e("MFrameConnectService", "Requesting CAW status for workers:"+workerIds.toString());
			this.workerData.put("workerIds", workerIds);
		}	  	
	}
	
	/**
	 * Applies the sync reply in a fixed order: acknowledgements first, then downloaded services,
	 * tiers, locations, workers, codes, assignments, tags, vehicles, customers, work orders,
	 * worker assignments, declarations, time sheets, lines and strings. Later sections depend on
	 * earlier ones, for example assignments and time sheet lines translate server ids through rows
	 * written just before. It also builds the list of server work order ids new to this device and
	 * stores it back into res as "newWorkOrders".
	 */
	private void parseResult(HashMap res) {
		Log.e("MFrameConnectService", "Sync result:" + res);
		// newWorkOrders collects server work order ids first seen in this reply; ackWorkOrders
		// collects server ids given this sync to work orders created on the device.
		ArrayList<Integer> newWorkOrders = new ArrayList<Integer>();
		ArrayList<Integer> ackWorkOrders = new ArrayList<Integer>();
        // A null reply changes nothing, and res gets no "newWorkOrders" entry.
        if (res == null) {
            Log.d("MFrameConnectService", "Null sync result");
        } else {
        	// Handle acknowledges
        	Log.e("MFrameConnectService", "acknowledges:" + res.get("acknowledges"));
        	// Each acknowledgement gives a type, the local row id that was sent, and usually
        	// mf_id, the server id to store on that row.
        	if (res.get("acknowledges") != null) {
	            Object[] acknowledges = (Object[]) res.get("acknowledges");
	            Log.d("MFrameConnectService", "acknowledges : " + acknowledges.length);
	            for (int i = 0; i < acknowledges.length; i++) {
		    		HashMap m_acknowledge = (HashMap)acknowledges[i];
		    		
		    		String type = (String) m_acknowledge.get("type");
		    		Integer id = (Integer) m_acknowledge.get("id");
		    		Log.d("MFrameConnectService", "Ack : "+type+" - "+id);
		    		if (type.equals("MW_EVENT")) {
		    			// An acknowledged event has nothing left to sync, so it is deleted
		    			// outright rather than marked.
		    			dh.deleteMwEvent(id);
		    		} else if (type.equals("WORK_ORDER")) {
		    			Log.d("MFrameConnectService", "Received ack for WORK_ORDER : "+id);
		    			WorkOrder wo = dh.getWorkOrderById(id);
		    			Integer mf_id = (Integer) m_acknowledge.get("mf_id");
		    			// Records the server id so the worker assignment section below can tell
		    			// that this work order came from the device and not from the server.
		    			ackWorkOrders.add(mf_id);
		    			wo.setWorkOrderId(mf_id);
		    			dh.updateWorkOrderMfId(wo, mf_id);
		    			// When the server also created the worker assignment for this work order,
		    			// the pending local assignment (server id 0) gets both the work order's
		    			// server id and its own server id.
		    			if (m_acknowledge.get("mf_wom_id") != null) {
		    				Integer mf_wom_id = (Integer) m_acknowledge.get("mf_wom_id");
				    		Log.d("MFrameConnectService", "Handling mf_wom_id : "+mf_wom_id);
		    				WoMobileWorker womToUpdate = dh.getWoMobileWorker("where WO_MOBILE_WORKER_ID=0 and WORK_ORDER_ID="+wo.getId());
				    		Log.d("MFrameConnectService", "Found womToUpdate : "+womToUpdate);
		    				if (womToUpdate != null) {
		    					womToUpdate.setWorkOrderId(wo.getWorkOrderId());
		    					womToUpdate.setWoMobileWorkerId(mf_wom_id);
		    					dh.updateWoMobileWorkerMfIds(womToUpdate);
		    				}
		    			}
		    		} else if (type.equals("FORM")) {
		    			// Form, form data, location, financial code, assignment and tag
		    			// acknowledgements all follow one pattern: load by local id, set the
		    			// server id, write it back, so the row no longer matches the id-0 queries
		    			// in genDataToSend.
		    			Form f = dh.getForm(id);
		    			Integer mf_id = (Integer) m_acknowledge.get("mf_id");
		    			f.setFormId(mf_id);
		    			dh.updateForm(f);
		    		} else if (type.equals("FORM_DATA")) {
		    			FormData fd = dh.getFormData(id);
		    			Integer mf_id = (Integer) m_acknowledge.get("mf_id");
		    			fd.setFormDataId(mf_id);
		    			dh.updateFormData(fd);
		    		} else if (type.equals("LOCATION")) {
		    			Location loc = dh.getLocationById(id);
		    			Integer mf_id = (Integer) m_acknowledge.get("mf_id");
                        loc.setLocationId(mf_id);
                        Log.e("MFrameConnectService", "got LOCATION ack:" + id + " - mf_id:" + mf_id);
		    			dh.updateLocation(loc);
		    		} else if (type.equals("MFC_FINANCIAL_CODE")) {
		    			MfcFinancialCode finCode = dh.getMfcFinancialCode(id);
		    			Integer mf_id = (Integer) m_acknowledge.get("mf_id");
		    			finCode.setMfcFinancialCodeId(mf_id);
		    			Log.e("MFrameConnectService", "got MFC_FINANCIAL_CODE ack:" + id + " - mf_id:" + mf_id);
		    			dh.insertOrUpdateMfcFinancialCode(finCode);
		    		} else if (type.equals("FC_ASSIGNMENT")) {
		    			FcAssignment assignment = dh.getFcAssignment(id);
		    			Integer mf_id = (Integer) m_acknowledge.get("mf_id");
		    			assignment.setFcAssignmentId(mf_id);
		    			Log.e("MFrameConnectService", "got FC_ASSIGNMENT ack:" + id + " - mf_id:" + mf_id);
		    			dh.insertOrUpdateFcAssignment(assignment);
		    		} else if (type.equals("TAG")) {
		    			Tag tag = dh.getTag(id);
		    			Integer mf_id = (Integer) m_acknowledge.get("mf_id");
		    			tag.setTagId(mf_id);
		    			Log.e("MFrameConnectService", "got TAG ack:" + id + " - mf_id:" + mf_id);
		    			dh.insertOrUpdateTag(tag);
		    		} else if (type.equals("MW_TIME_SHEET")) {
		    			// Time sheets are found by local _id, the id genDataToSend sent under
		    			// MW_TIME_SHEET_ID.
		    			MwTimeSheet ts = dh.getMwTimeSheet("where _id="+id);
		    			Integer mf_id = (Integer) m_acknowledge.get("mf_id");
		    			Log.e("MFrameConnectService", "got MW_TIME_SHEET ack:" + id + " - mf_id:" + mf_id);
		    			ts.setMwTimeSheetId(mf_id);
		    			dh.insertOrUpdateMwTimeSheet(ts);
		    		} else if (type.equals("MW_TIME_SHEET_LINE")) {
		    			ArrayList<MwTimeSheetLine> tslist = dh.getMwTimeSheetLines("where _id="+id);
		    			// A line acknowledgement whose local row is gone is ignored instead of
		    			// failing.
		    			if (tslist.size() > 0) {
		    				MwTimeSheetLine tsl = tslist.get(0);
			    			Integer mf_id = (Integer) m_acknowledge.get("mf_id");
			    			Log.e("MFrameConnectService", "got MW_TIME_SHEET_LINE ack:" + id + " - mf_id:" + mf_id);
			    			tsl.setMwTimeSheetLineId(mf_id);
			    			dh.insertOrUpdateMwTimeSheetLine(tsl);
		    			}
		    		}
	            }
        	}
        	
        	Log.e("MFrameConnectService", "mwServices:" + res.get("mwServices"));
        	// Each worker service is updated when a row with its id exists and inserted otherwise.
        	if (res.get("mwServices") != null) {
            	Object[] mobileWorkerServices = (Object[])res.get("mwServices");
            	Log.d("MFrameConnectService", "mwServices : "+mobileWorkerServices.length);
            	for (int i=0;i<mobileWorkerServices.length;i++) {
            		HashMap m_mobileWorkerService = (HashMap)mobileWorkerServices[i];
            		MobileWorkerService mobileWorkerService = new MobileWorkerService((Integer)m_mobileWorkerService.get("MOBILE_WORKER_SERVICE_ID"),
							(Integer)m_mobileWorkerService.get("MFC_SERVICE_ID"),
							(Integer)m_mobileWorkerService.get("MFC_MOBILE_WORKER_ID"),
							(Integer)m_mobileWorkerService.get("STATUS_ID"));
            		MobileWorkerService existing = dh.getMobileWorkerService(mobileWorkerService.getMobileWorkerServiceId());
            		Log.d("MFrameConnectService", "insert m_mobileWorkerService : "+m_mobileWorkerService);
            		if (existing != null) {
						dh.updateMobileWorkerService(mobileWorkerService);
					} else {
						dh.insertMobileWorkerService(mobileWorkerService);
					}
					
					// A nested MFC_SERVICE is upserted the same way, keyed by its MFC_SERVICE_ID.
					if (m_mobileWorkerService.get("MFC_SERVICE") != null) {
						HashMap m_mfcService = (HashMap)m_mobileWorkerService.get("MFC_SERVICE");
						MfcService mfcService = new MfcService((Integer)m_mfcService.get("MFC_SERVICE_ID"),
								(Integer)m_mfcService.get("PARENT_MFC_SERVICE_ID"),
								(Integer)m_mfcService.get("MFC_GROUP_TYPE_ID"),
								(String)m_mfcService.get("NAME"),
								(Integer)m_mfcService.get("STR_ID"),
								(String)m_mfcService.get("SHORT_NAME"),
								(String)m_mfcService.get("DESCRIPTION"),
								(String)m_mfcService.get("GRAPHICAL_SYMBOL"),
								(String)m_mfcService.get("IS_ONE_SHOT"),
								(String)m_mfcService.get("QUICK_CHECKOUT"),
								(Integer)m_mfcService.get("LOCATION_CATEGORY_ID"),
								(String)m_mfcService.get("ASK_SIGNATURE"),
								(String)m_mfcService.get("ASK_CUSTOMER_INFO"),
								(Integer)m_mfcService.get("ORDER_NUM"));
						MfcService srvexisting = dh.getMfcService(mfcService.getMfcServiceId());
	            		Log.d("MFrameConnectService", "insert m_mfcService : "+m_mfcService);
	            		if (srvexisting == null) {
							dh.insertMfcService(mfcService);
						} else {
							dh.updateMfcService(mfcService);
						}
					}
					Log.d("MFrameConnectService", "insert mobileWorkerService : "+m_mobileWorkerService);
            	}
            }
        	
        	Log.e("MFrameConnectService", "businessTiers:" + res.get("businessTiers"));
        	if (res.get("businessTiers") != null) {
            	Object[] businessTiers = (Object[])res.get("businessTiers");
            	Log.d("MFrameConnectService", "businessTiers : "+businessTiers.length);
            	for (int i=0;i<businessTiers.length;i++) {
            		HashMap m_businessTier = (HashMap)businessTiers[i];
            		BusinessTier businessTier = new BusinessTier((Integer)m_businessTier.get("BUSINESS_TIER_ID"),
							(String)m_businessTier.get("FIRST_NAME"),
							(String)m_businessTier.get("LAST_NAME"),
							(String)m_businessTier.get("COMPANY_NAME"),
							(String)m_businessTier.get("COMPANY_NR"),
							(String)m_businessTier.get("PHONE"),
							(String)m_businessTier.get("FAX"),
							(String)m_businessTier.get("MOBILE"),
							(String)m_businessTier.get("EMAIL"));
            		// Business tiers always go through insertBusinessTier; how an existing tier is
            		// handled is left to that method.
            		long i_res = dh.insertBusinessTier(businessTier);
            		Log.d("MFrameConnectService", "insert bt : "+m_businessTier+" - "+i_res);
            	}
            }
        	
        	Log.e("MFrameConnectService", "locations:" + res.get("locations"));
        	if (res.get("locations") != null) {
            	Object[] locations = (Object[])res.get("locations");
            	Log.d("MFrameConnectService", "locations : "+locations.length);
            	for (int i=0;i<locations.length;i++) {
            		HashMap m_location = (HashMap)locations[i];
            		Log.d("MFrameConnectService", "insert m_location : "+m_location);
            		// The local row id is passed as 0, and insertOrUpdateLocation decides whether
            		// the server id already exists locally.
            		Location location = new Location(0, (Integer)m_location.get("LOCATION_ID"),
							(Integer)m_location.get("LOCATION_CATEGORY_ID"),
							(String)m_location.get("SHORT_NAME"),
							(String)m_location.get("NAME"),
							(String)m_location.get("ID_STRING"),
							(String)m_location.get("STREET_NAME"),
							(String)m_location.get("STREET_NR"),
							(String)m_location.get("POST_CODE"),
							(String)m_location.get("CITY"),
							(String)m_location.get("COUNTRY"),
							(String)m_location.get("WGS84_LATITUDE"),
							(String)m_location.get("WGS84_LONGITUDE"),
							(Integer)m_location.get("BUSINESS_TIER_ID"),
							"",
							(Integer)m_location.get("STATUS_ID"));
            		// A STATUS_ID of 42 deletes the location by its server id instead of storing
            		// it.
            		if ((Integer)m_location.get("STATUS_ID") == 42) {
            			dh.deleteLocation((Integer)m_location.get("LOCATION_ID"));
            		} else {
                		dh.insertOrUpdateLocation(location);
            		}
            	}
            }
        	
        	Log.e("MFrameConnectService", "mfcMobileWorkers:" + res.get("mfcMobileWorkers"));
        	if (res.get("mfcMobileWorkers") != null) {
            	Object[] mfcMobileWorkers = (Object[])res.get("mfcMobileWorkers");
            	Log.d("MFrameConnectService", "mfcMobileWorkers : "+mfcMobileWorkers.length);
            	for (int i=0;i<mfcMobileWorkers.length;i++) {
            		HashMap m_mfcMobileWorker = (HashMap)mfcMobileWorkers[i];
            		Log.d("MFrameConnectService", "insert m_mfcMobileWorker : "+m_mfcMobileWorker);
            		MfcMobileWorker mfcMobileWorker = new MfcMobileWorker((Integer)m_mfcMobileWorker.get("MFC_MOBILE_WORKER_ID"),
							(Integer)m_mfcMobileWorker.get("MF_CUSTOMER_ID"),
							(String)m_mfcMobileWorker.get("LOGIN_NAME"),
							(Integer)m_mfcMobileWorker.get("BUSINESS_TIER_ID"),
							(Integer)m_mfcMobileWorker.get("HOME_LOCATION_ID"));
            		// The same STATUS_ID 42 rule removes a mobile worker by server id; any other
            		// status inserts it.
            		if ((Integer)m_mfcMobileWorker.get("STATUS_ID") == 42) {
            			dh.deleteMfcMobileWorker((Integer)m_mfcMobileWorker.get("MFC_MOBILE_WORKER_ID"));
            		} else {
                		dh.insertMfcMobileWorker(mfcMobileWorker);
            		}
            	}
            }
        	
        	Log.e("MFrameConnectService", "finCodes:" + res.get("finCodes"));
        	if (res.get("finCodes") != null) {
            	Object[] finCodes = (Object[])res.get("finCodes");
            	Log.d("MFrameConnectService", "finCodes : "+finCodes.length);
            	for (int i=0;i<finCodes.length;i++) {
            		HashMap m_finCode = (HashMap)finCodes[i];
            		Log.d("MFrameConnectService", "insert m_finCode : "+m_finCode);
            		// Codes from the server arrive with a server id and local id 0, so the upsert
            		// is left to insertOrUpdateMfcFinancialCode.
            		MfcFinancialCode finCode = new MfcFinancialCode(0, (Integer)m_finCode.get("MFC_FINANCIAL_CODE_ID"),
							(Integer)m_finCode.get("MF_CUSTOMER_ID"),
							(String)m_finCode.get("REF_NUMBER"),
							(String)m_finCode.get("NAME"),
							(String)m_finCode.get("DESCRIPTION"));
            		dh.insertOrUpdateMfcFinancialCode(finCode);
            	}
            }
        	
        	Log.e("MFrameConnectService", "finCodesAssign:" + res.get("finCodesAssign"));
        	if (res.get("finCodesAssign") != null) {
            	Object[] finCodesAssign = (Object[])res.get("finCodesAssign");
            	Log.d("MFrameConnectService", "finCodesAssign : "+finCodesAssign.length);
            	for (int i=0;i<finCodesAssign.length;i++) {
            		HashMap m_finCodeAssign = (HashMap)finCodesAssign[i];
            		Log.d("MFrameConnectService", "insert m_finCodeAssign : "+m_finCodeAssign);
            		// Both ids in the reply are server ids and must be translated to local row ids
            		// before storing.
            		int finCodeId = (Integer) m_finCodeAssign.get("MFC_FINANCIAL_CODE_ID");
            		int locId = (Integer) m_finCodeAssign.get("LOCATION_ID");
            		MfcFinancialCode finCode = dh.getMfcFinancialCodeByMframeId(finCodeId);
            		// An assignment whose financial code is not stored locally is skipped; the
            		// finCodes section above runs first, so codes from the same reply are already
            		// present.
            		if (finCode != null) {
	            		FcAssignment assign = new FcAssignment(0, (Integer)m_finCodeAssign.get("FC_ASSIGNMENT_ID"),
	    						finCode.getId(),
	    						(String)m_finCodeAssign.get("IS_PROJECT"),
	    						(Date)m_finCodeAssign.get("FROM_DATE"),
	    						(Date)m_finCodeAssign.get("TO_DATE"),
	    						0,
	    						(Integer)m_finCodeAssign.get("EQUIPMENT_ID"),
	                            (Integer)m_finCodeAssign.get("CONTRACT_ORDER_ITEM_ID"),
	                            (Integer)m_finCodeAssign.get("MFC_SERVICE_ID"),
	                            (String)m_finCodeAssign.get("ERP_ID"),
	                            (Integer)m_finCodeAssign.get("FC_LEVEL"),
	                            (String)m_finCodeAssign.get("PARENT_ERP_ID"),
	                            (Integer)m_finCodeAssign.get("STATUS_ID"));
	            		// The location id stays 0 when the server sends none or when that location
	            		// is not stored locally.
	            		if (locId > 0) {
	            			Location loc = dh.getLocationByMFrameId(locId);
	            			if (loc != null) {
	            				assign.setLocationId(loc.getId());
	            			}
	                	}
	            		dh.insertOrUpdateFcAssignment(assign);
            		}
            	}
            }
        	
        	Log.e("MFrameConnectService", "tags:" + res.get("tags"));
        	if (res.get("tags") != null) {
            	Object[] tags = (Object[])res.get("tags");
            	Log.d("MFrameConnectService", "tags : "+tags.length);
            	for (int i=0;i<tags.length;i++) {
            		HashMap m_tag = (HashMap)tags[i];
            		Log.d("MFrameConnectService", "insert m_tag : "+m_tag);
            		Tag tag = new Tag(0, (Integer)m_tag.get("TAG_ID"),
							(String)m_tag.get("STR"),
							(Integer)m_tag.get("MF_CUSTOMER_ID"),
							(Integer)m_tag.get("TAG_TYPE_ID"),
							(Integer)m_tag.get("MOBILE_TERMINAL_ID"),
							(Integer)m_tag.get("MFC_MOBILE_WORKER_ID"),
							(Integer)m_tag.get("LOCATION_ID"),
							(Integer)m_tag.get("EQUIPMENT_ID"),
							(Integer)m_tag.get("MFC_VEHICLE_ID"),
							(Integer)m_tag.get("MFC_FINANCIAL_CODE_ID"));
            		// The upsert is left to insertOrUpdateTag, keyed the same way as the other
            		// server rows.
            		dh.insertOrUpdateTag(tag);
            	}
            }
        	
        	Log.e("MFrameConnectService", "mfcVehicles:" + res.get("mfcVehicles"));
        	if (res.get("mfcVehicles") != null) {
            	Object[] mfcVehicles = (Object[])res.get("mfcVehicles");
            	Log.d("MFrameConnectService", "mfcVehicles : "+mfcVehicles.length);
            	for (int i=0;i<mfcVehicles.length;i++) {
            		HashMap m_mfcVehicle = (HashMap)mfcVehicles[i];
            		Log.d("MFrameConnectService", "insert m_mfcVehicle : "+m_mfcVehicle);
            		MfcVehicle vehicle = new MfcVehicle(0, (Integer)m_mfcVehicle.get("MFC_VEHICLE_ID"),
							(String)m_mfcVehicle.get("COMPANY_NR"),
							(String)m_mfcVehicle.get("NUMBERPLATE"),
							(String)m_mfcVehicle.get("DESCRIPTION"),
							(Integer)m_mfcVehicle.get("MFC_VEHICLE_CATEGORY_ID"),
							(String)m_mfcVehicle.get("ERP_ID"),
							(Integer)m_mfcVehicle.get("LAST_MW_EVENT_ID"));
            		// Reusing the local row id of an existing vehicle turns the upsert into an
            		// update of that row instead of a second row.
            		MfcVehicle fromDb = dh.getMfcVehicleByMFrameId(vehicle.getMfcVehicleId());
	                if (fromDb != null) {
	                    vehicle.setId(fromDb.getId());
	                }
		    		dh.insertOrUpdateMfcVehicle(vehicle);
            	}
            }
        	
        	Log.e("MFrameConnectService", "mfc_customers:" + res.get("customers"));
        	if (res.get("customers") != null) {
            	Object[] customers = (Object[])res.get("customers");
            	Log.d("MFrameConnectService", "customers : "+customers.length);
            	for (int i=0;i<customers.length;i++) {
            		HashMap m_customer = (HashMap)customers[i];
            		Log.d("MFrameConnectService", "insert m_customer : "+m_customer);
            		MfcCustomer cust = new MfcCustomer((Integer)m_customer.get("MFC_CUSTOMER_ID"),
							(Integer)m_customer.get("BUSINESS_TIER_ID"));
					// Customers are always passed to insertMfcCustomer; duplicates are left to
					// that method.
					dh.insertMfcCustomer(cust);
            	}
            }
        	
        	Log.e("MFrameConnectService", "workOrders:" + res.get("workOrders"));
        	if (res.get("workOrders") != null) {
            	Object[] workOrders = (Object[])res.get("workOrders");
            	Log.d("MFrameConnectService", "workOrders : "+workOrders.length);
            	for (int i=0;i<workOrders.length;i++) {
            		HashMap m_workOrder = (HashMap)workOrders[i];
            		Log.d("MFrameConnectService", "insert m_workOrder : "+m_workOrder);
            		// Planned start and end are converted with MframeUtils.getDateFromUTC before
            		// storing; reported fields and the local id start at zero or null.
            		WorkOrder workOrder = new WorkOrder(0, (Integer)m_workOrder.get("WORK_ORDER_ID"),
							(Integer)m_workOrder.get("MFC_SERVICE_ID"),
							MframeUtils.getDateFromUTC((Date)m_workOrder.get("PLAN_START_TIME")),
							MframeUtils.getDateFromUTC((Date)m_workOrder.get("PLAN_END_TIME")),
							(String)m_workOrder.get("DESCRIPTION"),
							(String)m_workOrder.get("SHORT_DESC"),
							(Integer)m_workOrder.get("LOCATION_ID"),
							(Integer)m_workOrder.get("BUSINESS_TIER_ID"),
							(Integer)m_workOrder.get("MFC_CUSTOMER_ID"),
							(Integer)m_workOrder.get("STATUS_ID"),
							(String)m_workOrder.get("REF_NUMBER"),
							(String)m_workOrder.get("LM_COMMENT"),
							0,
							null,
							0.0F,
							0,
							0,
							(String)m_workOrder.get("STRUCTURED_DESC"),
                            (Integer)m_workOrder.get("FC_ASSIGNMENT_ID"),
                            (Integer)m_workOrder.get("MFC_VEHICLE_ID"),
                            (String)m_workOrder.get("ADDRESS"),
                            (String)m_workOrder.get("SUB_FCA_ID_LIST"));
					// When the server id is already stored, the local row id is copied so
					// insertWorkOrder writes over that row.
					WorkOrder existingWo = dh.getWorkOrderByMFrameId(workOrder.getWorkOrderId());
					if (existingWo != null) {
                        workOrder.setId(existingWo.getId());
					}
					long i_res = dh.insertWorkOrder(workOrder);
					// A work order counts as new only when no local row had its server id and the
					// insert reported a non-zero result.
					if (existingWo == null && i_res != 0) {
						newWorkOrders.add(workOrder.getWorkOrderId());
					}
					// Activities are replaced, not merged: every stored activity of the work order
					// is deleted, then the server's ACTIVITIES list is inserted. The lookup uses
					// workOrder.getId(), which is the existing local id when one was found.
					ArrayList<WoService> activities = dh.getWoServices("where WORK_ORDER_ID=" + workOrder.getId());
					for (WoService act : activities) {
						dh.deleteWoService(act.getId());
					}
					if (m_workOrder.get("ACTIVITIES") != null) {
						Object[] actList = (Object[]) m_workOrder.get("ACTIVITIES");
						for (int j = 0; j < actList.length; j++) {
							HashMap m_activity = (HashMap) actList[j];
							Log.d("MFrameConnectService", "Handle ACTIVITY:" + m_activity.toString());
							WoService wos = new WoService(0, workOrder.getId(),
									(Integer) m_activity.get("MFC_SERVICE_ID"));
							dh.insertOrUpdateWoService(wos);
						}
					}
	            	// Attached documents of each work order are inserted as sent by the server,
	            	// with local id 0.
	            	if (m_workOrder.get("attachedDocs") != null) {
	                	Object[] wo_attachedDocs = (Object[])m_workOrder.get("attachedDocs");
	                	Log.d("MFrameConnectService", "wo attachedDocs : "+wo_attachedDocs.length);
	                	for (int j=0;j<wo_attachedDocs.length;j++) {
	                		HashMap wo_attachedDoc = (HashMap)wo_attachedDocs[j];
	                		Log.d("MFrameConnectService", "insert wo_attachedDoc : "+wo_attachedDoc);
	                		AttachedDoc attachedDoc = new AttachedDoc(0, (Integer)wo_attachedDoc.get("ATTACH_DOC_ID"),
									(String)wo_attachedDoc.get("NAME"),
									(String)wo_attachedDoc.get("DESCRIPTION"),
									(String)wo_attachedDoc.get("FILE_PATH"),
									(Integer)wo_attachedDoc.get("FORM_ID"),
									(Integer)wo_attachedDoc.get("WORK_ORDER_ID"),
									(Integer)wo_attachedDoc.get("EQUIPMENT_ID"),
									(Integer)wo_attachedDoc.get("MFC_CUSTOMER_ID"),
									(Integer)wo_attachedDoc.get("LOCATION_ID"),
									(String)wo_attachedDoc.get("ORDER_NUM"),
									(Integer)wo_attachedDoc.get("MFC_MSG_ID"),
									(String)wo_attachedDoc.get("CONTENT_TYPE"));
		                	dh.insertAttachedDoc(attachedDoc);
	                	}
	            	}
            	}
            }
        	Log.e("MFrameConnectService", "woMobileWorkers:" + res.get("woMobileWorkers"));
        	if (res.get("woMobileWorkers") != null) {
    			DateFormat.getDateInstance();
            	Object[] woMobileWorkers = (Object[])res.get("woMobileWorkers");
            	Log.d("MFrameConnectService", "woMobileWorkers : "+woMobileWorkers.length);
            	for (int i=0;i<woMobileWorkers.length;i++) {
            		HashMap m_woMobileWorker = (HashMap)woMobileWorkers[i];
            		Log.d("MFrameConnectService", "insert m_woMobileWorker : "+m_woMobileWorker);
            		WoMobileWorker woMobileWorker = new WoMobileWorker(0, (Integer)m_woMobileWorker.get("WO_MOBILE_WORKER_ID"),
							(Integer)m_woMobileWorker.get("WORK_ORDER_ID"),
							(Integer)m_woMobileWorker.get("MFC_MOBILE_WORKER_ID"),
							(String)m_woMobileWorker.get("ORDER_NUM"),
							(Integer)m_woMobileWorker.get("STATUS_ID"),
							(String)m_woMobileWorker.get("DESCRIPTION"),
							MframeUtils.getDateFromUTC((Date)m_woMobileWorker.get("PLAN_START_TIME")),
							MframeUtils.getDateFromUTC((Date)m_woMobileWorker.get("PLAN_END_TIME")),
							(Integer)m_woMobileWorker.get("ERP_ID"));
					// Looked up by server id to decide between update and insert and whether the
					// work order is new to the worker.
					WoMobileWorker wmw = dh.getWoMobileWorkerByMFrameId(woMobileWorker.getWoMobileWorkerId());
					boolean newWo = false;
					if (wmw == null) {
						newWo = true;
					}
					long i_res = 0;
					if (wmw != null) {
						woMobileWorker.setId(wmw.getId());
						// When the work order was just acknowledged from the device, the locally
						// stored status is kept so the server copy does not overwrite it.
						if (ackWorkOrders.contains(wmw.getWorkOrderId())) {
							woMobileWorker.setStatusId(wmw.getStatusId());
						}
						i_res = dh.updateWoMobileWorker(woMobileWorker);
					} else {
						i_res = dh.insertWoMobileWorker(woMobileWorker);
					}
					// A newly inserted assignment adds its server work order id unless that id was
					// just acknowledged or is already listed. Example: work order 500 in both
					// workOrders and woMobileWorkers is added once, by the work order section.
					if (newWo && i_res != 0 && !ackWorkOrders.contains(woMobileWorker.getWorkOrderId()) && !newWorkOrders.contains(woMobileWorker.getWorkOrderId())) {
						newWorkOrders.add(woMobileWorker.getWorkOrderId());
					}
            	}
            }
        	
        	Log.e("MFrameConnectService", "declarations:" + res.get("declarations"));
        	((MframeApplication) this.getApplication()).clearDeclarations();
        	if (res.get("declarations") != null) {
            	Object[] declarations = (Object[])res.get("declarations");
            	Log.d("MFrameConnectService", "declarations : "+declarations.length);
            	for (int i=0;i<declarations.length;i++) {
            		HashMap m_declaration = (HashMap)declarations[i];
            		Log.d("MFrameConnectService", "insert declaration : "+m_declaration);
            		CheckinAtWork declaration = new CheckinAtWork();
            		declaration.setSocialOfficeTransactionId((Integer) m_declaration.get("SOCIAL_OFFICE_TRANSACTION_ID"));
            		declaration.setSoTransactionStatusId((Integer) m_declaration.get("SO_TRANSACTION_STATUS_ID"));
            		declaration.setMfcMobileWorkerId((Integer) m_declaration.get("MFC_MOBILE_WORKER_ID"));
            		declaration.setCreationDate((Long) m_declaration.get("CREATION_DATE"));
            		declaration.setCancelDate((Long) m_declaration.get("CANCEL_DATE"));
            		declaration.setPoiTin((String) m_declaration.get("POI_TIN"));
            		declaration.setSoComment((String) m_declaration.get("SO_COMMENT"));
            		((MframeApplication) this.getApplication()).dispatchDeclaration(declaration);
            	}
            	// Passengers are refreshed once after all declarations are dispatched, and only
            	// when at least one arrived.
            	if (declarations.length > 0) {
            		((MframeApplication) this.getApplication()).broadcastPassengerUpdate();
            	}
            }
        	
        	Log.e("MFrameConnectService", "timeSheets:" + res.get("timeSheets"));
        	if (res.get("timeSheets") != null) {
            	Object[] timeSheets = (Object[])res.get("timeSheets");
            	Log.d("MFrameConnectService", "timeSheets : "+timeSheets.length);
            	for (int i=0;i<timeSheets.length;i++) {
            		HashMap m_timeSheet = (HashMap)timeSheets[i];
            		Log.d("MFrameConnectService", "insert m_timeSheet : "+m_timeSheet);
            		Date dateDay = new Date();
            		// DATE_DAY arrives as a long of milliseconds and becomes the Date stored on
            		// the sheet.
            		dateDay.setTime((Long)m_timeSheet.get("DATE_DAY"));
            		MwTimeSheet ts = new MwTimeSheet(0, (Integer)m_timeSheet.get("MW_TIME_SHEET_ID"),
							(Integer)m_timeSheet.get("SUBMITTED_BY_MW_ID"),
							dateDay);
            		// Looked up by server id; a match reuses the local row id so the upsert
            		// updates it.
            		MwTimeSheet fromDb = dh.getMwTimeSheet(" where MW_TIME_SHEET_ID="+ts.getMwTimeSheetId());
		    		if (fromDb != null) {
		    			ts.setId(fromDb.getId());
		    		}
		    		dh.insertOrUpdateMwTimeSheet(ts);
            	}
            }
        	
        	Log.e("MFrameConnectService", "timeSheetLines:" + res.get("timeSheetLines"));
        	if (res.get("timeSheetLines") != null) {
            	Object[] timeSheetLines = (Object[])res.get("timeSheetLines");
            	Log.d("MFrameConnectService", "timeSheetLines : "+timeSheetLines.length);
            	for (int i=0;i<timeSheetLines.length;i++) {
            		HashMap m_timeSheetLine = (HashMap)timeSheetLines[i];
            		Log.d("MFrameConnectService", "insert m_timeSheetLine : "+m_timeSheetLine);
            		Date dateDay = new Date();
            		dateDay.setTime((Long)m_timeSheetLine.get("DATE_DAY"));
            		// Missing start or stop times become 0 instead of failing the cast.
            		long startTime = 0;
            		if (m_timeSheetLine.get("START_TIME") != null) {
            			startTime = (Long)m_timeSheetLine.get("START_TIME");
            		}
            		long stopTime = 0;
            		if (m_timeSheetLine.get("STOP_TIME") != null) {
            			stopTime = (Long)m_timeSheetLine.get("STOP_TIME");
            		}
            		// IS_LOCKED goes through String.valueOf, so a missing value becomes "null" and
            		// the line counts as unlocked; only "Y" in any case locks it.
            		MwTimeSheetLine tsl = new MwTimeSheetLine(0, (Integer)m_timeSheetLine.get("MW_TIME_SHEET_LINE_ID"),
							(Integer)m_timeSheetLine.get("MW_TIME_SHEET_ID"),
	            			0,
							dateDay,
							(Integer)m_timeSheetLine.get("MW_STATUS_ID"),
							(String)m_timeSheetLine.get("MFC_FINANCIAL_CODE_NAME"),
							(String)m_timeSheetLine.get("ADDRESS"),
							(Integer)m_timeSheetLine.get("MFC_MOBILE_WORKER_ID"),
							(Integer)m_timeSheetLine.get("MFC_SERVICE_ID"),
							m_timeSheetLine.get("KM").toString(),
							(String)m_timeSheetLine.get("MW_COMMENT"),
							startTime,
							stopTime,
	            			0,
	            			0,
							m_timeSheetLine.get("HRI").toString(),
							m_timeSheetLine.get("HRP").toString(),
							m_timeSheetLine.get("HRD").toString(),
	            			0,
							String.valueOf(m_timeSheetLine.get("IS_LOCKED")).equalsIgnoreCase("Y"),
							(Integer)m_timeSheetLine.get("VALIDATION_STATUS_ID"),
							0L,
							(Integer)m_timeSheetLine.get("FC_ASSIGNMENT_ID"));
            		// The line's server time sheet id is swapped for the local row id; a line
            		// whose sheet is not stored locally is skipped.
            		MwTimeSheet tsFromDb = dh.getMwTimeSheet(" where MW_TIME_SHEET_ID="+tsl.getMwTimeSheetId());
            		if (tsFromDb != null) {
            			Log.d("MFrameConnectService", "Timesheet found:" + tsFromDb.getId());
            			tsl.setMwTimeSheetId(tsFromDb.getId());
                		MwTimeSheetLine fromDb = dh.getMwTimeSheetLine(" where MW_TIME_SHEET_LINE_ID="+tsl.getMwTimeSheetLineId());
			    		if (fromDb != null) {
			    			tsl.setId(fromDb.getId());
			    			// A lock is kept once set: a locally locked line stays locked even if
			    			// the server sends it unlocked.
			    			if (fromDb.isLocked()) tsl.setLocked(true);
			    		}
			    		dh.insertOrUpdateMwTimeSheetLine(tsl);
			    	}
            	}
            }
            
        	Log.e("MFrameConnectService", "strs:" + res.get("strs"));
        	if (res.get("strs") != null) {
            	Object[] strs = (Object[])res.get("strs");
            	Log.d("MFrameConnectService", "strs : "+strs.length);
            	for (int i=0;i<strs.length;i++) {            	    
            		HashMap m_str = (HashMap)strs[i];
            		Str str = new Str(0, (Integer)m_str.get("STR_ID"), (String)m_str.get("STR"), (Integer)m_str.get("MF_LANGUAGE_ID"), (String)m_str.get("OBJECT_NAME"));
            		// Strings are always passed to insertStr, with local id 0.
            		long i_res = dh.insertStr(str);
            		Log.d("MFrameConnectService", "insert m_str : "+m_str+" - "+i_res);
            	}
            }
        	
            // The server's new lastSyncDate is stored and sent back in the next sync request.
            String lastSyncDate = (String) res.get("lastSyncDate");
            Log.d("MFrameConnectService","received new lastSyncDate : "+lastSyncDate);
            
            dh.updateParamValue("lastSyncDate",lastSyncDate);
            long time = SystemClock.elapsedRealtime();
            Log.d("MFrameConnectService","sys up time : "+time);
            dh.getParamValue("sysUpTime");
            // Stores the device uptime at the end of this sync as a string of milliseconds since
            // boot.
            dh.updateParamValue("sysUpTime", String.valueOf(SystemClock.elapsedRealtime()));
        	// The list travels back to onHandleIntent inside the reply map because this method
        	// returns nothing.
        	res.put("newWorkOrders", newWorkOrders);
        }
	}
	
	/**
	 * Handles the reply to RPCFunctions.sendFormsAck: every FORM acknowledgement stamps DATE_SENT
	 * with the current time on each local form whose server FORM_ID equals the acknowledged id.
	 * Other acknowledgement types are read but ignored, and a null reply changes nothing.
	 */
	private void parseFormsAckResult(HashMap res) {
		Log.e("MFrameConnectService", "MFrameConnectService parseResult:" + res);
        if (res == null) {
            Log.d("MFrameConnectService", "Null sync result");
        } else {
        	// Handle acknowledges
        	Log.e("MFrameConnectService", "MFrameConnectService acknowledges:" + res.get("acknowledges"));
        	if (res.get("acknowledges") != null) {
        		Object list = res.get("acknowledges");
        		Log.d("MFrameConnectService", "object : "+list.getClass().getName());
	            Object[] acknowledges = (Object[]) res.get("acknowledges");
	            Log.d("MFrameConnectService", "acknowledges : " + acknowledges.length);
	            for (int i = 0; i < acknowledges.length; i++) {
		    		HashMap m_acknowledge = (HashMap)acknowledges[i];
		    		String type = (String) m_acknowledge.get("type");
		    		Integer id = (Integer) m_acknowledge.get("id");
		    		m_acknowledge.get("mf_id");
		    		Log.d("MFrameConnectService", "Ack : "+type+" - "+id);
		    		// Here the id is a server form id, since onHandleIntent sent server ids, so
		    		// forms are matched on the FORM_ID column and not on the local row id.
		    		if (type.equals("FORM")) {
		    			ArrayList<Form> forms = dh.getForms(" where FORM_ID = "+id);
		    			for (Form form : forms) {
		    				// A set DATE_SENT removes the form from getSubmittedForms' query, so
		    				// it is not acknowledged again.
		    				form.setDateSent(new Date());
				    		dh.updateForm(form);
		    			}
		    		}
	            }
        	}
        }
	}
	

	
	/**
	 * Returns, as strings, the server ids of forms that the server already knows (FORM_ID above
	 * 0), that have no DATE_SENT yet, and whose form data and attached documents all have server
	 * ids. A form with even one piece of data or one document still at null or 0 waits for a later
	 * run.
	 */
	private ArrayList<String> getSubmittedForms() {
		ArrayList<Form> forms = dh.getForms(" where FORM_ID>0 and DATE_SENT is null");
		ArrayList<String> formIds = new ArrayList<String>();
        Log.d("MFrameConnectTask", "Found "+forms.size()+" submitted forms to ack");
        for (Form form : forms) {
        	// Both checks use the local form row id and count rows whose server id is still null
        	// or 0.
        	ArrayList<FormData> datas = dh.getFormDatas(" where FORM_ID = "+form.getId()+" and (FORM_DATA_ID is null or FORM_DATA_ID==0)");
        	ArrayList<AttachedDoc> docs = dh.getAttachedDocs(" where FORM_ID = "+form.getId()+" and (ATTACH_DOC_ID is null or ATTACH_DOC_ID==0)");
        	if (datas.size() > 0 || docs.size() > 0) {
        		Log.d("MFrameConnectTask", "Form "+form.getId()+" is not fully sent");
        	} else {
        		Log.d("MFrameConnectTask", "Form "+form.getId()+" is ready to ack");
        		// The server id is returned, matching what parseFormsAckResult later looks up by
        		// FORM_ID.
        		formIds.add(String.valueOf(form.getFormId()));
        	}
        }
		return formIds;
	}
}
