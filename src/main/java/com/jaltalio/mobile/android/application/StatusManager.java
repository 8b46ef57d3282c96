/*
 * Opens the person-status screen and applies the status the user confirms there. Three launchers
 * start PersonStatusActivity for a result, and each puts a "mode" string in the bundle so the
 * screen knows which flow to run. handleStatusChange then applies one status to one person. It
 * finds that person in MframeApplication, sends stop and start events through SyncService, stores
 * the status, drives time-sheet and tracking side effects, and broadcasts the change. The
 * application object is the shared state that both this class and the status screen read and
 * write.
 */
package com.jaltalio.mobile.android.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jaltalio.mobile.android.PersonStatusActivity;
import com.jaltalio.mobile.android.SyncService;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.timesheet.TimeSheetHelper;

import java.util.ArrayList;

public class StatusManager {
	
	
	
	/**
	 * A null newStatus selects "auto" mode and leaves out the "selectedStatus" extra, so the
	 * screen must pick the status itself. All three launchers use request code 0, so the caller's
	 * result handler cannot tell them apart by request code.
	 */
	public static void updatePersonStatus(Activity activity, TeamMember member, String tagStr, Status newStatus) {
		Log.d("StatusManager","updatePersonStatus called from : " + activity);
		Intent startNewActivityOpen = new Intent(activity.getApplicationContext(), PersonStatusActivity.class);
		Bundle bun = new Bundle();
		bun.putSerializable("person", member);
		if (newStatus != null) {
			bun.putString("mode", "definedStatus");
			bun.putSerializable("selectedStatus", newStatus);
		} else {
			bun.putString("mode", "auto");
		}
		bun.putString("tagId", tagStr);
		startNewActivityOpen.putExtras(bun);
		activity.startActivityForResult(startNewActivityOpen, 0);
	}
	
	/**
	 * Sends both the from-status and the to-status in "update" mode. The "workCode" extra is added
	 * only when finCode is non-null, so the receiver must handle the key being absent.
	 */
	public static void updateDriverStatus(Activity activity, String tagStr, Status fromStatus, Status toStatus, MfcFinancialCode finCode) {
		Log.d("StatusManager","updateDriverStatus called from : " + activity);
		Intent startNewActivityOpen = new Intent(activity.getApplicationContext(), PersonStatusActivity.class);
		Bundle bun = new Bundle();
		bun.putString("mode", "update");
		bun.putSerializable("fromStatus", fromStatus);
		bun.putSerializable("toStatus", toStatus);
		bun.putString("tagId", tagStr);
		if (finCode != null) bun.putString("workCode", finCode.getName());
		startNewActivityOpen.putExtras(bun);
		activity.startActivityForResult(startNewActivityOpen, 0);
	}
	
