/*
 * Models one work order: plain ids, texts and times loaded through the constructor, plus related
 * objects (service, location, customer, worker link, tier, assignment, vehicle) that only their
 * setters fill. updateDesc is the one method with logic: for two service ids it reads a Form's
 * field values and rewrites the description, reference, short description and location id,
 * returning true when it changed something. getDescription and getMframeDescription split the
 * stored description around an [MFRAME]…[/MFRAME] block. getWomStatus prefers the attached worker
 * link's status over the order's own statusId.
 */
package com.jaltalio.mobile.android.model;

import android.content.Context;
import android.util.Log;

import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.util.MframeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class WorkOrder {

    /**
     * Named integer values for status ids; the class itself stores statusId as a raw int and never
     * checks it against these.
     */
    public static final int STATUS_SELF = 0;
    public static final int STATUS_NEW = 1;
    public static final int STATUS_PLAN = 2;
    public static final int STATUS_STARTED = 3;
    public static final int STATUS_REP = 4;
    public static final int STATUS_DONE_OK = 5;
    public static final int STATUS_CANCELLED = 6;
    public static final int STATUS_WOM_PLAN = 7;
    public static final int STATUS_WOM_REP = 8;
    public static final int STATUS_ONSITE = 19;
    public static final int STATUS_ACCEPTED = 20;
    public static final int STATUS_DELAYED = 21;
    public static final int STATUS_DONE_KO = 22;
    public static final int STATUS_WOM_STARTED = 23;
    public static final int STATUS_WOM_STOPPED = 24;
    public static final int STATUS_WOM_ONHOLD = 25;
    public static final int STATUS_REFUSED = 31;
    public static final int STATUS_WOM_REFUSED = 32;
    public static final int STATUS_ORDER_ASSIGNED = 100081;
    public static final int STATUS_ORDER_PREPARED = 100082;
    public static final int STATUS_ORDER_DELIVERED = 100083;
    public static final int STATUS_ORDER_NEW = 100080;
    public static final int STATUS_ORDER_SUBMITTED = 100100;

    private int id;
    private int workOrderId;
    private int statusId;
    private int locationId;
    private int equipmentId;
    private int mfcServiceId;
    private int contractOrderItemId;
    private int contractOrderId;
    private int parentWorkOrderId;
    private int recurringWorkOrderId;
    private int erpId;
    private String structuredDesc;
    private String description;
    private String shortDesc;
    private String erpRefNum;
    private int mfcCustomerId;
    /**
     * Like the other object references below, this stays null until its setter is called; the
     * matching id field is set independently.
     */
    private MfcCustomer mfcCustomer;
    private String fillColor;
    /**
     * The default is overwritten by every constructor call, which always passes an updateFlag.
     */
    private int updateFlag = 0;
    private MfcService mfcService;
    private Location location;
    private WoMobileWorker woMobileWorker;
    private Date planStartTime;
    private Date planEndTime;
    private Date repStartTime;
    private double repDuration;
    private String lmComment;
    private String refNumber;
    private int formsToSend;
    private int formsSent;
    private int businessTierId;
    private BusinessTier businessTier;
    private int fcAssignmentId;
    private FcAssignment fcAssignment;

    private int mfcVehicleId;
    private MfcVehicle mfcVehicle;

    private String address;
    private String subFcaIdList;

    /**
     * Static, so one formatter is shared by all instances; it renders planStartTime as
     * day/month/two-digit year and 24-hour time inside updateDesc.
     */
    static private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm");

    /**
     * Copies every argument straight into its field; repDuration is widened from float to double,
     * and all related-object fields stay null.
     */
    public WorkOrder(int id, int workOrderId, int mfcServiceId,
                     Date planStartTime, Date planEndTime, String description,
                     String shortDesc, int locationId, int businessTierId,
                     int mfcCustomerId, int statusId, String refNumber,
                     String lmComment, int updateFlag, Date repStartTime,
                     float repDuration, int formsToSend, int formsSent,
                     String structuredDesc, int fcAssignmentId, int mfcVehicleId,
                     String address, String subFcaIdList) {
        this.id = id;
        this.workOrderId = workOrderId;
        this.mfcServiceId = mfcServiceId;
        this.planStartTime = planStartTime;
        this.planEndTime = planEndTime;
        this.description = description;
        this.shortDesc = shortDesc;
        this.locationId = locationId;
        this.businessTierId = businessTierId;
        this.mfcCustomerId = mfcCustomerId;
        this.statusId = statusId;
        this.refNumber = refNumber;
        this.lmComment = lmComment;
        this.updateFlag = updateFlag;
        this.repStartTime = repStartTime;
        this.repDuration = repDuration;
        this.formsToSend = formsToSend;
        this.formsSent = formsSent;
        this.structuredDesc = structuredDesc;
        this.fcAssignmentId = fcAssignmentId;
        this.mfcVehicleId = mfcVehicleId;
        this.address = address;
        this.subFcaIdList = subFcaIdList;
    }

    /**
     * Rebuilds description, reference and location from the form's field values when the service
     * id is 10802 with no worker link, or 10801. It returns true only if a field was changed; for
     * any other service id, or when nothing differs, it returns false and leaves the object
     * untouched.
     */
    public boolean updateDesc(Context ctx, Form form) {
        boolean toUpdate = false;

        // With a worker link attached, service 10802 skips the whole branch and, because of the
        // else-if, also never reaches the 10801 branch.
        if (mfcServiceId == 10802 && woMobileWorker == null) {
            DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
            // parse fields to update description and reference

            String newDesc, newRef = "";
            // Starts from the current location so the comparison later still works when no
            // location field is present in the form.
            int newLocationId = locationId;
            int businessUnit = 0; // 1 - logic, 2 - bet, 3 - content, 4 - dhdd, 0 - undefined
            String businessUnitStr = "", activity = "";

            // Each unit has activity ids, which count only when their value is "true", and admin
            // ids, which count whenever their value is anything but "00:00".
            ArrayList<Integer> logicValues = new ArrayList<>(
                    Arrays.asList(1961, 1971, 1970, 1960));
            ArrayList<Integer> logicAdminValues = new ArrayList<>(
                    Arrays.asList(1972, 1973));
            ArrayList<Integer> betValues = new ArrayList<>(
                    Arrays.asList(1950, 1962, 1949));
            ArrayList<Integer> betAdminValues = new ArrayList<>(
                    Arrays.asList(1964, 1965));
            ArrayList<Integer> contentValues = new ArrayList<>(
                    Arrays.asList(1953, 1963));
            ArrayList<Integer> contentAdminValues = new ArrayList<>(
                    Arrays.asList(1967, 1968));
            ArrayList<Integer> dhddValues = new ArrayList<>(
                    Arrays.asList(1958, 1974, 1956, 1957));
            ArrayList<Integer> dhddAdminValues = new ArrayList<>(
                    Arrays.asList(1975, 1976));

            // One pass over all field values; the first activity field that matches fixes
            // businessUnit, and the guards then reject activity fields of the other units.
            for (FormData fd : form.getFormDatas()) {
                Log.d("WO", "Parse fd id:" + fd.getFormTypeFieldId());
                // Expects a value of the form "text;number": the text before the first ';' becomes
                // the reference and the rest the new location id.
                if (fd.getFormTypeFieldId() == 1946 && !fd.getFieldData().equals("")) {
                    // Example: value "AB12;345" with planStartTime at 14:30 on 3 March 2021 gives
                    // newRef "AB12 03/03/21 14:30"; planStartTime must be non-null or format
                    // throws.
                    newRef = fd.getFieldData().substring(0, fd.getFieldData().indexOf(";")) + " " + formatter.format(planStartTime);
                    Log.d("WO", "newRef:" + newRef);
                    String locId = fd.getFieldData().substring(fd.getFieldData().indexOf(";") + 1);
                    Log.d("WO", "locId:" + locId);
                    // The part after ';' must parse as an int, otherwise Integer.valueOf throws
                    // NumberFormatException out of updateDesc.
                    newLocationId = Integer.valueOf(locId);
                    Log.d("WO", "newLocationId:" + newLocationId);
                }
                // the business unit guard applies to the activity fields only, admin fields always match
                if (businessUnit <= 1 && logicValues.contains(fd.getFormTypeFieldId()) &&
                        fd.getFieldData().equals("true") ||
                        logicAdminValues.contains(fd.getFormTypeFieldId()) &&
                                !fd.getFieldData().equals("00:00")) {
                    // Trace: field 1961 = "true" sets unit 1 and appends its label; a later 1950 =
                    // "true" then fails the logic branch and also the bet guard (unit is 1, not 2
                    // or 0), so it is ignored.
                    businessUnit = 1;
                    businessUnitStr = "Logic IMMO";
                    FormTypeField ftf = form.getFormTypeField(fd.getFormTypeFieldId());
                    Log.d("WO", "Checked el logic:" + fd.getFieldName() + ", ftf:" + ftf);
                    // The label text is appended only for activity ids; admin ids reach this block
                    // but contribute just the single "admin/" marker below.
                    if (ftf != null && logicValues.contains(fd.getFormTypeFieldId())) {
                        activity += MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()) + "/";
                    }
                    // The contains check keeps "admin/" to one occurrence no matter how many admin
                    // fields match.
                    if (logicAdminValues.contains(fd.getFormTypeFieldId()) && !activity.contains("admin/"))
                        activity += "admin/";
                } else if ((businessUnit == 2 || businessUnit == 0) &&
                        betValues.contains(fd.getFormTypeFieldId()) && fd.getFieldData().equals("true") ||
                                betAdminValues.contains(fd.getFormTypeFieldId()) && !fd.getFieldData().equals("00:00")) {
                    // Reached only when the first branch did not match; an admin field of this
                    // unit matches here even if businessUnit is already set to a different unit,
                    // and it overwrites that unit.
                    businessUnit = 2;
                    businessUnitStr = "BetFirst";
                    FormTypeField ftf = form.getFormTypeField(fd.getFormTypeFieldId());
                    Log.d("WO", "Checked el bet:" + fd.getFieldName() + ", ftf:" + ftf);
                    if (ftf != null && betValues.contains(fd.getFormTypeFieldId())) {
                        activity += MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()) + "/";
                    }
                    if (betAdminValues.contains(fd.getFormTypeFieldId()) && !activity.contains("admin/"))
                        activity += "admin/";
                } else if ((businessUnit == 3 || businessUnit == 0) &&
                        contentValues.contains(fd.getFormTypeFieldId()) && fd.getFieldData().equals("true") ||
                                contentAdminValues.contains(fd.getFormTypeFieldId()) && !fd.getFieldData().equals("00:00")) {
                    businessUnit = 3;
                    businessUnitStr = "Content";
                    FormTypeField ftf = form.getFormTypeField(fd.getFormTypeFieldId());
                    Log.d("WO", "Checked el content:" + fd.getFieldName() + ", ftf:" + ftf);
                    if (ftf != null && contentValues.contains(fd.getFormTypeFieldId())) {
                        activity += MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()) + "/";
                    }
                    if (contentAdminValues.contains(fd.getFormTypeFieldId()) && !activity.contains("admin/"))
                        activity += "admin/";
                } else if ((businessUnit == 4 || businessUnit == 0) &&
                        dhddValues.contains(fd.getFormTypeFieldId()) && fd.getFieldData().equals("true") ||
                                dhddAdminValues.contains(fd.getFormTypeFieldId()) && !fd.getFieldData().equals("00:00")) {
                    businessUnit = 4;
                    businessUnitStr = "DHDD";
                    FormTypeField ftf = form.getFormTypeField(fd.getFormTypeFieldId());
                    Log.d("WO", "Checked el dhdd:" + fd.getFieldName() + ", ftf:" + ftf);
                    if (ftf != null && dhddValues.contains(fd.getFormTypeFieldId())) {
                        activity += MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()) + "/";
                    }
                    if (dhddAdminValues.contains(fd.getFormTypeFieldId()) && !activity.contains("admin/"))
                        activity += "admin/";
                }
            }
            // Keeps the current description when no unit or activity was found, so an unmatched
            // form does not trigger a change by itself.
            newDesc = description;
            if (!businessUnitStr.equals("") || !activity.equals("")) {
                // Example: label "Unit", activity "Repair/admin/" gives "Unit - Repair/admin/",
                // and the next step drops the last character to yield "Unit - Repair/admin".
                newDesc = businessUnitStr + " - " + activity;
                if (newDesc.length() > 0) {
                    newDesc = newDesc.substring(0, newDesc.length() - 1);
                }
            }
            // Without a reference field the reference falls back to the short description, so
            // refNumber changes whenever it differs from shortDesc.
            if (newRef.equals(""))
                newRef = this.shortDesc;

            Log.d("WO", "newDesc:" + newDesc + ", current:" + description);
            Log.d("WO", "newRef:" + newRef + ", current:" + refNumber);
            // Reference and short description are both set to the same new value, and the location
            // is updated only together with a text change.
            if (!newDesc.equals(description) || !newRef.equals(refNumber)) {
                this.refNumber = newRef;
                this.shortDesc = newRef;
                this.description = newDesc;
                this.locationId = newLocationId;
                toUpdate = true;
            }
        }
        else if (mfcServiceId == 10801) {
            // Here the description is built from scratch, starting empty, rather than defaulting
            // to the stored description.
            String newDesc = "";
            int newLocationId = locationId;
            // The first pass takes the base text; if several fields have id 1847 the last
            // non-empty one wins.
            for (FormData fd : form.getFormDatas()) {
                Log.d("WO", "Parse fd id:" + fd.getFormTypeFieldId());
                if (fd.getFormTypeFieldId() == 1847 && !fd.getFieldData().equals("")) {
                    newDesc = fd.getFieldData();
                }
            }
            // A second pass guarantees the location part is appended after the base text
            // regardless of the fields' order in the form.
            for (FormData fd : form.getFormDatas()) {
                Log.d("WO", "Parse fd id:" + fd.getFormTypeFieldId());
                if (fd.getFormTypeFieldId() == 1850 && !fd.getFieldData().equals("")) {
                    // Example: base "Check" and value "Site A;12" give "Check - Site A" and
                    // location 12; without a 1847 field the result starts with " - ". The same ';'
                    // and int rules as for 1946 apply.
                    newDesc += " - " + fd.getFieldData().substring(0, fd.getFieldData().indexOf(";"));
                    String locId = fd.getFieldData().substring(fd.getFieldData().indexOf(";") + 1);
                    Log.d("WO", "locId:" + locId);
                    newLocationId = Integer.valueOf(locId);
                    Log.d("WO", "newLocationId:" + newLocationId);
                }
            }
            // Only the description is compared here; refNumber and shortDesc are never touched by
            // this branch.
            if (!newDesc.equals(description)) {
                this.description = newDesc;
                this.locationId = newLocationId;
                toUpdate = true;
            }
        }
        // updateFlag is not changed here; the boolean result is the only signal that fields were
        // rewritten.
        return toUpdate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the worker link's status when one is attached, otherwise the order's own statusId.
     */
    public int getWomStatus() {
        if (woMobileWorker != null)
            return woMobileWorker.getStatusId();
        else
            return statusId;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public MfcService getMfcService() {
        return mfcService;
    }

    public void setMfcService(MfcService mfcService) {
        this.mfcService = mfcService;
    }

    /**
     * Returns the attached object only; setLocation does not touch locationId, which updateDesc
     * may change independently.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getWorkOrderId() {
        return workOrderId;
    }

    public void setWorkOrderId(int workOrderId) {
        this.workOrderId = workOrderId;
    }

    public Date getPlanStartTime() {
        return planStartTime;
    }

    public void setPlanStartTime(Date planStartTime) {
        this.planStartTime = planStartTime;
    }

    public Date getPlanEndTime() {
        return planEndTime;
    }

    public void setPlanEndTime(Date planEndTime) {
        this.planEndTime = planEndTime;
    }

    public Date getRepStartTime() {
        return repStartTime;
    }

    public void setRepStartTime(Date repStartTime) {
        this.repStartTime = repStartTime;
    }

    public double getRepDuration() {
        return repDuration;
    }

    public void setRepDuration(double repDuration) {
        this.repDuration = repDuration;
    }

    public int getContractOrderItemId() {
        return contractOrderItemId;
    }

    public void setContractOrderItemId(int contractOrderItemId) {
        this.contractOrderItemId = contractOrderItemId;
    }

    public int getContractOrderId() {
        return contractOrderId;
    }

    public void setContractOrderId(int contractOrderId) {
        this.contractOrderId = contractOrderId;
    }

    public int getMfcServiceId() {
        return mfcServiceId;
    }

    public void setMfcServiceId(int mfcServiceId) {
        this.mfcServiceId = mfcServiceId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(int equipmentId) {
        this.equipmentId = equipmentId;
    }

    public int getParentWorkOrderId() {
        return parentWorkOrderId;
    }

    public void setParentWorkOrderId(int parentWorkOrderId) {
        this.parentWorkOrderId = parentWorkOrderId;
    }

    /**
     * Returns the text before the first "[MFRAME]" marker, the whole description when there is
     * none, and null for a null description.
     */
    public String getDescription() {
        String desc = description;
        if (desc != null && desc.contains("[MFRAME]")) {
            desc = desc.substring(0, desc.indexOf("[MFRAME]"));
        }
        return desc;
    }

    /**
     * Returns the text between the first "[MFRAME]" and the first "[/MFRAME]", or "" when either
     * marker is missing or the closing one comes first.
     */
    public String getMframeDescription() {
        String desc = "";
        if (description != null
                && description.contains("[MFRAME]")
                && description.indexOf("[/MFRAME]") > description
                .indexOf("[MFRAME]")) {
            // The offset 8 is the length of "[MFRAME]"; e.g. "Fix[MFRAME]a=1[/MFRAME]" yields
            // "a=1", while getDescription yields "Fix".
            desc = description.substring(description.indexOf("[MFRAME]") + 8,
                    description.indexOf("[/MFRAME]"));
        }
        return desc;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLmComment() {
        return lmComment;
    }

    public void setLmComment(String lmComment) {
        this.lmComment = lmComment;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public int getRecurringWorkOrderId() {
        return recurringWorkOrderId;
    }

    public void setRecurringWorkOrderId(int recurringWorkOrderId) {
        this.recurringWorkOrderId = recurringWorkOrderId;
    }

    public int getErpId() {
        return erpId;
    }

    public void setErpId(int erpId) {
        this.erpId = erpId;
    }

    public String getErpRefNum() {
        return erpRefNum;
    }

    public void setErpRefNum(String erpRefNum) {
        this.erpRefNum = erpRefNum;
    }

    public int getMfcCustomerId() {
        return mfcCustomerId;
    }

    public void setMfcCustomerId(int mfcCustomerId) {
        this.mfcCustomerId = mfcCustomerId;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public WoMobileWorker getWoMobileWorker() {
        return woMobileWorker;
    }

    public void setWoMobileWorker(WoMobileWorker woMobileWorker) {
        this.woMobileWorker = woMobileWorker;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public MfcCustomer getMfcCustomer() {
        return mfcCustomer;
    }

    public void setMfcCustomer(MfcCustomer mfcCustomer) {
        this.mfcCustomer = mfcCustomer;
    }

    public int getFormsToSend() {
        return formsToSend;
    }

    public void setFormsToSend(int formsToSend) {
        this.formsToSend = formsToSend;
    }

    public int getFormsSent() {
        return formsSent;
    }

    public void setFormsSent(int formsSent) {
        this.formsSent = formsSent;
    }

    public int getBusinessTierId() {
        return businessTierId;
    }

    public void setBusinessTierId(int businessTierId) {
        this.businessTierId = businessTierId;
    }

    public BusinessTier getBusinessTier() {
        return businessTier;
    }

    public void setBusinessTier(BusinessTier businessTier) {
        this.businessTier = businessTier;
    }

    public String getStructuredDesc() {
        return structuredDesc;
    }

    public void setStructuredDesc(String structuredDesc) {
        this.structuredDesc = structuredDesc;
    }

    public int getFcAssignmentId() {
        return fcAssignmentId;
    }

    public void setFcAssignmentId(int fcAssignmentId) {
        this.fcAssignmentId = fcAssignmentId;
    }

    /**
     * Returns the object set through setFcAssignment, not one looked up by fcAssignmentId; it is
     * null until that setter runs.
     */
    public FcAssignment getFcAssignment() {
        return fcAssignment;
    }

    public void setFcAssignment(FcAssignment fcAssignment) {
        this.fcAssignment = fcAssignment;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMfcVehicleId() {
        return mfcVehicleId;
    }

    public void setMfcVehicleId(int mfcVehicleId) {
        this.mfcVehicleId = mfcVehicleId;
    }

    public MfcVehicle getMfcVehicle() {
        return mfcVehicle;
    }

    /**
     * Stores the object only; mfcVehicleId keeps its own value, so callers that change the vehicle
     * must set both.
     */
    public void setMfcVehicle(MfcVehicle mfcVehicle) {
        this.mfcVehicle = mfcVehicle;
    }

    public String getSubFcaIdList() {
        return subFcaIdList;
    }

    public void setSubFcaIdList(String subFcaIdList) {
        this.subFcaIdList = subFcaIdList;
    }
}
