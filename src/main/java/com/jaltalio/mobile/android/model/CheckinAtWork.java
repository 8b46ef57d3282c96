/*
 * Serializable record of a check-in transaction. It holds a transaction id, a status id, a worker
 * id, creation and cancel times as longs, a poiTin string and a comment. updateFrom overwrites all
 * of these from another instance.
 */
package com.jaltalio.mobile.android.model;

import java.io.Serializable;

public class CheckinAtWork implements Serializable {
	private int socialOfficeTransactionId;
	private int soTransactionStatusId;
	/**
	 * These are static, so they are shared by all instances and are not written out when an
	 * instance is serialized.
	 */
	public static int CAW_OK = 1;
	public static int CAW_NOK = 2;
	private int mfcMobileWorkerId;
	private long creationDate;
	private long cancelDate;
	private String poiTin;
	private String soComment;

	/**
	 * Copies every instance field from ci, the transaction id included, so afterwards this object
	 * mirrors ci. A null ci throws NullPointerException.
	 */
	public void updateFrom(CheckinAtWork ci) {
		this.socialOfficeTransactionId = ci.getSocialOfficeTransactionId();
		this.soTransactionStatusId = ci.getSoTransactionStatusId();
		this.mfcMobileWorkerId = ci.getMfcMobileWorkerId();
		this.creationDate = ci.getCreationDate();
		this.cancelDate = ci.getCancelDate();
		this.poiTin = ci.getPoiTin();
		this.soComment = ci.getSoComment();
	}

	public int getMfcMobileWorkerId() {
		return mfcMobileWorkerId;
	}
	
	public void setMfcMobileWorkerId(int mfcMobileWorkerId) {
		this.mfcMobileWorkerId = mfcMobileWorkerId;
	}

	public int getSocialOfficeTransactionId() {
		return socialOfficeTransactionId;
	}

	public void setSocialOfficeTransactionId(int socialOfficeTransactionId) {
		this.socialOfficeTransactionId = socialOfficeTransactionId;
	}

	public int getSoTransactionStatusId() {
		return soTransactionStatusId;
	}

	public void setSoTransactionStatusId(int soTransactionStatusId) {
		this.soTransactionStatusId = soTransactionStatusId;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(long creationDate) {
		this.creationDate = creationDate;
	}

	public long getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(long cancelDate) {
		this.cancelDate = cancelDate;
	}

	public String getPoiTin() {
		return poiTin;
	}

	public void setPoiTin(String poiTin) {
		this.poiTin = poiTin;
	}

	public String getSoComment() {
		return soComment;
	}

	public void setSoComment(String soComment) {
		this.soComment = soComment;
	}
}
