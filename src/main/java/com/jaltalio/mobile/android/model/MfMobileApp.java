/*
 * Describes a mobile app record with an id, name, status, lmDate, a version string and a list of
 * its app features. Neither constructor sets the feature list, so it stays null until
 * setAppFeaturesList is called. The no-argument constructor leaves every field at its default.
 */
package com.jaltalio.mobile.android.model;

import java.util.ArrayList;
import java.util.Date;

public class MfMobileApp {
	/**
	 * The list is stored and returned as the same reference, so changes made through the returned
	 * list alter this object's list.
	 */
	private ArrayList<AppFeatures> appFeaturesList;
	private int mfMobileAppId;
	private String name;
	private String status;
	private Date lmDate;
	private String appVersion;

	public MfMobileApp() {
	}

	public MfMobileApp(int mfMobileAppId, String name, String status,
			Date lmDate, String appVersion) {
		this.mfMobileAppId = mfMobileAppId;
		this.name = name;
		this.status = status;
		this.lmDate = lmDate;
		this.appVersion = appVersion;
	}

	public ArrayList<AppFeatures> getAppFeaturesList() {
		return appFeaturesList;
	}

	public void setAppFeaturesList(ArrayList<AppFeatures> appFeaturesList) {
		this.appFeaturesList = appFeaturesList;
	}

	public int getMfMobileAppId() {
		return mfMobileAppId;
	}

	public void setMfMobileAppId(int mfMobileAppId) {
		this.mfMobileAppId = mfMobileAppId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getLmDate() {
		return lmDate;
	}

	public void setLmDate(Date lmDate) {
		this.lmDate = lmDate;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

}
