/*
 * A timesheet line model that can group child activity lines. addActivityLine appends a child and
 * its id, and from then on getHrd reports the sum of the children's durations instead of the
 * line's own value. Duration strings may use a comma or a dot as the decimal mark; getHrd turns
 * them into dots, and getHrdTimeFormat turns that number into a time string. setMwStatusId pushes
 * a status down through every child, and containsLine checks the line and its direct children by
 * id. The other members hold ids, times and links to related objects, most of them copied in by
 * the long constructor.
 */
package com.jaltalio.mobile.android.model;

import android.util.Log;

import com.jaltalio.mobile.android.util.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class MwTimeSheetLine {
	/**
	 * Local row id, used by getId, containsLine and the activity id list; mwTimeSheetLineId is
	 * held apart from it.
	 */
	private int id;
	private int mwTimeSheetLineId;
	private int mwTimeSheetId;
	private int workOrderId;
	private String hri;
	private String hrp;
	private String hrd;
	
	/**
	 * Day as epoch milliseconds; stays 0 when the constructor gets a null date.
	 */
	private long dateDay;
	private int internalStatus;
	
	private int validationStatusId;
	
	private String address;
	
	private int mwDayId;	
	
	private String mwComment;
	
	private int mwStatusId;
	
	private int mfcMobileWorkerId;
	private MfcMobileWorker mfcMobileWorker;
	
	private boolean isLocked;
	
	private long creationDate;
	
	//The status objects.
	private Status status;
	
	private MwTimeSheet mwTimeSheet;
	
	private int mfcServiceId;
	private MfcService mfcService;
	
	/**
	 * Validation status ids, numbered 46 to 51 in order of declaration.
	 */
	public static int VALIDATION_STATUS_PROPOSED = 46;
	public static int VALIDATION_STATUS_DELETED = 47;
	public static int VALIDATION_STATUS_VALIDATED = 48;
	public static int VALIDATION_STATUS_EXPORTED = 49;
	public static int VALIDATION_STATUS_EXPORT_ERROR =50;
	public static int VALIDATION_STATUS_PREVAL = 51;
	
	private int startMwEventId;
	private int stopMwEventId;
	private long startTime;
	private long stopTime;
	
	private String mfcFinancialCodeName;
	
	private String mfcFinancialCodeDisplayName;
	
	private String km;
	
	private int fcAssignmentId;
	
	/**
	 * Child activity lines; getHrd sums these, and setMwStatusId and containsLine walk them.
	 */
	private ArrayList<MwTimeSheetLine> tslActivityList = new ArrayList<MwTimeSheetLine>();
	
	//The services of the line kept as MwTimeSheetLineService rows (day timesheet)
	private ArrayList<MwTimeSheetLineService> tslServiceList = new ArrayList<MwTimeSheetLineService>();
	
	//Just helper
	private ArrayList<Integer> tslActivityIdList = new ArrayList<Integer>();
	
	/**
	 * Shared formatter for summed durations: at most two decimals and no trailing zeros, so 1.50
	 * prints as 1.5 and 2.0 as 2.
	 */
	private static DecimalFormat formatter = new DecimalFormat("0.##"); 	
	
	public MwTimeSheetLine(){
	}
	
	/**
	 * Full constructor for a stored row. mfcServiceRealizedId goes into mfcServiceId, and the
	 * start and stop event ids go into startMwEventId and stopMwEventId. The status, timesheet,
	 * worker and service objects are not set here.
	 */
	public MwTimeSheetLine(int id, int mwTimeSheetLineId, int mwTimeSheetId, int mwDayId, Date dateDay, int mwStatusId, 
							String mfcFinancialCodeName, String address, int mfcMobileWorkerId, int mfcServiceRealizedId, String km, String mwComment, 
							long startTime, long stopTime, int startMwEvent, int stopMwEvent, String hri, String hrp, String hrd, 
							int workOrderId, boolean isLocked, int validationStatusId, long creationDate, int fcAssignmentId){
		this.id = id;
		this.mwTimeSheetLineId = mwTimeSheetLineId;
		this.mwTimeSheetId = mwTimeSheetId;
		this.mwDayId = mwDayId;
		if(dateDay != null){
			this.dateDay = dateDay.getTime();
		}
		this.mwStatusId = mwStatusId;
		this.mfcFinancialCodeName = mfcFinancialCodeName;
		this.address = address;
		this.mfcServiceId = mfcServiceRealizedId;
		this.mfcMobileWorkerId = mfcMobileWorkerId;
		this.km = km;
		this.mwComment = mwComment;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.startMwEventId = startMwEvent;
		this.stopMwEventId = stopMwEvent;
		this.hri = hri;
		this.hrp = hrp;
		this.hrd = hrd;
		this.workOrderId = workOrderId;
		this.isLocked = isLocked;
		this.validationStatusId = validationStatusId;
		this.creationDate = creationDate;
		this.fcAssignmentId = fcAssignmentId;
	}
	
	/**
	 * Short form with only id, financial code name and duration; every other field keeps its
	 * default.
	 */
	public MwTimeSheetLine(int id, String mfcFinancialCodeName, String hrd){
		this.id = id;
		this.mfcFinancialCodeName = mfcFinancialCodeName;
		this.hrd = hrd;
	}
	
	/**
	 * Keeps tslActivityList and tslActivityIdList in step; the id recorded is the child's id at
	 * the moment it is added.
	 */
	public void addActivityLine(MwTimeSheetLine actLine){
		tslActivityList.add(actLine);
		tslActivityIdList.add(actLine.getId());
	}
	
	/**
	 * True if lineId matches this line or one of its direct children; grandchildren are not
	 * searched.
	 */
	public boolean containsLine(int lineId){
		if(this.id == lineId){
			return true;
		}
		
		for(MwTimeSheetLine l : tslActivityList){
			if(l.getId()  == lineId){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With no children, the line's own hrd is returned: null or empty becomes "0", and commas
	 * become dots, so "1,5" gives "1.5". With children, the own value is ignored, and each child's
	 * getHrd (recursive) is parsed and summed. For example, "1,5" and "0.25" give 1.75, printed as
	 * "1.75". The final replaceAll covers a formatter whose locale writes a comma. A child value
	 * that is not a number makes parseDouble throw NumberFormatException.
	 */
	public String getHrd(){
		Log.d("MwTimeSheetLine", "in getHrd. Line has activities?" + tslActivityList.size());
		//We must calculate based on the activities
		if(tslActivityList.size() == 0){
			//Return own value
			Log.d("MwTimeSheetLine", "Line has no activities. Return HRD=" + hrd);
			if(hrd == null || hrd.equals("")){
				return "0";
			}else{
				return this.hrd.replaceAll(",", ".");
			}
		}else{
			//Add hr duration for all child line. We do not add our own
			Double total = 0.0;
			for(MwTimeSheetLine l : tslActivityList){
				Log.d("MwTimeSheetLine", "Add line HR to total. HRD=" + l.getHrd());
				total = total + Double.parseDouble(l.getHrd().replaceAll(",", "."));
			}
			Log.d("MwTimeSheetLine", "Line gran total=" + total);
			return formatter.format(total).replaceAll(",", ".");
		}
	}
	
	/**
	 * Parses the dot-form getHrd value and hands it to TimeUtils.doubleToTime; getHrd runs a
	 * second time for the log message.
	 */
	public String getHrdTimeFormat(){
		Double hr = Double.parseDouble(getHrd().replaceAll(",", "."));
		String ret = TimeUtils.doubleToTime(hr);
		Log.d("MwTimeSheetLine", "Formatted double value " + this.getHrd() + " to " + ret);
		return ret;
	}
	
	
	/**
	 * Recursive, so the new status reaches children of children as well.
	 */
	public void setMwStatusId(int mwStatusId){
		this.mwStatusId=mwStatusId;
		//Set for all activity lines also
		for(MwTimeSheetLine l: tslActivityList){
			l.setMwStatusId(mwStatusId);
		}
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMwTimeSheetLineId() {
		return mwTimeSheetLineId;
	}
	public void setMwTimeSheetLineId(int mwTimeSheetLineId) {
		this.mwTimeSheetLineId = mwTimeSheetLineId;
	}
	public int getMwTimeSheetId() {
		return mwTimeSheetId;
	}
	public void setMwTimeSheetId(int mwTimeSheetId) {
		this.mwTimeSheetId = mwTimeSheetId;
	}
	public int getMwStatusId() {
		return mwStatusId;
	}

	public String getMfcFinancialCodeName() {
		return mfcFinancialCodeName;
	}

	public void setMfcFinancialCodeName(String mfcFinancialCodeName) {
		this.mfcFinancialCodeName = mfcFinancialCodeName;
	}


	public int getMfcMobileWorkerId() {
		return mfcMobileWorkerId;
	}
	public void setMfcMobileWorkerId(int mfcMobileWorkerId) {
		this.mfcMobileWorkerId = mfcMobileWorkerId;
	}
	public String getKm() {
		return km;
	}
	public void setKm(String km) {
		this.km = km;
	}
	public String getMwComment() {
		return mwComment;
	}
	public void setMwComment(String mwComment) {
		this.mwComment = mwComment;
	}

	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getStopTime() {
		return stopTime;
	}
	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}
	public int getStartMwEventId() {
		return startMwEventId;
	}
	public void setStartMwEventId(int startMwEventId) {
		this.startMwEventId = startMwEventId;
	}
	public int getStopMwEventId() {
		return stopMwEventId;
	}
	public void setStopMwEventId(int stopMwEventId) {
		this.stopMwEventId = stopMwEventId;
	}
	public String getHri() {
		return hri;
	}
	public void setHri(String hri) {
		this.hri = hri;
	}
	public String getHrp() {
		return hrp;
	}
	public void setHrp(String hrp) {
		this.hrp = hrp;
	}

	public int getWorkOrderId() {
		return workOrderId;
	}
	public void setWorkOrderId(int workOrderId) {
		this.workOrderId = workOrderId;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public MfcMobileWorker getMfcMobileWorker() {
		return mfcMobileWorker;
	}
	public void setMfcMobileWorker(MfcMobileWorker mfcMobileWorker) {
		this.mfcMobileWorker = mfcMobileWorker;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public long getDateDay() {
		return dateDay;
	}

	public void setDateDay(long dateDay) {
		this.dateDay = dateDay;
	}

	public int getMwDayId() {
		return mwDayId;
	}

	public void setMwDayId(int mwDayId) {
		this.mwDayId = mwDayId;
	}

	public MwTimeSheet getMwTimeSheet() {
		return mwTimeSheet;
	}

	public void setMwTimeSheet(MwTimeSheet mwTimeSheet) {
		this.mwTimeSheet = mwTimeSheet;
	}

	public void setHrd(String hrd) {
		this.hrd = hrd;
	}

	public int getValidationStatusId() {
		return validationStatusId;
	}

	public void setValidationStatusId(int validationStatusId) {
		this.validationStatusId = validationStatusId;
	}

	/**
	 * Returns the live list, not a copy; adding to it changes what getHrd and containsLine see but
	 * bypasses the id list.
	 */
	public ArrayList<MwTimeSheetLine> getTslActivityList() {
		return tslActivityList;
	}

	/**
	 * Replaces only the activity list; the id list built by addActivityLine is left as it was.
	 */
	public void setTslActivityList(ArrayList<MwTimeSheetLine> tslActivityList) {
		this.tslActivityList = tslActivityList;
	}

	public int getMfcServiceId() {
		return mfcServiceId;
	}

	/**
	 * Also the field the full constructor fills from mfcServiceRealizedId.
	 */
	public void setMfcServiceId(int mfcServiceRealizedId) {
		this.mfcServiceId = mfcServiceRealizedId;
	}

	public MfcService getMfcService() {
		return mfcService;
	}

	public void setMfcService(MfcService mfcService) {
		this.mfcService = mfcService;
	}

	public int getInternalStatus() {
		return internalStatus;
	}

	public void setInternalStatus(int internalStatus) {
		this.internalStatus = internalStatus;
	}

	/**
	 * Never null: it is created with the object and has no setter, so callers add to the returned
	 * list directly.
	 */
	public ArrayList<MwTimeSheetLineService> getTslServiceList() {
		return tslServiceList;
	}

	public ArrayList<Integer> getTslActivityIdList() {
		return tslActivityIdList;
	}

	public void setTslActivityIdList(ArrayList<Integer> tslActivityIdList) {
		this.tslActivityIdList = tslActivityIdList;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationTime) {
		this.creationDate = creationTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getFcAssignmentId() {
		return fcAssignmentId;
	}

	public void setFcAssignmentId(int fcAssignmentId) {
		this.fcAssignmentId = fcAssignmentId;
	}

	public String getMfcFinancialCodeDisplayName() {
		return mfcFinancialCodeDisplayName;
	}

	public void setMfcFinancialCodeDisplayName(String mfcFinancialCodeDisplayName) {
		this.mfcFinancialCodeDisplayName = mfcFinancialCodeDisplayName;
	}


	
}
