/*
 * Describes one kind of form. It holds its id, a service id and a customer id, a name and
 * description, an int title string id, a paper report name and format, an order number and a
 * submitStopsWo string. There is only a full constructor, so all ten fields are set when an
 * instance is created. Form points to it through formType and formTypeId.
 */
package com.jaltalio.mobile.android.model;

public class FormType {

	private int formTypeId;
	private int mfcServiceId;
	private int mfCustomerId;
	private String name;
	private String description;
	private int titleStrId;
	private String paperReportName;
	private String paperReportFormat;
	private int orderNum;
	/**
	 * Stored as a String, not a boolean. Nothing in this class interprets it.
	 */
	private String submitStopsWo;
	
	/**
	 * Ten positional arguments with runs of ints and Strings, so a misordered call still compiles.
	 */
	public FormType(int formTypeId, int mfcServiceId, int mfCustomerId, String name, String description, int titleStrId, 
			String paperReportName, String paperReportFormat, int orderNum, String submitStopsWo) {
		super();
		this.formTypeId = formTypeId;
		this.mfcServiceId = mfcServiceId;
		this.mfCustomerId = mfCustomerId;
		this.name = name;
		this.description = description;
		this.titleStrId = titleStrId;
		this.paperReportName = paperReportName;
		this.paperReportFormat = paperReportFormat;
		this.orderNum = orderNum;
		this.submitStopsWo = submitStopsWo;
	}
	
	public int getFormTypeId() {
		return formTypeId;
	}
	public void setFormTypeId(int formTypeId) {
		this.formTypeId = formTypeId;
	}
	public int getMfcServiceId() {
		return mfcServiceId;
	}
	public void setMfcServiceId(int mfcServiceId) {
		this.mfcServiceId = mfcServiceId;
	}
	public int getMfCustomerId() {
		return mfCustomerId;
	}
	public void setMfCustomerId(int mfCustomerId) {
		this.mfCustomerId = mfCustomerId;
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
	public int getTitleStrId() {
		return titleStrId;
	}
	public void setTitleStrId(int titleStrId) {
		this.titleStrId = titleStrId;
	}
	public String getPaperReportName() {
		return paperReportName;
	}
	public void setPaperReportName(String paperReportName) {
		this.paperReportName = paperReportName;
	}
	public String getPaperReportFormat() {
		return paperReportFormat;
	}
	public void setPaperReportFormat(String paperReportFormat) {
		this.paperReportFormat = paperReportFormat;
	}
	public int getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	public String getSubmitStopsWo() {
		return submitStopsWo;
	}
	public void setSubmitStopsWo(String submitStopsWo) {
		this.submitStopsWo = submitStopsWo;
	}
	
}
