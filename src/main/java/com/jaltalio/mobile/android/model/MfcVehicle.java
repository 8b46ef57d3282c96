/*
 * Describes a vehicle with two ids, a company number, a numberplate, a description, a category id,
 * a String erpId and the id of a last event. All fields come from the constructor, and getFullName
 * combines company number and numberplate into one label.
 */
package com.jaltalio.mobile.android.model;

public class MfcVehicle {
	private int id;
	private int mfcVehicleId;
	private String companyNr;
	private String numberplate;
	private String description;
	private int mfcVehicleCategoryId;
	/**
	 * Unlike the int erpId in MfcCustomer, this erpId is a String.
	 */
	private String erpId;
	private int lastMwEventId;

	public MfcVehicle(int id, int mfcVehicleId, String companyNr,
			String numberplate, String description, int mfcVehicleCategoryId,
			String erpId, int lastMwEventId) {
		this.id = id;
		this.mfcVehicleId = mfcVehicleId;
		this.companyNr = companyNr;
		this.numberplate = numberplate;
		this.description = description;
		this.mfcVehicleCategoryId = mfcVehicleCategoryId;
		this.erpId = erpId;
		this.lastMwEventId = lastMwEventId;
	}

	/**
	 * Company number "V7" with plate "AB-123" gives "V7 (AB-123)", and "V7" with an empty plate
	 * gives "V7". A null or empty company number returns the plate alone, which may itself be null
	 * or empty. Comparing with equalsIgnoreCase against "" acts as a plain emptiness test.
	 */
	public String getFullName() {
		if (companyNr == null || companyNr.equalsIgnoreCase("")) {
			return numberplate;
		} else if (numberplate != null && !numberplate.equalsIgnoreCase("")) {
			return companyNr + " (" + numberplate + ")";
		} else {
			return companyNr;
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMfcVehicleId() {
		return mfcVehicleId;
	}

	public void setMfcVehicleId(int mfcVehicleId) {
		this.mfcVehicleId = mfcVehicleId;
	}

	public String getCompanyNr() {
		return companyNr;
	}

	public void setCompanyNr(String companyNr) {
		this.companyNr = companyNr;
	}

	public String getNumberplate() {
		return numberplate;
	}

	public void setNumberplate(String numberplate) {
		this.numberplate = numberplate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMfcVehicleCategoryId() {
		return mfcVehicleCategoryId;
	}

	public void setMfcVehicleCategoryId(int mfcVehicleCategoryId) {
		this.mfcVehicleCategoryId = mfcVehicleCategoryId;
	}

	public String getErpId() {
		return erpId;
	}

	public void setErpId(String erpId) {
		this.erpId = erpId;
	}

	public int getLastMwEventId() {
		return lastMwEventId;
	}

	public void setLastMwEventId(int lastMwEventId) {
		this.lastMwEventId = lastMwEventId;
	}

}
