/*
 * Turns a scanned tag string into an action. The three scan entry points differ only in the tag
 * type id (1, 2 or 3) they pass to tagScanned. A tag found in the database is treated as a
 * financial-code tag, a location tag or a worker tag, checked in that order. Each shows a toast,
 * updates application state and usually opens the status screen through StatusManager. A tag not
 * in the database is first offered to the badge handler. If that fails, it is added as a passenger
 * still being identified, and AffectTagActivity is opened. fromOutside makes the calling activity
 * finish once handling is done.
 */
package com.jaltalio.mobile.android.application;

import android.app.Activity;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.AddLocationActivity;
import com.jaltalio.mobile.android.AffectTagActivity;
import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.SyncService;
import com.jaltalio.mobile.android.connectivity.IdentificationTask;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.nfc.desfire.ConstrubadgeHandler;

import java.util.ArrayList;

public class TagManager {
	
	/**
	 * NFC scans use tag type id 1; barcode and QR scans below use 2 and 3.
	 */
	public static void nfcScanned(Activity activity, Tag myTag, String tagStr, boolean fromOutside){
		tagScanned(activity, myTag,  tagStr, 1, fromOutside);
	}
	
	public static void barcodeScanned(Activity activity, Tag myTag, String tagStr, boolean fromOutside){
		tagScanned(activity, myTag,  tagStr, 2, fromOutside);
	}
	
