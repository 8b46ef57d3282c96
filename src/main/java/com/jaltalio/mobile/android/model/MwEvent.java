/*
 * Carries one event raised for a mobile worker: its type, the worker and work-order links, a GPS
 * fix, a financial code, a location and a status change with a comment. The GPS fix covers
 * provider, status, satellites, speed, altitude, heading and WGS84 coordinates. Three constructors
 * fill different subsets of fields for different call sites, and every field stays open to getters
 * and setters afterwards. Times are long values, while speed and heading are kept as text. Only
 * the status-oriented constructor does anything beyond assignment: it writes a debug log line.
 */
package com.jaltalio.mobile.android.model;

import android.util.Log;

public class MwEvent {
    /**
     * Zero until set, either by the full constructor or by setMwEventId. The two shorter
     * constructors never assign it.
     */
    private int mwEventId;
    private int formId;
    private int mwEventTypeId;
    private int mfcMobileWorkerId;
    private int woMobileWorkerId;
    private String locationProvider;
    private String gpsStatus;
    private int gpsSatellite;
    /**
     * gpsDate and creationDate are separate long timestamps, so the time of the fix can differ
     * from when the event was created.
     */
    private long gpsDate;
    private long creationDate;
    /**
     * Speed and heading are Strings while altitude and coordinates are doubles, so any arithmetic
     * on speed or heading needs the caller to parse them first.
     */
    private String gpsSpeed;
    private double gpsAltitude;
    private String gpsHeading;
    private double wgs84Latitude;
    private double wgs84Longitude;
    private int workOrderId;
    private int mfcFinancialCodeId;
    private String mfcFinancialCodeName;
    private int locationId;
    private int lastMwStatusId;
    private int previousMwStatusId;
    private String mwStatusComment;
    private int fcAssignmentId;
    /**
     * No constructor assigns this field. It is filled only through setMfcServiceIdList and is null
     * otherwise.
     */
    private String mfcServiceIdList;
    /**
     * The three-argument and full constructors store their idString argument here. The status
     * constructor stores its tapId argument in this same field.
     */
    private String idString;

    public MwEvent() {
    }

    /**
     * Sets only the event type, work order and idString. Worker, GPS, financial and status fields
     * all keep their defaults of 0, 0.0 or null.
     */
    public MwEvent(int mwEventTypeId, int workOrderId, String idString) {

        this.mwEventTypeId = mwEventTypeId;
        this.workOrderId = workOrderId;
        this.idString = idString;
    }

    /**
     * Records the worker, financial code and assignment, location, the last and previous status
     * ids, and a comment. It leaves workOrderId, formId, the timestamps and all GPS fields at
     * their defaults. fcAssignmentId is the sixth parameter but is assigned last.
     */
    public MwEvent(String tapId, int mwEventTypeId, int mfcMobileWorkerId, int mfcFinancialCodeId,
                   String mfcFinancialCodeName, int fcAssignmentId, int locationId,
                   int lastMwStatusId, int previousMwStatusId,
                   String mwStatusComment) {
        super();

        // Logs the event type and worker id under the tag MwEvent at debug level. It reads the
        // parameters rather than the fields, so its output does not depend on the assignments that
        // follow.
        Log.d("MwEvent", "new MwEvent : " + mwEventTypeId + ", mfcMobileWorkerId : " + mfcMobileWorkerId);
        this.mwEventTypeId = mwEventTypeId;
        this.mfcMobileWorkerId = mfcMobileWorkerId;
        this.idString = tapId;
        this.mfcFinancialCodeId = mfcFinancialCodeId;
        this.mfcFinancialCodeName = mfcFinancialCodeName;

        this.locationId = locationId;
        this.lastMwStatusId = lastMwStatusId;
        this.previousMwStatusId = previousMwStatusId;
        this.mwStatusComment = mwStatusComment;
        this.fcAssignmentId = fcAssignmentId;
    }

