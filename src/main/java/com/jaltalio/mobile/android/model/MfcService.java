/*
 * Describes a service entry that can sit under a parent service, carrying ids, names, display
 * styling fields and several yes/no options. The constructor turns "Y" strings into booleans,
 * while code, fillColor, fillAlpha, mfCustomerId and the parent object are filled only through
 * setters. Identity rests on mfcServiceId alone: equals and hashCode both use it, so hashed
 * collections treat two objects with the same id as one entry. The class is Serializable, and a
 * linked parent is serialized along with it.
 */
package com.jaltalio.mobile.android.model;

import java.io.Serializable;

public class MfcService implements Serializable {
  private int mfcServiceId;
	private String code;
	private String shortName;
	private String name;
	private int strId;
	private int parentMfcServiceId;
	private int mfcGroupTypeId;
	private int mfCustomerId;
	private int locationCategoryId;

	private String description;

	private String fillColor;
	private String fillAlpha;
	private String graphicalSymbol;

	/**
	 * Holds selection state alongside the data. No constructor sets it, so every new service
	 * starts unchecked.
	 */
	private boolean checked = false;

	/**
	 * Filled only by setParent and never derived from parentMfcServiceId, so a service can have a
	 * parent id but no parent object. toString looks only at this object.
	 */
	private MfcService parent = null;

    private boolean isOneShot;
    private boolean quickCheckout;
    private boolean askSignature;
    private boolean askCustomerInfo;
    private int orderNum;

	public MfcService(int mfcServiceId, int parentMfcServiceId, int mfcGroupTypeId, String name, int strId,
		  String shortName, String description, String graphicalSymbol, String isOneShot, String quickCheckout, int locationCategoryId,
          String askSignature, String askCustomerInfo, int orderNum) {
		this.mfcServiceId = mfcServiceId;
		this.parentMfcServiceId = parentMfcServiceId;
		this.mfcGroupTypeId = mfcGroupTypeId;
		this.name = name;
		this.strId = strId;
		this.shortName = shortName;
		this.description = description;
		this.graphicalSymbol = graphicalSymbol;
        // Only the exact, case-sensitive "Y" gives true, and null, "N", "y" or any other text
        // gives false. The next three flags follow the same rule.
        this.isOneShot = (isOneShot == null || !isOneShot.equals("Y")) ? false : true;
        this.quickCheckout= (quickCheckout == null || !quickCheckout.equals("Y")) ? false : true;
		this.locationCategoryId = locationCategoryId;
        this.askSignature= (askSignature == null || !askSignature.equals("Y")) ? false : true;
        this.askCustomerInfo= (askCustomerInfo == null || !askCustomerInfo.equals("Y")) ? false : true;
        this.orderNum= orderNum;
	}

	@Override
	public String toString() {
		// A linked parent takes precedence: parent "Cleaning" and name "Windows" give "Cleaning /
		// Windows", without the short name. With no parent, short name "WIN" gives "[WIN] -
		// Windows"; otherwise the result is the plain name.
		if(parent != null){
			return parent.getName() + " / " + name;
		}else if(shortName != null && !shortName.equals(""))
			return "[" + shortName + "] - " + name;
		else
			return name;
	}

	@Override
	public boolean equals(Object o){
		// Compares only mfcServiceId. Callers must pass a non-null MfcService, because the
		// argument is cast and dereferenced without a type check.
		return ((MfcService)o).getMfcServiceId() == mfcServiceId;
	}

	@Override
	public int hashCode(){
		// Uses the id as the hash, so objects that are equal under equals share a hash code.
		return mfcServiceId;
	}

	public int getMfcServiceId() {
		return mfcServiceId;
	}

	public void setMfcServiceId(int mfcServiceId) {
		this.mfcServiceId = mfcServiceId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public int getStrId() {
		return strId;
	}

	public void setStrId(int strId) {
		this.strId = strId;
	}

	public int getParentMfcServiceId() {
		return parentMfcServiceId;
	}

	public void setParentMfcServiceId(int parentMfcServiceId) {
		this.parentMfcServiceId = parentMfcServiceId;
	}

	public int getMfCustomerId() {
		return mfCustomerId;
	}

	public void setMfCustomerId(int mfCustomerId) {
		this.mfCustomerId = mfCustomerId;
	}

	public String getDescription() {
		// Never returns null: a missing description comes back as an empty string, unlike the
		// other getters.
		if(description == null)
			return "";

		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}

	public String getFillAlpha() {
		return fillAlpha;
	}

	public void setFillAlpha(String fillAlpha) {
		this.fillAlpha = fillAlpha;
	}

	public String getGraphicalSymbol() {
		return graphicalSymbol;
	}

	public void setGraphicalSymbol(String graphicalSymbol) {
		this.graphicalSymbol = graphicalSymbol;
	}

	public int getMfcGroupTypeId() {
		return mfcGroupTypeId;
	}

	public void setMfcGroupTypeId(int mfcGroupTypeId) {
		this.mfcGroupTypeId = mfcGroupTypeId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public MfcService getParent() {
		return parent;
	}

	public void setParent(MfcService parent) {
		this.parent = parent;
	}

    public boolean isOneShot() {
        return isOneShot;
    }

    public void setOneShot(boolean isOneShot) {
        this.isOneShot = isOneShot;
    }

    public boolean isQuickCheckout() {
        return quickCheckout;
    }

    public void setQuickCheckout(boolean quickCheckout) {
        this.quickCheckout = quickCheckout;
    }

	public int getLocationCategoryId() {
		return locationCategoryId;
	}

	public void setLocationCategoryId(int locationCategoryId) {
		this.locationCategoryId = locationCategoryId;
	}

    public boolean isAskSignature() {
        return askSignature;
    }

    public void setAskSignature(boolean askSignature) {
        this.askSignature = askSignature;
    }

    public boolean isAskCustomerInfo() {
        return askCustomerInfo;
    }

    public void setAskCustomerInfo(boolean askCustomerInfo) {
        this.askCustomerInfo = askCustomerInfo;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }
}
