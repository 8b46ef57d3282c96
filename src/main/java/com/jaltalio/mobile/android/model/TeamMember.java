/*
 * A serializable team member record that also drives two actions. checkOut builds a stop event for
 * the member's current status and hands it to SyncService. The declaration list tracks
 * check-in-at-work records, merged by transaction id in addDeclaration and reduced to one OK or
 * NOK value by getCAWStatus. setStatus keeps the status object and statusId in step. checkOut
 * needs a status with an MwStatus before it does anything.
 */
package com.jaltalio.mobile.android.model;

import android.content.Context;
import android.util.Log;

import com.jaltalio.mobile.android.SyncService;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.timesheet.TimeSheetHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeamMember implements Serializable {

	private static final long serialVersionUID = 6529685098267757690L;

	private int id;
	private int mfcMobileWorkerId;
	private int fcAssignmentId;
	
	private String firstName;
	private String lastName;
	
	private String keys;
	private String companyName;
	private String companyNr;
	private String comment;

	
	private String workCode = "";
	private boolean identifying = false;
	
	private int statusId;

	private Status status;

	private ArrayList<MfcService> mfcServiceList;
	
	private ArrayList<CheckinAtWork> declarations;
	
	/**
	 * The comment argument is stored as workCode, and the comment field stays null here. The
	 * service list starts empty.
	 */
	public TeamMember(int id, int mfcMobileWorkerId, String firstName, String lastName, String keys, String companyName, String companyNr, int statusId, String comment, int fcAssignmentId){
		this.id = id;
		this.mfcMobileWorkerId = mfcMobileWorkerId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.keys = keys;
		this.companyName = companyName;
		this.companyNr = companyNr;
		this.statusId = statusId;
		this.workCode = comment;
		this.fcAssignmentId = fcAssignmentId;
		this.mfcServiceList = new ArrayList<MfcService>();
	}
	
	public TeamMember(String keys, String companyNumber) {
		this.keys = keys;
		this.companyNr = companyNumber;
		this.mfcServiceList = new ArrayList<MfcService>();
	}

	/**
	 * Uppercases the keys, then splits on commas with any spaces around them, so "ab, cd ,ef"
	 * gives [AB, CD, EF]. An empty string gives one empty key, a null keys value throws
	 * NullPointerException, and the returned list is fixed-size.
	 */
	public List<String> getKeyList() {
		return Arrays.asList(keys.toUpperCase().split("\\s*,\\s*"));
	}
	
	/**
	 * Appends the company number in brackets only when it is set and not empty, for example "Ann
	 * Lee [42]".
	 */
	public String getFullName(){
		String name = this.firstName + " " + this.lastName;
		if(this.companyNr != null && !this.companyNr.equals("")){
			name += " ["+this.companyNr + "]";
		}
		return name;
	}
	
	public String getName(){
		String name = this.firstName + " " + this.lastName;

		return name;
	}
	
	/**
	 * Unlike getFullName, always adds the parentheses, showing "null" when no company number is
	 * set.
	 */
	public String toString(){
		return this.firstName + " " + this.lastName+ " (" + this.companyNr + ")";
	}
	
	/**
	 * Acts only when the status has an MwStatus with a stop event type id above 0. The event
	 * carries the selected location's id, or 0 when none is selected, and the status field is left
	 * unchanged. A master status id of 13 also passes the event to the timesheet helper.
	 */
	public void checkOut(Context context){
		//Stop event of the current status, sent at the next sync
		if(status != null && status.getMwStatus() != null && status.getMwStatus().getStopMwEventTypeId() > 0){
			Location currentLocation = ((MframeApplication) context.getApplicationContext()).getSelectedLocation();
			MwEvent stopEvent = new MwEvent("", status.getMwStatus().getStopMwEventTypeId(), mfcMobileWorkerId, 0, workCode, fcAssignmentId, (currentLocation!=null)?currentLocation.getId():0, 0, status.getMwStatus().getMwStatusId(), "");
			SyncService.reportLocation(context, stopEvent, status.getMwStatus().isBlind(), true);
			if(status.getMwStatus().getMasterStatusId() == 13)
				TimeSheetHelper.handleTimeSheetStopActivity(context, status, stopEvent, this, workCode, 0);
		}
	}
		
	
	/**
	 * OK as soon as any declaration has transaction status 1; a null or empty list, or none with
	 * 1, gives NOK.
	 */
	public int getCAWStatus(){
		if(this.declarations == null){
			return CheckinAtWork.CAW_NOK;
		}
		
		for(CheckinAtWork d : declarations){
			if(d.getSoTransactionStatusId() == 1){
				return CheckinAtWork.CAW_OK;
			}
			
		}
		
		return CheckinAtWork.CAW_NOK;

	}
	
	/**
	 * Creates the list on first use. Every entry with the same social office transaction id is
	 * updated in place from decl, and decl is added only when none matches.
	 */
	public void addDeclaration(CheckinAtWork decl){
		if(this.declarations == null){
			this.declarations = new ArrayList<CheckinAtWork>();
		}
		
		boolean found=false;
		
		for(CheckinAtWork d: declarations){
			if(d.getSocialOfficeTransactionId() == decl.getSocialOfficeTransactionId()){
				//Update this one
				found=true;
				d.updateFrom(decl);
			}
		}
		
		if(!found){
			//add this one
			this.declarations.add(decl);
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getWorkCode() {
		return workCode;
	}

	/**
	 * A null is ignored and the previous work code is kept.
	 */
	public void setWorkCode(String workCode) {
		if(workCode != null){
			this.workCode = workCode;
		}
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * statusId follows the object: its id when set, 0 when null.
	 */
	public void setStatus(Status status) {
		if(status != null){
			Log.d("TeamMember", "set Status : " + status.getName());
		}
		this.status = status;

		if(status != null){
			this.statusId = status.getStatusId();
		}else{
			this.statusId = 0;
		}
	}

	public int getStatusId() {
		return statusId;
	}

	/**
	 * Changes only the id; the status object is left as it was.
	 */
	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getCompanyNr() {
		return companyNr;
	}

	public void setCompanyNr(String companyNumber) {
		this.companyNr = companyNumber;
	}

	public int getMfcMobileWorkerId() {
		return mfcMobileWorkerId;
	}

	public void setMfcMobileWorkerId(int mfcMobileWorkerId) {
		this.mfcMobileWorkerId = mfcMobileWorkerId;
	}

	public boolean isIdentifying() {
		return identifying;
	}

	public void setIdentifying(boolean identifying) {
		this.identifying = identifying;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ArrayList<MfcService> getMfcServiceList() {
		return mfcServiceList;
	}

	public void setMfcServiceList(ArrayList<MfcService> mfcServiceList) {
		this.mfcServiceList = mfcServiceList;
	}

	public ArrayList<CheckinAtWork> getDeclarations() {
		return declarations;
	}

	public void setDeclarations(ArrayList<CheckinAtWork> declarations) {
		this.declarations = declarations;
	}

	public int getFcAssignmentId() {
		return fcAssignmentId;
	}

	public void setFcAssignmentId(int fcAssignmentId) {
		this.fcAssignmentId = fcAssignmentId;
	}
	

}
