/*
 * Serializable record of a document attached to other items. It refers to a form, work order,
 * equipment, customer, location and message by int id, and carries a name, description, file path,
 * content type and a text order number. Instances are built either in full through the 13-argument
 * constructor or empty and then filled by setters. Form keeps two of them as checkout signatures.
 */
package com.jaltalio.mobile.android.model;

import java.io.Serializable;

public class AttachedDoc implements Serializable{

	/**
	 * A fixed serialVersionUID keeps the class identity stable across builds. Change it when a
	 * field change makes older serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int attachDocId;
	private String name;
	private String description;
	private String filePath;
	private int formId;
	private int workOrderId;
	private int equipmentId;
	private int mfcCustomerId;
	private int locationId;
	private String orderNum;
	private int mfcMsgId;
	private String contentType;
	
	/**
	 * Thirteen positional arguments, many of them consecutive ints, so swapping two ids still
	 * compiles. Keep the order in sync with the callers.
	 */
	public AttachedDoc(int id, int attachDocId, String name, String description, 
			String filePath, int formId, int workOrderId, int equipmentId, int mfcCustomerId, int locationId,
			String orderNum, int mfcMsgId, String contentType) {
		super();
		this.id = id;
		this.attachDocId = attachDocId;
		this.name = name;
		this.description = description;
		this.filePath = filePath;
		this.formId = formId;
		this.workOrderId = workOrderId;
		this.equipmentId = equipmentId;
		this.mfcCustomerId = mfcCustomerId;
		this.locationId = locationId;
		this.orderNum = orderNum;
		this.mfcMsgId = mfcMsgId;
		this.contentType = contentType;
	}

	/**
	 * Leaves every int id at 0 and every string null until the setters run.
	 */
	public AttachedDoc() {
		super();
	}
	
	

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAttachDocId() {
		return attachDocId;
	}

	public void setAttachDocId(int attachDocId) {
		this.attachDocId = attachDocId;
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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFormId() {
		return formId;
	}

	public void setFormId(int formId) {
		this.formId = formId;
	}

	public int getWorkOrderId() {
		return workOrderId;
	}

	public void setWorkOrderId(int workOrderId) {
		this.workOrderId = workOrderId;
	}

	public int getEquipmentId() {
		return equipmentId;
	}

	public void setEquipmentId(int equipmentId) {
		this.equipmentId = equipmentId;
	}

	public int getMfcCustomerId() {
		return mfcCustomerId;
	}

	public void setMfcCustomerId(int mfcCustomerId) {
		this.mfcCustomerId = mfcCustomerId;
	}

	public int getLocationId() {
		return locationId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public int getMfcMsgId() {
		return mfcMsgId;
	}

	public void setMfcMsgId(int mfcMsgId) {
		this.mfcMsgId = mfcMsgId;
	}
	
}
