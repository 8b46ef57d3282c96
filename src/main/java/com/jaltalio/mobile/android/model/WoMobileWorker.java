/*
 * Assignment of a mobile worker to a work order, with its order number, status, description,
 * planned start and end times and ERP id. It holds data only: the full constructor copies each
 * argument, and each setter replaces one field.
 */
package com.jaltalio.mobile.android.model;

import java.util.Date;

public class WoMobileWorker {
	/**
	 * Local row id, kept apart from woMobileWorkerId; each has its own getter and setter.
	 */
	private int id;
	private int woMobileWorkerId;
	private int workOrderId;
	private int mfcMobileWorkerId;
	private String orderNum;
    private int statusId;
    private String description;
    /**
     * The Date objects are stored and returned by reference, so a caller changing one after set or
     * get changes this record's value too.
     */
    private Date planStartTime;
    private Date planEndTime;
    /**
     * Integer ERP id, 0 when never set.
     */
    private int erpId;
    
    /**
     * Leaves the ids at 0 and the text and dates null until set.
     */
    public WoMobileWorker(){
    	
    }
    
	/**
	 * Copies all ten arguments into their fields in the order given.
	 */
	public WoMobileWorker(int id, int woMobileWorkerId, int workOrderId,
			int mfcMobileWorkerId, String orderNum, int statusId,
			String description, Date planStartTime, Date planEndTime, int erpId) {
		super();
		this.id = id;
		this.woMobileWorkerId = woMobileWorkerId;
		this.workOrderId = workOrderId;
		this.mfcMobileWorkerId = mfcMobileWorkerId;
		this.orderNum = orderNum;
		this.statusId = statusId;
		this.description = description;
		this.planStartTime = planStartTime;
		this.planEndTime = planEndTime;
		this.erpId = erpId;
	}
    
    
	public int getWoMobileWorkerId() {
		return woMobileWorkerId;
	}
	public void setWoMobileWorkerId(int woMobileWorkerId) {
		this.woMobileWorkerId = woMobileWorkerId;
	}
	public int getWorkOrderId() {
		return workOrderId;
	}
	public void setWorkOrderId(int workOrderId) {
		this.workOrderId = workOrderId;
	}
	public int getMfcMobileWorkerId() {
		return mfcMobileWorkerId;
	}
	public void setMfcMobileWorkerId(int mfcMobileWorkerId) {
		this.mfcMobileWorkerId = mfcMobileWorkerId;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public int getStatusId() {
		return statusId;
	}
	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Date getPlanStartTime() {
		return planStartTime;
	}
	public void setPlanStartTime(Date planStartTime) {
		this.planStartTime = planStartTime;
	}
	public Date getPlanEndTime() {
		return planEndTime;
	}
	public void setPlanEndTime(Date planEndTime) {
		this.planEndTime = planEndTime;
	}

	public int getErpId() {
		return erpId;
	}
	public void setErpId(int erpId) {
		this.erpId = erpId;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}
	
	
	
}