	/**
	 * Same bundle as updateDriverStatus, but in "updateAll" mode and never with a work code.
	 */
	public static void updateTeamStatus(Activity activity, String tagStr, Status fromStatus, Status toStatus) {
		Log.d("StatusManager","updateTeamStatus called from : " + activity);
		Intent startNewActivityOpen = new Intent(activity.getApplicationContext(), PersonStatusActivity.class);
		Bundle bun = new Bundle();
		bun.putString("mode", "updateAll");
		bun.putSerializable("fromStatus", fromStatus);
		bun.putSerializable("toStatus", toStatus);
		bun.putString("tagId", tagStr);
		startNewActivityOpen.putExtras(bun);
		activity.startActivityForResult(startNewActivityOpen, 0);
	}
	
	
	/**
	 * Handles a status change
	 * Generates corresponding events
	 * Sends events to server
	 * Updates status in local database
	 * @param reqPerson : Person requiring the status change
	 */
	public static void handleStatusChange(Context ctx, Status newStatus, TeamMember reqPerson, String comment, String workCode, int fcAssignmentId, String tagId) {
		// Decides whether reqPerson is the driver by comparing mobile-worker ids, not object
		// identity. It then works on the instance held by the application, so every change lands
		// on shared state. A passenger is looked up by reqPerson's id.
		MframeApplication app = (MframeApplication) ctx.getApplicationContext();
		boolean isDriver = (reqPerson.getMfcMobileWorkerId() == app.getDriver().getMfcMobileWorkerId()); 
		TeamMember person;
		if (isDriver) {
			person = app.getDriver();
		} else {
			person = app.getPassenger(reqPerson.getId());
		}
		int startEventTypeId = newStatus.getMwStatus().getStartMwEventTypeId();
		// Stays 0 when the person has no current status, and the persistent branch then skips the
		// stop event because it checks for a value above 0.
		int stopEventTypeId = 0;
		Status currentStatus = null;
		boolean isCurrentBlind = false;
		boolean isNewBlind = newStatus.getMwStatus().isBlind();
		// Captured before the work code is overwritten below, so the time-sheet stop still
		// receives the old code.
		String currentWorkCode = person.getWorkCode();
		String mfcServiceListStr = "";
		if (person.getStatus() != null && person.getStatus().getMwStatus() != null) {
			currentStatus = person.getStatus();
			stopEventTypeId = person.getStatus().getMwStatus().getStopMwEventTypeId();
			isCurrentBlind = person.getStatus().getMwStatus().isBlind();
		}
		Log.d("PersonStatusActivity","CURRENT status stop event id : " + stopEventTypeId);
		Log.d("PersonStatusActivity","NEW status start event id : " + startEventTypeId);
		Log.d("PersonStatusActivity","NEW status MwStatusId : " + newStatus.getMwStatus().getMwStatusId());
		Log.d("PersonStatusActivity","IS_DRIVER? : " + isDriver);

		// For master status 13, the new work code is stored before any event is built. The
		// driver's code goes through the application setter and a passenger's code goes onto the
		// member.
		if (newStatus.getMwStatus().getMasterStatusId() == 13) {
			if (isDriver){
				app.setDriverWorkCode(workCode);
			}
			else{
				person.setWorkCode(workCode);
			}
		} 
		
		Log.d("PersonStatusActivity","Chosen status : " + newStatus.getStatusId() + " - " + newStatus.getName());
		boolean persistent = newStatus.getMwStatus().getIsPersistent();
		Log.d("PersonStatusActivity","IS_PERSISTENT? : " + persistent);
		Location currentLocation = app.getSelectedLocation();
		if (person.getMfcServiceList() != null && person.getMfcServiceList().size() > 0) {//build the list of selected service ids
			ArrayList<Integer> selected = new ArrayList<Integer>();
			for (MfcService current : person.getMfcServiceList()){
				selected.add(current.getMfcServiceId());
			}
			// ArrayList.toString gives text such as "[4, 9]", and cutting the first and last
			// characters leaves "4, 9". With no services the string stays "", and it is only
			// attached to the non-persistent event.
			String listString = selected.toString();
			mfcServiceListStr = listString.substring(1, listString.length()-1);
		}
		// Persistent statuses are reported in order: first the stop event of the old status, then
		// the start event of the new one, and only then is the status stored.
		if (persistent) {
			Log.d("PersonStatusActivity","Persistent status");
			MwEvent startEvent = null;
			MwEvent stopEvent = null;
			if (stopEventTypeId > 0){
				// Both events carry the new MwStatus id and the previous one, which is 0 when
				// there was none. The location id is 0 when no location is selected.
				stopEvent = new MwEvent(tagId, stopEventTypeId, person.getMfcMobileWorkerId(), 0, workCode, fcAssignmentId, currentLocation != null ? currentLocation.getId() : 0, newStatus.getMwStatus().getMwStatusId(), person.getStatus() != null && person.getStatus().getMwStatus() != null ? person.getStatus().getMwStatus().getMwStatusId() : 0, comment);
				SyncService.reportLocation(ctx, stopEvent, isCurrentBlind, true);
			}
			if (startEventTypeId > 0){
				startEvent = new MwEvent(tagId, startEventTypeId, person.getMfcMobileWorkerId(), 0, workCode, fcAssignmentId, currentLocation != null ? currentLocation.getId() : 0, newStatus.getMwStatus().getMwStatusId(), person.getStatus() != null && person.getStatus().getMwStatus() != null ? person.getStatus().getMwStatus().getMwStatusId() : 0, comment);
				SyncService.reportLocation(ctx, startEvent, isNewBlind, true);
			}
			//UPDATE STATUS IN DATABASE
			if (isDriver){ // DRIVER
				// The driver's status lives only in the application. A passenger's status is also
				// written to the database, on the next lines.
				app.setCurrentStatus(newStatus);
			}
			else{
				person.setStatus(newStatus); // PASSENGER
			}
			DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
			if (!isDriver) dh.insertOrUpdatePassenger(person);//PASSENGER
			
			// stopEvent may be null here when the old status had no stop event type.
			if (currentStatus != null && currentStatus.getMwStatus().getMasterStatusId() == 13){//stop time sheet activity 
				TimeSheetHelper.handleTimeSheetStopActivity(ctx, currentStatus, stopEvent, person, currentWorkCode, 0);
			}
			if (newStatus.getMwStatus().getMasterStatusId() == 13){//start time sheet activity 
				TimeSheetHelper.handleTimeSheetStartActivity(ctx, newStatus, startEvent, person, workCode, 0);
			}
			if (isDriver) {
				// A frequency above 0 saves "tracking_interval" and restarts tracking with a fixed
				// event of type 1. Any other value stops tracking. Only the driver affects
				// tracking and the header.
				int trackingFreq = newStatus.getMwStatus().getTrackingFrequency();
				Log.d("PersonStatusActivity","TRACKING_FREQUENCY : " + trackingFreq);
				if (trackingFreq > 0){//start tracking
					dh.updateParamValue("tracking_interval", String.valueOf(trackingFreq));
					SyncService.activateTracking(ctx, new MwEvent(tagId, 1, person.getMfcMobileWorkerId(), 0, "", 0, 0, 0, 0, ""), trackingFreq);
				} else { // stop tracking
					SyncService.deactivateTracking();
				}
				app.broadcastHeaderChange();
			}
		} else {
			// A non-persistent status is never stored. It only emits its start event, and only
			// this event carries the service id list.
			Log.d("PersonStatusActivity","Not persistent status, no status update, generate event type id : " +  newStatus.getMwStatus().getStartMwEventTypeId());
			if (newStatus.getMwStatus().getStartMwEventTypeId() > 0) {
				MwEvent evt = new MwEvent(tagId, startEventTypeId, person.getMfcMobileWorkerId(), 0, workCode, fcAssignmentId, currentLocation != null ? currentLocation.getId() : 0, newStatus.getMwStatus().getMwStatusId(), person.getStatus() != null && person.getStatus().getMwStatus() != null ? person.getStatus().getMwStatus().getMwStatusId() : 0, comment);
				evt.setMfcServiceIdList(mfcServiceListStr);
				SyncService.reportLocation(ctx, evt, isNewBlind, true);
			}
		}
		// Runs after both branches, so passenger views refresh even when nothing was stored.
		app.broadcastPassengerUpdate();
	}
}
