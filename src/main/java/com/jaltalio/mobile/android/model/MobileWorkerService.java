/*
 * Links one service to one mobile worker by their ids and records a status id for that link. Its
 * own id is a long while the other three are int, and all four values come from the constructor.
 */
package com.jaltalio.mobile.android.model;

public class MobileWorkerService {
	private long  mobileWorkerServiceId;
	private int mfcServiceId;
	private int mfcMobileWorkerId;
	private int statusId;

	public MobileWorkerService(long mobileWorkerServiceId, int mfcServiceId,
			int mfcMobileWorkerId, int statusId) {
		// Calls Object's constructor explicitly. Removing it changes nothing, since Java inserts
		// the same call.
		super();
		this.mobileWorkerServiceId = mobileWorkerServiceId;
		this.mfcServiceId = mfcServiceId;
		this.mfcMobileWorkerId = mfcMobileWorkerId;
		this.statusId = statusId;
	}

	public long getMobileWorkerServiceId() {
		return mobileWorkerServiceId;
	}

	public void setMobileWorkerServiceId(long mobileWorkerServiceId) {
		this.mobileWorkerServiceId = mobileWorkerServiceId;
	}

	public int getMfcServiceId() {
		return mfcServiceId;
	}

	public void setMfcServiceId(int mfcServiceId) {
		this.mfcServiceId = mfcServiceId;
	}

	public int getMfcMobileWorkerId() {
		return mfcMobileWorkerId;
	}

	public void setMfcMobileWorkerId(int mfcMobileWorkerId) {
		this.mfcMobileWorkerId = mfcMobileWorkerId;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

}
