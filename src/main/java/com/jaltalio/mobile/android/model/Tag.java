/*
 * A tag string tied to the ids of the records it can point at: customer, tag type, mobile
 * terminal, mobile worker, location, equipment, vehicle and financial code. It holds data only:
 * the full constructor copies every argument, and each setter changes a single field.
 */
package com.jaltalio.mobile.android.model;

public class Tag {
	/**
	 * Two ids are kept, id and tagId, each set and read on its own.
	 */
	private int id;
	private int tagId;
	private String str;
	private int mfCustomerId;
	private int tagTypeId;
	private int MobileTerminalId;
	private int mfcMobileWorkerId;
	private int locationId;
	private int equipmentId;
	private int mfcVehicleId;
	private int mfcFinancialCodeId;
	
	/**
	 * Leaves every id at 0 and str null until set.
	 */
	public Tag(){}
	
	/**
	 * Copies each argument into its matching field; mobileTerminalId goes into the
	 * MobileTerminalId field.
	 */
	public Tag(int id, int tagId, String str, int mfCustomerId,
			int tagTypeId, int mobileTerminalId, int mfcMobileWorkerId,
			int locationId, int equipmentId, int mfcVehicleId, int mfcFinancialCodeId) {
		super();
		this.id = id;
		this.tagId = tagId;
		this.str = str;
		this.mfCustomerId = mfCustomerId;
		this.tagTypeId = tagTypeId;
		MobileTerminalId = mobileTerminalId;
		this.mfcMobileWorkerId = mfcMobileWorkerId;
		this.locationId = locationId;
		this.equipmentId = equipmentId;
		this.mfcVehicleId = mfcVehicleId;
		this.mfcFinancialCodeId = mfcFinancialCodeId;
	}



	public int getTagId() {
		return tagId;
	}


	public void setTagId(int tagId) {
		this.tagId = tagId;
	}


	public String getStr() {
		return str;
	}


	public void setStr(String str) {
		this.str = str;
	}


	public int getMfCustomerId() {
		return mfCustomerId;
	}


	public void setMfCustomerId(int mfCustomerId) {
		this.mfCustomerId = mfCustomerId;
	}


	public int getTagTypeId() {
		return tagTypeId;
	}


	public void setTagTypeId(int tagTypeId) {
		this.tagTypeId = tagTypeId;
	}


	/**
	 * Returns the value stored in MobileTerminalId by the constructor or by setMobileTerminalId.
	 */
	public int getMobileTerminalId() {
		return MobileTerminalId;
	}


	public void setMobileTerminalId(int mobileTerminalId) {
		MobileTerminalId = mobileTerminalId;
	}


	public int getMfcMobileWorkerId() {
		return mfcMobileWorkerId;
	}


	public void setMfcMobileWorkerId(int mfcMobileWorkerId) {
		this.mfcMobileWorkerId = mfcMobileWorkerId;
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





	public int getMfcFinancialCodeId() {
		return mfcFinancialCodeId;
	}



	public void setMfcFinancialCodeId(int mfcFinancialCodeId) {
		this.mfcFinancialCodeId = mfcFinancialCodeId;
	}



	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}



	/**
	 * The vehicle id is set only by the full constructor or by setMfcVehicleId.
	 */
	public int getMfcVehicleId() {
		return mfcVehicleId;
	}



	public void setMfcVehicleId(int mfcVehicleId) {
		this.mfcVehicleId = mfcVehicleId;
	}

	



}
