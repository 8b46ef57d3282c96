/*
 * Models a financial code with ids, a name, a description, a reference number and optional
 * location data, and builds two display labels from them. getFullName prefixes the reference
 * number in brackets, while toString appends the description in parentheses. Each falls back to
 * the bare name when its extra part is null or empty. The six-argument constructor leaves lmDate,
 * lmComment, locationId and address unset.
 */
package com.jaltalio.mobile.android.model;

import java.sql.Timestamp;

public class MfcFinancialCode {
	private int id;
	private int mfcFinancialCodeId;
	private int mfCustomerId;
	private String name;
	private String description;
	private Timestamp lmDate;
	private String lmComment;
	private int locationId;
	private String address;
  private String refNumber;

	public MfcFinancialCode() {
	}

	public MfcFinancialCode(int id, int mfcFinancialCodeId, int mfCustomerId,
                            String refNumber, String name, String description) {
		this.id = id;
		this.mfcFinancialCodeId = mfcFinancialCodeId;
		this.mfCustomerId = mfCustomerId;
		this.refNumber = refNumber;
		this.name = name;
		this.description = description;
	}

	/**
	 * Example: refNumber "A12" and name "Fuel" give "[A12] Fuel", while a null or empty refNumber
	 * gives just "Fuel". The null check comes first, so equals is never called on null.
	 */
	public String getFullName() {
		if (refNumber != null && !refNumber.equals(""))
			return "[" + this.refNumber + "] " + name;
		else
			return name;
	}

	@Override
	public String toString() {
		// Name "Fuel" with description "Diesel" gives "Fuel (Diesel)". The description never
		// appears in getFullName, and the reference number never appears here.
		if (description != null && !description.equals(""))
			return name + " (" + description + ")";
		else
			return name;
	}

	public int getMfcFinancialCodeId() {
		return mfcFinancialCodeId;
	}

	public void setMfcFinancialCodeId(int mfcFinancialCodeId) {
		this.mfcFinancialCodeId = mfcFinancialCodeId;
	}

	public int getMfCustomerId() {
		return mfCustomerId;
	}

	public void setMfCustomerId(int mfCustomerId) {
		this.mfCustomerId = mfCustomerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Timestamp getLmDate() {
		return lmDate;
	}

	public void setLmDate(Timestamp lmDate) {
		this.lmDate = lmDate;
	}

	public String getLmComment() {
		return lmComment;
	}

	public void setLmComment(String lmComment) {
		this.lmComment = lmComment;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRefNumber() {
		return refNumber;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

}
