/*
 * Represents a mobile worker by id, customer id, login name, business tier id and home location,
 * optionally linked to a BusinessTier object that supplies the worker's names and company number.
 * toString prefers that tier for a readable label and falls back to the login name when no tier is
 * linked. The name and company number getters read straight through the tier, so setBusinessTier
 * must be called with a non-null tier before they are used.
 */
package com.jaltalio.mobile.android.model;

public class MfcMobileWorker {
	private int mfcMobileWorkerId;
	private int mfCustomerId;
	private String loginName;
	private int businessTierId;
	private int homeLocationId;
	private BusinessTier businessTier;

	public MfcMobileWorker(int mfcMobileWorkerId, int mfCustomerId,
			String loginName, int businessTierId, int homeLocationId) {
		this.mfcMobileWorkerId = mfcMobileWorkerId;
		this.mfCustomerId = mfCustomerId;
		this.loginName = loginName;
		this.businessTierId = businessTierId;
		this.homeLocationId = homeLocationId;
	}

	@Override
	public String toString() {
		// With a tier holding "Ann", "Lee" and company number "42", the label is "Ann Lee (42)".
		// With a null tier, the label is the login name.
		if(businessTier != null)
			return businessTier.getFirstName() + " " + businessTier.getLastName() + " (" + businessTier.getCompanyNr() + ")";
		else
			return loginName;
	}

	public int getMfcMobileWorkerId() {
		return mfcMobileWorkerId;
	}

	public void setMfcMobileWorkerId(int mfcMobileWorkerId) {
		this.mfcMobileWorkerId = mfcMobileWorkerId;
	}

	public int getMfCustomerId() {
		return mfCustomerId;
	}

	public void setMfCustomerId(int mfCustomerId) {
		this.mfCustomerId = mfCustomerId;
	}

	public int getBusinessTierId() {
		return businessTierId;
	}

	public void setBusinessTierId(int businessTierId) {
		this.businessTierId = businessTierId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public int getHomeLocationId() {
		return homeLocationId;
	}

	public void setHomeLocationId(int homeLocationId) {
		this.homeLocationId = homeLocationId;
	}

	/** The worker's names and company number are those of its business tier. */
	public String getFirstName() {
		return businessTier.getFirstName();
	}

	public String getLastName() {
		return businessTier.getLastName();
	}

	public String getCompanyNr() {
		return businessTier.getCompanyNr();
	}

	public BusinessTier getBusinessTier() {
		return businessTier;
	}

	public void setBusinessTier(BusinessTier businessTier) {
		this.businessTier = businessTier;
	}
}
