package com.jaltalio.mobile.android.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * An assignment of a financial code (table fc_assignment), to a location for instance. Assignments form a
 * tree: an assignment's PARENT_ERP_ID is the ERP_ID of its parent.
 */
public class FcAssignment {
	private int id;
	private int fcAssignmentId;
	private int mfcFinancialCodeId;
	private String isProject;
	private Date fromDate;
	private Date toDate;
	private int locationId;
	private int equipmentId;
	private int contractOrderItemId;
	private int mfcServiceId;
	private String erpId;
	private int fcLevel;
	private String parentErpId;
	private int statusId;

	private MfcFinancialCode mfcFinancialCode;
	private Location location;
	private ArrayList<FcAssignment> children = new ArrayList<FcAssignment>();
	private boolean checked;

	public FcAssignment() {
	}

	public FcAssignment(int id, int fcAssignmentId, int mfcFinancialCodeId, String isProject, Date fromDate,
			Date toDate, int locationId, int equipmentId, int contractOrderItemId, int mfcServiceId, String erpId,
			int fcLevel, String parentErpId, int statusId) {
		this.id = id;
		this.fcAssignmentId = fcAssignmentId;
		this.mfcFinancialCodeId = mfcFinancialCodeId;
		this.isProject = isProject;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.locationId = locationId;
		this.equipmentId = equipmentId;
		this.contractOrderItemId = contractOrderItemId;
		this.mfcServiceId = mfcServiceId;
		this.erpId = erpId;
		this.fcLevel = fcLevel;
		this.parentErpId = parentErpId;
		this.statusId = statusId;
	}

	/**
	 * Adds the assignment under this one, or under the descendant whose ERP id is its parent's.
	 * Returns false when its parent is not in this branch.
	 */
	public boolean setChild(FcAssignment child) {
		if (erpId != null && !erpId.equals("") && erpId.equals(child.getParentErpId())) {
			children.add(child);
			return true;
		}
		for (FcAssignment assignment : children) {
			if (assignment.setChild(child))
				return true;
		}
		return false;
	}

	public ArrayList<FcAssignment> getChildren() {
		return children;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFcAssignmentId() {
		return fcAssignmentId;
	}

	public void setFcAssignmentId(int fcAssignmentId) {
		this.fcAssignmentId = fcAssignmentId;
	}

	public int getMfcFinancialCodeId() {
		return mfcFinancialCodeId;
	}

	public void setMfcFinancialCodeId(int mfcFinancialCodeId) {
		this.mfcFinancialCodeId = mfcFinancialCodeId;
	}

	public String getIsProject() {
		return isProject;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public Date getToDate() {
		return toDate;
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

	public int getContractOrderItemId() {
		return contractOrderItemId;
	}

	public int getMfcServiceId() {
		return mfcServiceId;
	}

	public String getErpId() {
		return erpId;
	}

	public void setErpId(String erpId) {
		this.erpId = erpId;
	}

	public int getFcLevel() {
		return fcLevel;
	}

	public void setFcLevel(int fcLevel) {
		this.fcLevel = fcLevel;
	}

	public String getParentErpId() {
		return parentErpId;
	}

	public void setParentErpId(String parentErpId) {
		this.parentErpId = parentErpId;
	}

	public int getStatusId() {
		return statusId;
	}

	public MfcFinancialCode getMfcFinancialCode() {
		return mfcFinancialCode;
	}

	public void setMfcFinancialCode(MfcFinancialCode mfcFinancialCode) {
		this.mfcFinancialCode = mfcFinancialCode;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/** As a list of assignments shows it: its financial code. */
	@Override
	public String toString() {
		return mfcFinancialCode != null ? mfcFinancialCode.toString() : "";
	}
}