	public static void qrScanned(Activity activity, Tag myTag, String tagStr, boolean fromOutside){
		tagScanned(activity, myTag,  tagStr, 3, fromOutside);
	}
	
	
	/**
	 * tagStr must be non-null, since it is upper-cased for the toast. The toast is built up front
	 * but shown only in branches that fill in the reference text.
	 */
	public static void tagScanned(Activity activity, Tag myTag, String tagStr, int tagTypeId, boolean fromOutside) {
		DatabaseHelper dh = DatabaseHelper.getInstance(activity);
		MframeApplication app = (MframeApplication) activity.getApplication();
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.tag_toast_view,(ViewGroup) activity.findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.tagUID);
		text.setText("UID : " + tagStr.toUpperCase());
		TextView tagRef = (TextView) layout.findViewById(R.id.tagRef);
		layout.findViewById(R.id.imageStatus);
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		
		//Check if tag exists in our system
		com.jaltalio.mobile.android.model.Tag tag = dh.getTag(tagStr, tagTypeId);
		// The tag is looked up by both its string and its type id, so the same string scanned by
		// another method can resolve to a different tag or to none.
		Log.d("TagManager","Tag found for STR " + tagStr + " : " + (tag != null));
		if (tag != null) {
			Log.d("TagManager","Tag found for STR " + tagStr);
			Log.d("TagManager","LOCATION_ID " + tag.getLocationId());
			Log.d("TagManager","MFC_MOBILE_WORKER_ID " + tag.getMfcMobileWorkerId());
			Log.d("TagManager","MFC_FINANCIAL_CODE_ID " + tag.getMfcFinancialCodeId());
			// A financial-code id takes precedence over a location id, which takes precedence over
			// a worker id. A tag with several ids set is handled only by the first that matches.
			if (tag.getMfcFinancialCodeId() > 0){
				MfcFinancialCode code = dh.getMfcFinancialCodeByMframeId(tag.getMfcFinancialCodeId());
				if (code != null) {
					tagRef.setText("FIN CODE : " + code.getName());
					toast.show();
					app.setDefaultWorkCode(code);
					app.setDefaultFcAssignmentId(0);
					// Scanning the same code twice in a row toggles the team back. Example for
					// code 7: the first scan moves the team from status 12 to 13 and remembers 7.
					// The second moves it from 13 to 12 and resets the remembered id to 0. A third
					// scan goes from 12 to 13 again.
					if (code.getId() == app.getLastScannedMfcFinancialCodeId()){
						//already scanned last time.
						StatusManager.updateTeamStatus(activity, tagStr, app.getStatus(13), app.getStatus(12));
						app.setLastScannedMfcFinancialCodeId(0);
					} else {
						StatusManager.updateTeamStatus(activity, tagStr, app.getStatus(12), app.getStatus(13));
						app.setLastScannedMfcFinancialCodeId(code.getId());
					}
				}
			} else if (tag.getLocationId() > 0){ //Location tag.
				// Location tags use the same toggle, keyed on a separately remembered location id.
				// The selected location and header change on every scan.
				Location newLoc = dh.getLocationByMFrameId(tag.getLocationId());
				if (newLoc != null) {
					tagRef.setText("LOCATION : " + newLoc.getName());
					toast.show();
					app.setSelectedLocation(newLoc);
					app.broadcastHeaderChange();
					if (newLoc.getLocationId() == app.getLastScannedLocationId()){
						//already scanned last time.
						StatusManager.updateTeamStatus(activity, tagStr, app.getStatus(13), app.getStatus(12));
						app.setLastScannedLocationId(0);
					} else {
						// When entering a new location, its first financial code becomes the
						// default work code.
						ArrayList<MfcFinancialCode> finCodes = newLoc.getFinancialCodes(activity);
						if (finCodes.size() > 0) {
							app.setDefaultWorkCode(finCodes.get(0));
							app.setDefaultFcAssignmentId(0);
						}
						StatusManager.updateTeamStatus(activity, tagStr, app.getStatus(12), app.getStatus(13));
						app.setLastScannedLocationId(newLoc.getLocationId());
					}
				}
			} else if (tag.getMfcMobileWorkerId() > 0){//person tag -- passenger or driver ?
				Log.d("TagManager","Is driver tag? " + (app.getDriver().getMfcMobileWorkerId() == tag.getMfcMobileWorkerId()));
				// A passenger is matched against the team by worker id, and only the first match
				// is handled.
				if (app.getDriver().getMfcMobileWorkerId() != tag.getMfcMobileWorkerId()){ //PASSENGER
					boolean found = false;
					for (TeamMember member : app.getTeamMembers()) {
						if (member.getMfcMobileWorkerId() == tag.getMfcMobileWorkerId()){
							found = true;
							Log.d("TagManager","Found member for tag : " + member.getFirstName() + " " + member.getLastName() + " " + member.getMfcMobileWorkerId());
							tagRef.setText("WORKER : " + member.getFirstName() + " " + member.getLastName());
							toast.show();
							//Handlestatus change dialog
							if (member.getMfcMobileWorkerId() > 0){
								Log.d("TagManager","member.getStatus() : " + member.getStatus());
								if (member.getStatus() != null && member.getStatus().getMwStatus() != null) {
									// Status 11 proposes the driver's current status, and status
									// 12 proposes status 13. Any other status opens the screen in
									// auto mode. A member with no status also gets the driver's
									// status.
									if (member.getStatus() != null && member.getStatus().getStatusId() == 11){ // Included in équipe
										StatusManager.updatePersonStatus(activity, member, tagStr, ((MframeApplication)activity.getApplication()).getDriver().getStatus());
									} else if (member.getStatus() != null && member.getStatus().getStatusId() == 12){//availble : clocked in 
										StatusManager.updatePersonStatus(activity, member, tagStr, app.getStatus(13));
									} else { // At work 
										StatusManager.updatePersonStatus(activity, member, tagStr, null);
									}
								} else {
									StatusManager.updatePersonStatus(activity, member, tagStr, ((MframeApplication)activity.getApplication()).getDriver().getStatus());
								}
							}
							break;
						}
					}
					// A worker not yet in the team is built from the worker and business-tier
					// records and receives the current default work code and assignment. The
					// member is added before the status screen opens. If either lookup returns
					// null, nothing is added.
					if (!found){
						MfcMobileWorker worker = dh.getMfcMobileWorker(tag.getMfcMobileWorkerId());
						BusinessTier bt = worker != null ? dh.getBusinessTier(worker.getBusinessTierId()) : null;
						if (bt != null) {
							tagRef.setText("WORKER : " + bt.getFirstName() + " " + bt.getLastName());
							toast.show();
							//ADD NEW MEMBER TO TEAM IF NOT ALERADY IN
							TeamMember member = new TeamMember(tagStr, bt.getCompanyNr());
							member.setMfcMobileWorkerId(worker.getMfcMobileWorkerId());
							member.setFirstName(bt.getFirstName());
							member.setLastName(bt.getLastName());
							if (app.getDefaultWorkCode() != null) member.setWorkCode(app.getDefaultWorkCode().getName());
							member.setFcAssignmentId(app.getDefaultFcAssignmentId());
							app.addPassenger(member, true);
							StatusManager.updatePersonStatus(activity, member, tagStr, ((MframeApplication)activity.getApplication()).getDriver().getStatus());
						}
					}
				} else{
					// The driver with status 12 is offered status 13. Otherwise the screen opens
					// in auto mode.
					tagRef.setText("WORKER : " + app.getDriver().getFirstName() + " " + app.getDriver().getLastName());
					toast.show();
					//Handlestatus change dialog
					TeamMember member = app.getDriver();
					if (member.getStatus() != null && member.getStatus().getStatusId() == 12){
						StatusManager.updatePersonStatus(activity, member, tagStr, app.getStatus(13));
					}
					else{
						StatusManager.updatePersonStatus(activity, member, tagStr, null);
					}
					if (fromOutside) activity.finish();
				}
				
				// After any worker tag with no selected location, the feature value "Y" opens
				// AddLocationActivity with request code 98. It then returns early, which skips the
				// passenger broadcast and the finish below.
				if (app.getSelectedLocation() == null){//prompt to create a location
					String param = dh.getAppFeaturesValue("trigger_create_poi_on_badge_unknown_location");
					if (param.equals("Y")){
						Intent startNewActivityOpen = new Intent(activity.getApplicationContext(),AddLocationActivity.class);
						Bundle bun = new Bundle();
						bun.putString("trigger", "scannedWorkerTag");
						bun.putString("tagStr", tagStr);
						startNewActivityOpen.putExtras(bun);
						activity.startActivityForResult(startNewActivityOpen,98);
						return;
					}
				}
			}
			app.broadcastPassengerUpdate();
			if (fromOutside) activity.finish();
		} else { //tag not found in our database
			//Try to check if this is a construbadge
			String workerInfo = null;
			// The badge handler is consulted only when an NFC Tag object was passed.
			if (myTag != null) workerInfo = ConstrubadgeHandler.isConstrubadge(myTag);
			if (workerInfo != null){
				// workerInfo is read as '|'-separated fields: company number, first name and last
				// name. A missing separator makes substring throw, and the exception is caught
				// below, so no member is added. The toast shows the fields one per line.
				try {
					String infoToCut = new String(workerInfo);
					String companyNr = infoToCut.substring(0,infoToCut.indexOf("|"));
					infoToCut = infoToCut.substring(infoToCut.indexOf("|")+1, infoToCut.length());
					String firstName = infoToCut.substring(0,infoToCut.indexOf("|"));
					infoToCut = infoToCut.substring(infoToCut.indexOf("|")+1, infoToCut.length());
					String lastName = infoToCut.substring(0,infoToCut.indexOf("|"));
					infoToCut = infoToCut.substring(infoToCut.indexOf("|")+1, infoToCut.length());
					infoToCut.substring(0,infoToCut.indexOf("|"));
					infoToCut.substring(infoToCut.indexOf("|")+1, infoToCut.length());
					infoToCut = workerInfo.replace("|", "\n");
					tagRef.setText("CONSTRUBADGE\n\n" + infoToCut);
					toast.show();
					boolean found = false;
					//check if construbadge worker is already in team
					for (TeamMember member : app.getTeamMembers()) {
						if (member.getKeyList().contains(tagStr)){
							found = true;
						}
					}
					// A new badge member gets worker id -1 and status 13 directly, without the
					// status screen. An event of type 3 is then reported under the driver's worker
					// id, with the badge text after "CBADGE:" as its comment.
					if (!found){
						TeamMember member = new TeamMember(tagStr, companyNr + " (Construbadge)");
						member.setMfcMobileWorkerId(-1);
						member.setFirstName(firstName);
						member.setLastName(lastName);
						if (app.getDefaultWorkCode() != null) member.setWorkCode(app.getDefaultWorkCode().getName());
						member.setFcAssignmentId(app.getDefaultFcAssignmentId());
						member.setStatus(app.getStatus(13));
						member.setComment(workerInfo);
						app.addPassenger(member, false);
						Location currentLocation = app.getSelectedLocation();
						String workCodeName = "";
						if (app.getDefaultWorkCode() != null) workCodeName = app.getDefaultWorkCode().getName();
						MwEvent evt = new MwEvent(tagStr, 3, app.getDriver().getMfcMobileWorkerId(), 0, workCodeName, app.getDefaultFcAssignmentId(), currentLocation != null ? currentLocation.getId() : 0, 0, 0, "CBADGE:" + workerInfo);
						SyncService.reportLocation(activity, evt, false, true);
					}
				} catch (Exception e){e.printStackTrace();}
			} else {
				tagRef.setText("UNKNOWN TAG");
				toast.show();
				//A team member's badge the server may know: shown as an unidentified badge while identified
				TeamMember member = new TeamMember(tagStr, "");
				member.setIdentifying(true);
				app.addPassenger(member, true);
				new IdentificationTask(app, member, tagStr).execute();
				//Prompt to create a new location or attach to an existing one.
				Intent startNewActivityOpen = new Intent(activity.getApplicationContext(),AffectTagActivity.class);
				Bundle bun = new Bundle();
				bun.putString("tagStr", tagStr);
				bun.putInt("tagTypeId", tagTypeId);
				startNewActivityOpen.putExtras(bun);
				activity.startActivity(startNewActivityOpen);
			}
			// Finishes the activity on both unknown-tag paths, including when badge parsing
			// failed.
			if (fromOutside) activity.finish();
		}
	}

}
