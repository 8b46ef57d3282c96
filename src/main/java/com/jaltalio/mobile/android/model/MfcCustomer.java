/*
 * Holds a customer record keyed by two ids, with a business tier id, an int erpId, an lmDate
 * timestamp and an optional BusinessTier object. The constructor fills only mfcCustomerId and
 * businessTierId. mfCustomerId, erpId, lmDate and businessTier keep their defaults (zero or null)
 * until their setters run.
 */
package com.jaltalio.mobile.android.model;

import java.sql.Timestamp;

public class MfcCustomer {
	private int mfcCustomerId;
	private int mfCustomerId;
  private int businessTierId;
  private int erpId;
  private Timestamp lmDate;
  /**
   * Kept separately from businessTierId and never checked against it, so setting one leaves the
   * other unchanged.
   */
  private BusinessTier businessTier;

  public MfcCustomer(int mfcCustomerId, int businessTierId) {
    this.mfcCustomerId = mfcCustomerId;
    this.businessTierId = businessTierId;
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

  public int getBusinessTierId() {
    return businessTierId;
  }

  public void setBusinessTierId(int businessTierId) {
    this.businessTierId = businessTierId;
  }

  public int getErpId() {
    return erpId;
  }

  public void setErpId(int erpId) {
    this.erpId = erpId;
  }

  public Timestamp getLmDate() {
    return lmDate;
  }

  public void setLmDate(Timestamp lmDate) {
    this.lmDate = lmDate;
  }

  public BusinessTier getBusinessTier() {
    return businessTier;
  }

  public void setBusinessTier(BusinessTier businessTier) {
    this.businessTier = businessTier;
  }
}
