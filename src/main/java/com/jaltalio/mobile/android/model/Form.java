/*
 * Holds one filled-in form. It carries its ids and dates, the stored field values (FormData), the
 * on-screen elements (FormElement), attached pictures and audio, and two signature documents.
 * populateData pushes stored values into the elements whose form type field id matches. getValue
 * and getFormData look stored values up by that id. validate walks the elements to check mandatory
 * fields and date/time order, and builds a message. formElements starts null and must be set
 * before populateData, getFormTypeField or validate is called.
 */
package com.jaltalio.mobile.android.model;

import android.content.Context;
import android.util.Log;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.view.model.FormElement;
import com.jaltalio.mobile.android.view.model.MFAudio;
import com.jaltalio.mobile.android.view.model.MFPicture;
import com.jaltalio.mobile.android.view.model.MFSelectDate;
import com.jaltalio.mobile.android.view.model.MFSelectTime;

import java.util.ArrayList;
import java.util.Date;

public class Form {
	private int id;
	private int formId;
	private int workOrderId;
	private int formTypeId;
	private int mwEventId;
	private Date submitDate;
	private Date creationDate;
	/**
	 * Starts empty, but setFormDatas can replace it with null. populateData checks for that, while
	 * getValue, getFormData and validate iterate it directly.
	 */
	private ArrayList<FormData> formDatas = new ArrayList<FormData>();
	private ArrayList<FormElement> formElements;
	private FormType formType;
	
	/**
	 * Images for a Form object
	 */
	public ArrayList<MFPicture> pictures=new ArrayList<MFPicture>();
	
	 /**
     * Audio comments for a Form object
     */
    public ArrayList<MFAudio> audiocomments=new ArrayList<MFAudio>();
	
	private Date dateSent;

	private AttachedDoc checkoutSignature;
	private AttachedDoc checkoutCustomerSignature;
	
	public Date getDateSent() {
		return dateSent;
	}

	public void setDateSent(Date dateSent) {
		this.dateSent = dateSent;
	}

	
	public Form(int id, int formId, int workOrderId, int formTypeId, int mwEventId, Date creationDate, Date submitDate, Date dateSent) {
		super();
		this.id = id;
		this.formId = formId;
		this.workOrderId = workOrderId;
		this.formTypeId = formTypeId;
		this.mwEventId = mwEventId;
		this.creationDate = creationDate;
		this.submitDate = submitDate;
		this.dateSent = dateSent;
	}

	public Form() {
		super();
	}
	
	/**
	 * Each stored value is copied into every element with the same field id. If two FormData share
	 * an id, the later one in the list wins.
	 */
	public void populateData() {
		if(formDatas != null) {
			for(FormData formData : formDatas) {
				for(FormElement element : formElements) {
					if(formData.getFormTypeFieldId() == element.getFormTypeField().getFormTypeFieldId()) {
						Log.d("Form", "FormElement '" + element.getLabel() + "' has stored value '" + formData.getFieldData() + "'");
						element.setValue(formData.getFieldData());
					}
				}
			}
		}
	}

