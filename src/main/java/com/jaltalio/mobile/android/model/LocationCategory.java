/*
 * Describes a location category by id, short name and display name, with two customer ids stored
 * side by side. The constructor sets every field, setters replace them without checks, and
 * toString yields only the display name.
 */
package com.jaltalio.mobile.android.model;

public class LocationCategory {
	private int locationCategoryId;
	private String shortName;
	private String name;
	private int mfcCustomerId;
	private int mfCustomerId;

	public LocationCategory(int locationCategoryId, String shortName,
			String name, int mfcCustomerId, int mfCustomerId) {
		this.locationCategoryId = locationCategoryId;
		this.shortName = shortName;
		this.name = name;
		this.mfcCustomerId = mfcCustomerId;
		this.mfCustomerId = mfCustomerId;
	}

	/**
	 * Returns the full name rather than the short name, so anything that renders this object
	 * through toString shows that name. A null name comes back as null.
	 */
	@Override
	public String toString() {
		return name;
	}

	public int getLocationCategoryId() {
		return locationCategoryId;
	}

	public void setLocationCategoryId(int locationCategoryId) {
		this.locationCategoryId = locationCategoryId;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMfcCustomerId() {
		return mfcCustomerId;
	}

	public void setMfcCustomerId(int mfcCustomerId) {
		this.mfcCustomerId = mfcCustomerId;
	}

	public int getMfCustomerId() {
		return mfCustomerId;
	}

	public void setMfCustomerId(int mfCustomerId) {
		this.mfCustomerId = mfCustomerId;
	}

}