    /**
     * Assigns every field except mfcServiceIdList. gpsAltitude is taken as an int and widened into
     * the double field, so 312 is stored as 312.0 and a value passed here never has a fractional
     * part. setGpsAltitude, by contrast, accepts a double.
     */
    public MwEvent(int mwEventId, int mwEventTypeId, int mfcMobileWorkerId, int woMobileWorkerId,
                   String locationProvider, String gpsStatus, int gpsSatellite, long gpsDate, long creationDate,
                   String gpsSpeed, int gpsAltitude, String gpsHeading,
                   double wgs84Latitude, double wgs84Longitude, int workOrderId, String idString, int formId, int mfcFinancialCodeId,
                   String mfcFinancialCodeName, int locationId, int lastMwStatusId, int previousMwStatusId,
                   String mwStatusComment, int fcAssignmentId) {
        super();
        this.mwEventId = mwEventId;
        this.mwEventTypeId = mwEventTypeId;
        this.mfcMobileWorkerId = mfcMobileWorkerId;
        this.woMobileWorkerId = woMobileWorkerId;
        this.locationProvider = locationProvider;
        this.gpsStatus = gpsStatus;
        this.gpsSatellite = gpsSatellite;
        this.gpsDate = gpsDate;
        this.creationDate = creationDate;
        this.gpsSpeed = gpsSpeed;
        this.gpsAltitude = gpsAltitude;
        this.gpsHeading = gpsHeading;
        this.wgs84Latitude = wgs84Latitude;
        this.wgs84Longitude = wgs84Longitude;
        this.workOrderId = workOrderId;
        this.idString = idString;
        this.formId = formId;
        this.mfcFinancialCodeId = mfcFinancialCodeId;
        this.mfcFinancialCodeName = mfcFinancialCodeName;

        this.locationId = locationId;
        this.lastMwStatusId = lastMwStatusId;
        this.previousMwStatusId = previousMwStatusId;
        this.mwStatusComment = mwStatusComment;
        this.fcAssignmentId = fcAssignmentId;

    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public int getMwEventId() {
        return mwEventId;
    }

    public void setMwEventId(int mwEventId) {
        this.mwEventId = mwEventId;
    }

    public int getMwEventTypeId() {
        return mwEventTypeId;
    }

    public void setMwEventTypeId(int mwEventTypeId) {
        this.mwEventTypeId = mwEventTypeId;
    }

    public int getMfcMobileWorkerId() {
        return mfcMobileWorkerId;
    }

    public void setMfcMobileWorkerId(int mfcMobileWorkerId) {
        this.mfcMobileWorkerId = mfcMobileWorkerId;
    }

    public String getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(String gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public int getGpsSatellite() {
        return gpsSatellite;
    }

    public void setGpsSatellite(int gpsSatellite) {
        this.gpsSatellite = gpsSatellite;
    }

    public long getGpsDate() {
        return gpsDate;
    }

    public void setGpsDate(long gpsDate) {
        this.gpsDate = gpsDate;
    }

    public String getGpsSpeed() {
        return gpsSpeed;
    }

    public void setGpsSpeed(String gpsSpeed) {
        this.gpsSpeed = gpsSpeed;
    }

    public double getGpsAltitude() {
        return gpsAltitude;
    }

    public void setGpsAltitude(double gpsAltitude) {
        this.gpsAltitude = gpsAltitude;
    }

    public String getGpsHeading() {
        return gpsHeading;
    }

    public void setGpsHeading(String gpsHeading) {
        this.gpsHeading = gpsHeading;
    }

    public double getWgs84Latitude() {
        return wgs84Latitude;
    }

    public void setWgs84Latitude(double wgs84Latitude) {
        this.wgs84Latitude = wgs84Latitude;
    }

    public double getWgs84Longitude() {
        return wgs84Longitude;
    }

    public void setWgs84Longitude(double wgs84Longitude) {
        this.wgs84Longitude = wgs84Longitude;
    }

    public int getWorkOrderId() {
        return workOrderId;
    }

    public void setWorkOrderId(int workOrderId) {
        this.workOrderId = workOrderId;
    }

    public int getWoMobileWorkerId() {
        return woMobileWorkerId;
    }

    public void setWoMobileWorkerId(int woMobileWorkerId) {
        this.woMobileWorkerId = woMobileWorkerId;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public int getMfcFinancialCodeId() {
        return mfcFinancialCodeId;
    }

    public void setMfcFinancialCodeId(int mfcFinancialCodeId) {
        this.mfcFinancialCodeId = mfcFinancialCodeId;
    }

    public String getMfcFinancialCodeName() {
        return mfcFinancialCodeName;
    }

    public void setMfcFinancialCodeName(String mfcFinancialCodeName) {
        this.mfcFinancialCodeName = mfcFinancialCodeName;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }


    public String getMwStatusComment() {
        return mwStatusComment;
    }

    public void setMwStatusComment(String mwStatusComment) {
        this.mwStatusComment = mwStatusComment;
    }

    /**
     * lastMwStatusId and previousMwStatusId are stored independently. Nothing here checks that
     * they differ or moves the last id into the previous slot when a new status is set.
     */
    public int getLastMwStatusId() {
        return lastMwStatusId;
    }

    public void setLastMwStatusId(int lastMwStatusId) {
        this.lastMwStatusId = lastMwStatusId;
    }

    public int getPreviousMwStatusId() {
        return previousMwStatusId;
    }

    public void setPreviousMwStatusId(int previousMwStatusId) {
        this.previousMwStatusId = previousMwStatusId;
    }

    public String getLocationProvider() {
        return locationProvider;
    }

    public void setLocationProvider(String locationProvider) {
        this.locationProvider = locationProvider;
    }


    public String getMfcServiceIdList() {
        return mfcServiceIdList;
    }

    /**
     * The only path that fills mfcServiceIdList. The String is stored as given, with no splitting
     * into individual ids.
     */
    public void setMfcServiceIdList(String mfcServiceIdList) {
        this.mfcServiceIdList = mfcServiceIdList;
    }

    public int getFcAssignmentId() {
        return fcAssignmentId;
    }

    public void setFcAssignmentId(int fcAssignmentId) {
        this.fcAssignmentId = fcAssignmentId;
    }

}
