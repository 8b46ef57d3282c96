/*
 * A status record built from a full row by the constructor, with an optional MwStatus link set
 * afterwards through setMwStatus. TeamMember.checkOut reads that link for the stop event type,
 * status id, blind flag and master status, so a Status without it yields no stop event there.
 */
package com.jaltalio.mobile.android.model;

import java.io.Serializable;

public class Status implements  Serializable{
	private int statusId;
	private String shortName;
	private String name;
	private int strId;
	private String graphicalSymbol;
	private String description;
	/**
	 * Order number held as text, not as an int.
	 */
	private String orderNum;
	/**
	 * Not set by the constructor; stays null until setMwStatus is called.
	 */
	private MwStatus mwStatus;
	
	
	public Status(int statusId, String shortName, String name, int strId, String graphicalSymbol, String description, String orderNum){
		this.statusId = statusId;
		this.shortName = shortName;
		this.name = name;
		this.strId = strId;
		this.graphicalSymbol = graphicalSymbol;
		this.description = description;
		this.orderNum = orderNum;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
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

	public String getGraphicalSymbol() {
		return graphicalSymbol;
	}

	public void setGraphicalSymbol(String graphicalSymbol) {
		this.graphicalSymbol = graphicalSymbol;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public MwStatus getMwStatus() {
		return mwStatus;
	}

	public void setMwStatus(MwStatus mwStatus) {
		this.mwStatus = mwStatus;
	}

	
	
}