	/**
	 * Returns the first element's field with this id, or null when none matches.
	 */
	public FormTypeField getFormTypeField(int formTypeFieldId) {
		for(FormElement el:formElements){
			if(formTypeFieldId == el.getFormTypeField().getFormTypeFieldId()) {
				return el.getFormTypeField();
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null when no value is stored for the id, which differs from a stored empty string.
	 * Only the first match counts.
	 */
	public String getValue(int formTypeFieldId) {
		for(FormData formData:formDatas){
			if(formTypeFieldId == formData.getFormTypeFieldId()) {
				return formData.getFieldData();
			}
		}
		
		return null;
	}

	public FormData getFormData(int formTypeFieldId) {
		for(FormData formData:formDatas){
			if(formTypeFieldId == formData.getFormTypeFieldId()) {
				return formData;
			}
		}
		
		return null;
	}
	
	/**
	 * message is the starting text. The method returns null when nothing is wrong, otherwise that
	 * text with one line appended per problem.
	 */
	public String validate(Context ctx, String message) {
		boolean incomplete = false;			
		for(FormElement el:getFormElements()) {			
			if(el.getFormTypeField().getMandatory()) {//mandatory field
				// A mandatory field fails when its element has no value or its stored value is
				// exactly "". Example: an element holding "x" whose stored value is "" is still
				// reported.
				if(el.getValue() == null || ("".equals(getValue(el.getFormTypeField().getFormTypeFieldId())))) {
					Log.d("WOCheckoutActivity", "Field "+el.getFormTypeField().getLabelName()+" is mandatory! Value="+getValue(el.getFormTypeField().getFormTypeFieldId()));
					incomplete = true;
					message+=el.getLabel()+ "\n";
				}
			}
			// A time field with a parent (parentId > 0) is compared against the parent's stored
			// value. For example, parent 14:00 and this field 09:00 means from is after to, so it
			// is flagged. Equal times pass. Any exception is only logged, and that pair is then
			// not flagged.
			if(el instanceof MFSelectTime && el.getFormTypeField().getParentId() > 0) {
				try {
					Date to = MFSelectTime.formatter.parse(getValue(el.getFormTypeField().getFormTypeFieldId()));
					Date from = MFSelectTime.formatter.parse(getValue(el.getFormTypeField().getParentId()));
					
					Log.d("WOCheckoutActivity", "FROM:"+from.toString());
					Log.d("WOCheckoutActivity", "TO:"+to.toString());
					
					if(from.after(to)) {
						incomplete = true;
						Log.d("WOCheckoutActivity", "el.getLabel():"+el.getLabel());
						Log.d("WOCheckoutActivity", "MFSelectTime.formatter.format(from):"+MFSelectTime.formatter.format(from));				
						message+=el.getLabel()+ " " + ctx.getResources().getString(R.string.wo_checkout_incomplete_after, MFSelectTime.formatter.format(from)) + "\n";
						Log.d("WOCheckoutActivity", "failed with message:"+message);
					}
				} catch (Exception e) {
					Log.e("WOCheckoutActivity", "Exception", e);
				}						
			}
			// Same check as above for date fields, using the date formatter. An element that is
			// both a time and a date would be checked twice.
			if(el instanceof MFSelectDate && el.getFormTypeField().getParentId() > 0) {
				try {
					Date to = MFSelectDate.formatter.parse(getValue(el.getFormTypeField().getFormTypeFieldId()));
					Date from = MFSelectDate.formatter.parse(getValue(el.getFormTypeField().getParentId()));
					Log.d("WOCheckoutActivity", "FROM:"+from.toString());
					Log.d("WOCheckoutActivity", "TO:"+to.toString());
					if(from.after(to)) {
						incomplete = true;
						Log.d("WOCheckoutActivity", "el.getLabel():"+el.getLabel());
						Log.d("WOCheckoutActivity", "MFSelectTime.formatter.format(from):"+MFSelectDate.formatter.format(from));				
						message+=el.getLabel()+ " " + ctx.getResources().getString(R.string.wo_checkout_incomplete_after, MFSelectDate.formatter.format(from)) + "\n";
						Log.d("WOCheckoutActivity", "failed with message:"+message);
					}
				} catch (Exception e) {
					Log.e("WOCheckoutActivity", "Exception", e);
				}				
			}
		}
		if(!incomplete) {
			return null;
		} else {
			return message;
		}
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public ArrayList<FormData> getFormDatas() {
		return formDatas;
	}
	public void setFormDatas(ArrayList<FormData> formDatas) {
		this.formDatas = formDatas;
	}
	public ArrayList<FormElement> getFormElements() {
		return formElements;
	}
	public void setFormElements(ArrayList<FormElement> formElements) {
		this.formElements = formElements;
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
	public int getFormTypeId() {
		return formTypeId;
	}
	public void setFormTypeId(int formTypeId) {
		this.formTypeId = formTypeId;
	}
	public Date getSubmitDate() {
		return submitDate;
	}
	public void setSubmitDate(Date submitDate) {
		this.submitDate = submitDate;
	}
	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	public int getMwEventId() {
		return mwEventId;
	}
	public void setMwEventId(int mwEventId) {
		this.mwEventId = mwEventId;
	}
	public FormType getFormType() {
		return formType;
	}
	public void setFormType(FormType formType) {
		this.formType = formType;
	}
	public ArrayList<MFPicture> getPictures() {
		return pictures;
	}
	public void setPictures(ArrayList<MFPicture> pictures) {
		this.pictures = pictures;
	}
	public ArrayList<MFAudio> getAudiocomments() {
		return audiocomments;
	}
	public AttachedDoc getCheckoutCustomerSignature() {
		return checkoutCustomerSignature;
	}
	public void setCheckoutCustomerSignature(AttachedDoc checkoutCustomerSignature) {
		this.checkoutCustomerSignature = checkoutCustomerSignature;
	}

	public AttachedDoc getCheckoutSignature() {
		return checkoutSignature;
	}

	public void setCheckoutSignature(AttachedDoc checkoutSignature) {
		this.checkoutSignature = checkoutSignature;
	}
}
