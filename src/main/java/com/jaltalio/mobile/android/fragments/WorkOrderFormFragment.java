/*
 * Builds and shows a work-order form whose fields come from stored field definitions, then handles
 * the picture, barcode and vehicle actions those fields trigger. onCreateView sets the title from
 * the application's current form and starts LoadFormTask. In the background, LoadFormTask calls
 * prepareForm, which uses genFormElement to turn each definition into a FormElement. It then wires
 * callbacks onto picture, barcode and vehicle elements and fills blank values from defaults
 * through evalDynaParam. Back on the UI thread, genFormUI lays the elements out. The callbacks
 * start other activities with request codes, and onActivityResult applies their results to the
 * current form's picture list and to the elements kept in the pictures, barcodes and vehicle
 * fields.
 */
package com.jaltalio.mobile.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.CanvasDrawerActivity;
import com.jaltalio.mobile.android.EditPictureActivity;
import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.SelectVehicleActivity;
import com.jaltalio.mobile.android.WorkOrderFormTabFragmentActivity;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.callback.Callback;
import com.jaltalio.mobile.android.view.model.FormElement;
import com.jaltalio.mobile.android.view.model.MFAutocompleteTextView;
import com.jaltalio.mobile.android.view.model.MFBarcodeList;
import com.jaltalio.mobile.android.view.model.MFCheckBox;
import com.jaltalio.mobile.android.view.model.MFEditText;
import com.jaltalio.mobile.android.view.model.MFHorizontalRadioGroup;
import com.jaltalio.mobile.android.view.model.MFLocationTextView;
import com.jaltalio.mobile.android.view.model.MFMaterialList;
import com.jaltalio.mobile.android.view.model.MFMaterialTable;
import com.jaltalio.mobile.android.view.model.MFPicture;
import com.jaltalio.mobile.android.view.model.MFPictureList;
import com.jaltalio.mobile.android.view.model.MFRadioGroup;
import com.jaltalio.mobile.android.view.model.MFSelectDate;
import com.jaltalio.mobile.android.view.model.MFSelectTime;
import com.jaltalio.mobile.android.view.model.MFSpinner;
import com.jaltalio.mobile.android.view.model.MFTextView;
import com.jaltalio.mobile.android.view.model.MFTitleView;
import com.jaltalio.mobile.android.view.model.MFToolList;
import com.jaltalio.mobile.android.view.model.MFVehicleTextView;
import com.jaltalio.mobile.android.view.model.MFWorkerTextView;
import com.jaltalio.mobile.android.view.model.lgrosse.MFPTLGList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WorkOrderFormFragment extends Fragment {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult matches on them to tell
	 * which launched activity is returning. The barcode scanner uses the literal 97 rather than a
	 * constant here.
	 */
	private static final int TAKE_PICTURE_ACTIVITY = 1;
	private static final int EDIT_PICTURE_ACTIVITY = 2;
	private static final int DRAW_PICTURE_ACTIVITY = 3;
	private static final int SELECT_VEHICLE_ACTIVITY = 4;
	private static String TAG = WorkOrderFormFragment.class.getName();
	
	private TextView formTitle;
	
	/**
	 * Root view of the fragment
	 */
	private View cont;
	/**
	 * Only dismissed, in onPostExecute, and only when it is set and the activity is not finishing.
	 */
	private ProgressDialog dialog;
	/**
	 * Picture, barcode and vehicle elements captured by LoadFormTask while it walks the form; the
	 * callbacks and onActivityResult act on these. If a form has several elements of one of these
	 * types, the last one walked is kept. They stay null when the form has no such field.
	 */
	MFPictureList pictures;
	MFBarcodeList barcodes;
	MFVehicleTextView vehicle;
	/**
	 * Index in the picture list of the picture sent to the draw activity from editPicture, so the
	 * DRAW_PICTURE_ACTIVITY result knows which entry to remove and replace.
	 */
	int currentPictureIdx;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself; kept in cont so onPostExecute can find the container once loading ends.
        cont = inflater.inflate(R.layout.work_order_form, container, false );
        
		formTitle = (TextView) cont.findViewById(R.id.formTitle);
		
		// The title is set at once from the application's current form, before any field is built.
		Form currentForm = ((MframeApplication) getActivity().getApplication()).getCurrentForm();
		
		formTitle.setText(currentForm.getFormType().getName());
		
		//CREATE init form task because when it start we want to have the text view refresh ASAP
		//Better UI
		new LoadFormTask().execute(cont);
		
		return cont;
	}
	
	/**
	 * Resolves a dynamic default key, the text inside #{...}, into a field value, comparing keys
	 * case-insensitively. Driver, default work code and selected location come from the
	 * application; the wo_ keys read the given work order. Reference values use the 'name;id' form
	 * that elements store. Unknown keys and missing objects leave the empty string.
	 */
	private String evalDynaParam(String dynaParam, WorkOrder wo){

		String value = "";
		if(dynaParam.toLowerCase().equals("user_name")){
			value = ((MframeApplication) getActivity().getApplication()).getDriver().getFirstName() + " " +
					((MframeApplication) getActivity().getApplication()).getDriver().getLastName();
		}
		else if(dynaParam.toLowerCase().equals("current_user")){
			// Produces 'name;workerId', the same pair form used for locations and vehicles.
			value = ((MframeApplication) getActivity().getApplication()).getDriver().getName() + ";" +((MframeApplication) getActivity().getApplication()).getDriver().getMfcMobileWorkerId();
		}
		else if(dynaParam.toLowerCase().equals("mfc_financial_code_id")){
			MfcFinancialCode defaultFinCode = ((MframeApplication) getActivity().getApplication()).getDefaultWorkCode();
			Log.e("WorkOrderFormFragment", "mfc_financial_code_id:"+defaultFinCode);
			if(defaultFinCode != null){
				value = defaultFinCode.getName();	
			}
			
		}
		else if(dynaParam.toLowerCase().equals("location_name")){
			Location selectedLocation = ((MframeApplication) getActivity().getApplication()).getSelectedLocation();
			Log.e("WorkOrderFormFragment", "location:"+selectedLocation);
			if(selectedLocation != null){
				value = selectedLocation.getName() + ";" + selectedLocation.getLocationId();	
			}
		}
		else if(dynaParam.toLowerCase().startsWith("form_type_field_value=")){
			// 22 is the length of 'form_type_field_value=', so 'form_type_field_value=Yes' yields
			// 'Yes'. The original casing is kept because only the comparison was lowercased.
			value = dynaParam.substring(22);
			Log.e("WorkOrderFormFragment", "form_type_field_value:"+value);
			
		}
		else if(dynaParam.toLowerCase().startsWith("random_id_date")){
			Date now = new Date();
			// A 14-digit local timestamp down to the second; two fields filled in the same second
			// get the same value.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			value = formatter.format(now);
		}
		else if (dynaParam.toLowerCase().equals("wo_description")) {
			value = wo.getDescription();
		}
		else if (dynaParam.toLowerCase().equals("wo_location_address")) {
			if (wo.getLocation()!=null) {
				value = wo.getLocation().getFullAddress();
			}
		}
		else if (dynaParam.toLowerCase().equals("wo_cust_name")) {
			if (wo.getMfcCustomer() != null && wo.getMfcCustomer().getBusinessTier() != null) {
				value = wo.getMfcCustomer().getBusinessTier().getFullName();
			}
		}
		else if (dynaParam.toLowerCase().equals("wo_ref_number")) {
			value = wo.getRefNumber();
		}
		else if (dynaParam.toLowerCase().equals("wo_planned_hr")) {
			if (wo.getPlanStartTime() != null && wo.getPlanEndTime() != null) {
				// Plan length in milliseconds. Dividing by 36000 gives hundredths of an hour,
				// which are rounded and then divided by 100 to give hours with two decimals. For
				// example, 5,000,000 ms gives 138.89, which rounds to 139 and becomes 1.39. A zero
				// or negative length leaves the value empty.
				long duration = wo.getPlanEndTime().getTime() - wo.getPlanStartTime().getTime();
				double dur = Math.round(duration/36000d)/100d;
				if (dur > 0) {
					value = String.valueOf(dur);
				}
				Log.d(TAG, "Calculated duration:"+value);
			}
		}
		return value;
	}
	/**
	 * Builds the form's elements off the UI thread, then adds their views on it. doInBackground
	 * only changes model objects and fragment fields; all view creation waits for onPostExecute.
	 */
	private class LoadFormTask extends AsyncTask<View, Void, Object> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(View... cont) {

            Log.i("WorkOrderFormFragment","Background thread starting");
            MframeApplication app = (MframeApplication) getActivity().getApplication();
    		Form currentForm = app.getCurrentForm();
    		WorkOrder wo = app.getCurrentWorkOrder();
            
			DatabaseHelper dh = DatabaseHelper.getInstance(getActivity());
			
			// A form with a submit date is shown read-only: prepareForm ORs this flag into every
			// element's own read-only setting.
			prepareForm(currentForm, dh, currentForm.getSubmitDate() != null);
			
			// For each element, first attach action callbacks for the picture, barcode and vehicle
			// types, then give it a value if it is still blank.
			for(FormElement element: currentForm.getFormElements()){
				if(element.getFieldType().getFieldTypeId() == 18){
					// A callback id below zero means add a new picture, so the camera is started;
					// a non-negative id is the index of an existing picture to edit.
					Callback takePicCallback = new Callback(){
						@Override
						public void callbackCall(int id) {
							Log.e("WorkOrderFormFragment", "Take picture called:");
							if(id < 0)
								takePicture();
							else
								editPicture(id);
						}
					};
					pictures = (MFPictureList)element;
					pictures.setCallback(takePicCallback);
				}
				if(element.getFieldType().getFieldTypeId() == 19){
					// A negative id starts the scanner; any other id is only logged.
					Callback scanCodesCallback = new Callback(){
						@Override
						public void callbackCall(int id) {
							Log.e("WorkOrderFormFragment", "Scan codes called:");
							if(id < 0)
								scanCodes();
							else
								Log.e("WorkOrderFormFragment", "Code selected:");
						}
					};
					barcodes = (MFBarcodeList)element;
					barcodes.setCallback(scanCodesCallback);
				}
				if(element.getFieldType().getFieldTypeId() == 20){
					// A negative id opens the vehicle picker; any other id is only logged.
					Callback selectVehicleCallback = new Callback(){
						@Override
						public void callbackCall(int id) {
							Log.e("WorkOrderFormFragment", "Scan codes called:");
							if(id < 0)
								selectVehicle();
							else
								Log.e("WorkOrderFormFragment", "Code selected:");
						}
					};
					vehicle = (MFVehicleTextView)element;
					vehicle.setCallback(selectVehicleCallback);
				}
				// Field 1946, when the work order has a mobile worker, is forced to the work
				// order's location as 'name;id' and locked, overriding stored values and defaults.
				// If that location is null, nothing happens: the else branch is skipped too, so no
				// default is applied.
				if (element.getFormTypeField().getFormTypeFieldId() == 1946 && wo.getWoMobileWorker() != null) {
					if (wo.getLocation() != null) {
						element.setValue(wo.getLocation().getName() + ";" +wo.getLocation().getLocationId());
						element.setReadOnly(true);
					}
				}
				else if(element.getValue() == null || 
						element.getValue().equals("") ||
						element.getValue().equals(";0") ||
						element.getValue().equals(";")){
					if(element.getFormTypeField().getDefaultValue() != null &&
					   !element.getFormTypeField().getDefaultValue().equals("")){
						Log.d("WorkOrderFormFragment", "FormElement '"+element.getLabel()+"' has default value '"+
								element.getFormTypeField().getDefaultValue()+"'");

						String value = element.getFormTypeField().getDefaultValue();				
						// A default such as '#{user_name}' is dynamic: the two-character prefix
						// and the last character are stripped, giving 'user_name' for
						// evalDynaParam. Only the prefix is checked, so the last character is
						// dropped whatever it is. Any other default is copied as is.
						if(value.startsWith("#{")){
							String dynaParam = value.substring(2, value.length()-1);
							value = evalDynaParam(dynaParam, wo);
							Log.d("WorkOrderFormFragment", "Evaluate dynaparam " + dynaParam + " --> " + value);		
						}
						element.setValue(value);						
					}
				}
			}

			// The result carries nothing; onPostExecute reads the form again from the application.
			return null;
        }
        @Override
        protected void onPostExecute(Object result) {
        	
			if(getActivity() == null){//Fragment is no longer attached, nothing to display
				return;	
			}		
			
			// The generated layout is appended to the container's children. If the id is not
			// found, no fields are shown, but the dialog is still dismissed below.
			LinearLayout container = (LinearLayout) cont.findViewById(R.id.linearLayout1);
			Log.d(TAG, "onPostExecute. container:"+container);
			if(container != null){
				
				MframeApplication app = (MframeApplication) getActivity().getApplication();
				Form currentForm = app.getCurrentForm();
				// genFormUI runs here, on the UI thread, because it creates the views.
				container.addView(genFormUI(currentForm, getActivity()));
			}

			if (dialog != null && !getActivity().isFinishing()) {
				dialog.dismiss();
			}
				
        }
		
        
    }
	
	/**
	 * Replaces the form's element list with one element per field definition of its form type, in
	 * the order the database returns them. Definitions whose type id genFormElement does not
	 * handle are logged and skipped, so the list can be shorter than the definitions. It is
	 * static, so it needs only a form and a DatabaseHelper, not a fragment.
	 */
	public static void prepareForm(Form currentForm, DatabaseHelper dh, boolean readOnly){
		
        Log.e("WorkOrderFormFragment","Load FormTypeFields");
        
        ArrayList<FormElement> elements = new ArrayList<FormElement>();
        
        ArrayList<FormTypeField> formTypeFields = dh.getFormTypeFields(currentForm.getFormTypeId());
        
        for(int i=0;i<formTypeFields.size();i++){
        	FormTypeField ftf = formTypeFields.get(i);
        	FormElement el = genFormElement(currentForm, ftf, dh, readOnly);
        	if(el != null){
        		
        		Log.d("WorkOrderFormFragment","new FormElement:"+el.getElementId()+" - "+el.getClass().getName());
        		// The constructors take only ids, flags and a label, so the definition and its
        		// field type are attached afterwards; the loader in this class reads both through
        		// getFormTypeField and getFieldType.
        		el.setFormTypeField(ftf);
        		el.setFieldType(dh.getFieldType(ftf.getFieldTypeId()));
        		elements.add(el);        		
        	}
        	else{
        		Log.e("WorkOrderFormFragment","FormElement could not be created for:"+ftf.getName());
        	}
        }
        Log.d("WorkOrderFormFragment","FormElement size:"+elements.size());
        // populateData is called only after the new list is set on the form.
        currentForm.setFormElements(elements);
        
        currentForm.populateData();
	}
	
	/**
	 * Maps a field definition's type id to a concrete FormElement. Every branch passes the same
	 * field id, mandatory flag, read-only flag (the form-wide readOnly OR the field's own), hidden
	 * flag and the label localized by MframeUtils.getStrValue. Choice types also load their option
	 * rows and a list of localized option texts. Type ids not listed return null.
	 */
	public static FormElement genFormElement(Form currentForm, FormTypeField ftf, DatabaseHelper dh, boolean readOnly){
		FormElement el = null;
		if(ftf.getFieldTypeId() == 1){
			el = new MFTextView(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}else if(ftf.getFieldTypeId() == 7){
			el = new MFTitleView(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}else if(ftf.getFieldTypeId() == 2){
						
			el = new MFEditText(ftf.getFormTypeFieldId(), 
										ftf.getMandatory(),
										(readOnly || ftf.isReadOnly()),
										ftf.isHidden(), 
										MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}else if(ftf.getFieldTypeId() == 3){
			el = new MFSelectDate(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}else if(ftf.getFieldTypeId() == 10){
			el = new MFSelectTime(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}else if(ftf.getFieldTypeId() == 4){
			el = new MFCheckBox(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}else if(ftf.getFieldTypeId() == 5){
			
			// values is filled in the same order as fieldValues, so position i in one matches
			// position i in the other.
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
			for(FormTypeFieldValue val: fieldValues){
				values.add(MframeUtils.getStrValue(dh, val.getFieldValueStrId(), val.getFieldValue()));
			}			
			el = new MFSpinner(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()),
									fieldValues,
									values);

		}else if(ftf.getFieldTypeId() == 6){
			
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
			for(FormTypeFieldValue val: fieldValues){
				values.add(MframeUtils.getStrValue(dh, val.getFieldValueStrId(), val.getFieldValue()));
			}			
			
			el = new MFAutocompleteTextView(ftf.getFormTypeFieldId(),
												ftf.getMandatory(), 
												(readOnly || ftf.isReadOnly()),
												ftf.isHidden(), 
												MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()),
												fieldValues,
												values);
		}else if(ftf.getFieldTypeId() == 13){			
			el = new MFLocationTextView(ftf.getFormTypeFieldId(),
										ftf.getMandatory(), 
										(readOnly || ftf.isReadOnly()),
										ftf.isHidden(), 
										MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}else if(ftf.getFieldTypeId() == 14){			
			el = new MFWorkerTextView(ftf.getFormTypeFieldId(),
										ftf.getMandatory(), 
										(readOnly || ftf.isReadOnly()),
										ftf.isHidden(), 
										MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}else if(ftf.getFieldTypeId() == 20){			
			el = new MFVehicleTextView(ftf.getFormTypeFieldId(),
										ftf.getMandatory(), 
										(readOnly || ftf.isReadOnly()),
										ftf.isHidden(), 
										MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}else if(ftf.getFieldTypeId() == 8){
			
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
			for(FormTypeFieldValue val: fieldValues){
				values.add(MframeUtils.getStrValue(dh, val.getFieldValueStrId(), val.getFieldValue()));
			}
			el = new MFRadioGroup(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()),
									fieldValues,
									values);
		}else if(ftf.getFieldTypeId() == 9){
			
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
			
			Log.e("WorkOrderFormFragment","MaterialList values size:"+fieldValues.size());
			
			for(FormTypeFieldValue val: fieldValues){
				Log.e("WorkOrderFormFragment","genFormElement values value:"+val.getFieldValue());
				values.add(MframeUtils.getStrValue(dh, val.getFieldValueStrId(), val.getFieldValue()));
			}
			el = new MFMaterialList(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()),
									fieldValues,
									values);
		}else if(ftf.getFieldTypeId() == 16){
			
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
			
			Log.e("WorkOrderFormFragment","MaterialList values size:"+fieldValues.size());
			
			for(FormTypeFieldValue val: fieldValues){
				Log.e("WorkOrderFormFragment","genFormElement values value:"+val.getFieldValue());
				values.add(MframeUtils.getStrValue(dh, val.getFieldValueStrId(), val.getFieldValue()));
			}
			// Type 16 builds the same MFMaterialList as type 9, from its own option rows.
			el = new MFMaterialList(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()),
									fieldValues,
									values);
		}else if(ftf.getFieldTypeId() == 15){
			
			el = new MFPTLGList(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}else if(ftf.getFieldTypeId() == 17){
			
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
			
			Log.e("WorkOrderFormFragment","MaterialList values size:"+fieldValues.size());
			
			for(FormTypeFieldValue val: fieldValues){
				Log.e("WorkOrderFormFragment","genFormElement values value:"+val.getFieldValue());
				values.add(MframeUtils.getStrValue(dh, val.getFieldValueStrId(), val.getFieldValue()));
			}
			el = new MFMaterialTable(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()),
									fieldValues,
									values);
		}else if(ftf.getFieldTypeId() == 12){
			
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
			
			Log.e("WorkOrderFormFragment","ToolList values size:"+fieldValues.size());
			
			for(FormTypeFieldValue val: fieldValues){
				Log.e("WorkOrderFormFragment","genFormElement values value:"+val.getFieldValue());
				values.add(MframeUtils.getStrValue(dh, val.getFieldValueStrId(), val.getFieldValue()));
			}
			el = new MFToolList(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()),
									fieldValues,
									values);
		}else if(ftf.getFieldTypeId() == 11){
			
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
			for(FormTypeFieldValue val: fieldValues){
				values.add(MframeUtils.getStrValue(dh, val.getFieldValueStrId(), val.getFieldValue()));
			}
			el = new MFHorizontalRadioGroup(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()),
									fieldValues,
									values);
		}else if(ftf.getFieldTypeId() == 18){
			// Built from the form's picture list; onActivityResult and the picture menus add to
			// and remove from that form list, then redraw this element.
			el = new MFPictureList(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()),
									currentForm.getPictures());
		}else if(ftf.getFieldTypeId() == 19){
			el = new MFBarcodeList(ftf.getFormTypeFieldId(),
									ftf.getMandatory(), 
									(readOnly || ftf.isReadOnly()),
									ftf.isHidden(), 
									MframeUtils.getStrValue(dh, ftf.getLabelStrId(), ftf.getLabelName()));
		}
		return el;
	}
	
	/**
	 * Stacks each element's generated view vertically, in form order. A single LayoutParams with a
	 * 35-pixel top margin is shared by every child; the margin is in raw pixels, so the visible
	 * gap depends on screen density.
	 */
	public static LinearLayout genFormUI(Form currentForm, Context ctx){
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL); 
		
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,     
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		Params.topMargin = 35;
		Log.e("WorkOrderFormFragment","Form elements:"+currentForm.getFormElements().size());
		for(FormElement el: currentForm.getFormElements()){
			layout.addView(el.genUI(ctx), Params);
		}
		
		return layout;
	}
	/**
	 * Asks a camera app to write a full-size image to a new file under MFRAME_STORAGE_PATH, passed
	 * as a FileProvider content URI. The file name comes from getNextPictureFile. On RESULT_OK,
	 * the handler builds the path again from the application's getPictureFile, not from picPath
	 * here.
	 */
	public void takePicture(){
		String pictureFile = ((MframeApplication) getActivity().getApplicationContext()).getNextPictureFile();
		String picPath = MframeUtils.MFRAME_STORAGE_PATH + "/"+pictureFile;
		Log.e(TAG, "PicturePath : " + picPath);
		
		try{
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File photo = new File(picPath);
			// The authority string has to match a provider declared for the app, or getUriForFile
			// throws IllegalArgumentException.
			Uri uri = FileProvider.getUriForFile(getActivity(), "com.jaltalio.mobile.android.provider", photo);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
			uri);
			
		    
			startActivityForResult(intent, TAKE_PICTURE_ACTIVITY);
		}
		catch(ActivityNotFoundException ex)
		{
			// Only a missing camera app is caught, and the user sees nothing but a log entry.
			Log.e(TAG, "Call failed", ex);
		}
	}
	
	public void selectVehicle(){
		try{
			// The picker's result is handled in the SELECT_VEHICLE_ACTIVITY branch of
			// onActivityResult.
			Intent startNewActivityOpen = new Intent(getActivity(), SelectVehicleActivity.class);
	    	
			startActivityForResult(startNewActivityOpen, SELECT_VEHICLE_ACTIVITY);
		}
		catch(ActivityNotFoundException ex)
		{
			Log.e(TAG, "Call failed", ex);
		}
	}

	/**
	 * Looks up the ZXing scanner by package name, and only if it is present starts its SCAN intent
	 * with history turned off under request code 97. onActivityResult calls this again after each
	 * successful scan, so scanning repeats until the user cancels.
	 */
	public void scanCodes(){
		boolean isZxingInstalled = false;
		
		try
		{
			getContext().getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
			isZxingInstalled = true;
		}
		catch (PackageManager.NameNotFoundException e) 
		{}

		if(isZxingInstalled)
		{
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SAVE_HISTORY", false);
			startActivityForResult(intent, 97);
		}
		else
		{
			Toast.makeText(getContext(), "ZXING not installed. Cannot scan barcodes", Toast.LENGTH_LONG).show();
		}
	}
	
	public void editPicture(int idx){
		// Shows an edit, draw or delete menu for the picture at idx in the picture element's list.
		// The index is copied into a final local because the anonymous listener can capture only
		// final locals.
		final int index = idx;
		final MFPicture picture = (MFPicture) pictures.getPictureList().get(idx);

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            //Edit button clicked
		        	EditPictureActivity.setPicture(picture);
		        	
	            	Intent configurationOpen = new Intent(getActivity(), 
	                		EditPictureActivity.class);
	
	            	startActivityForResult(configurationOpen, EDIT_PICTURE_ACTIVITY);
		        	break;

		        case DialogInterface.BUTTON_NEUTRAL:
		        	//opens picture draw activity
		        	
		        	Intent startNewActivityOpen = new Intent(getActivity(), CanvasDrawerActivity.class);
                	
                	
	            	Bundle bun = new Bundle();
	            	String pictureFile = ((MframeApplication) getActivity().getApplicationContext()).getNextPictureFile();
	        		String picPath = MframeUtils.MFRAME_STORAGE_PATH + "/"+pictureFile;
	            	// Saved so the DRAW_PICTURE_ACTIVITY result removes this entry and appends the
	            	// drawn copy.
	            	currentPictureIdx = index;
	            	
	            	// The draw activity gets the source image in picturePath and a fresh file path
	            	// in destPath; the result handler uses the picPath extra it returns.
	            	bun.putString("picturePath", picture.getPath());
	            	bun.putString("destPath", picPath);
	            	
	            	startNewActivityOpen.putExtras(bun);	  		        	
	            	            	
	        		startActivityForResult(startNewActivityOpen, DRAW_PICTURE_ACTIVITY);
		        	break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //Delete button clicked
	        		((MframeApplication)getActivity().getApplication())
	    				.getCurrentForm().getPictures().remove(index);
	        		
	        		//Actually delete file from disk
	    			MframeUtils.deleteFile(picture.getPath());
	        		
	        		// Resets the element's list from the form before redrawing, so the deleted
	        		// entry also leaves the view.
	        		pictures.setPictureList(((MframeApplication)getActivity().getApplication()).getCurrentForm().getPictures());
	        		pictures.refreshUI();
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.wo_bem_regie_list_el_action))
		        .setPositiveButton(getResources().getString(R.string.wo_bem_regie_list_el_edit), dialogClickListener)
		        .setNegativeButton(getResources().getString(R.string.wo_bem_regie_list_el_delete), dialogClickListener)
		        .setNeutralButton(getResources().getString(R.string.wo_picturelist_draw), dialogClickListener).show();
	}
	
	/**
	 * Offers a newly taken picture two ways. Confirming adds it to the form's list, redraws the
	 * element and opens the comment editor. Drawing opens it in the draw activity without adding
	 * it first.
	 */
	public void newPictureMenu(final MFPicture picture){
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            //Yes button clicked
		        	((MframeApplication)getActivity().getApplication()).getCurrentForm().getPictures().add(picture);
					pictures.refreshUI();
		        	    
		        	EditPictureActivity.setPicture(picture);
	            	Intent configurationOpen = new Intent(getActivity(), 
	                		EditPictureActivity.class);
	
	            	startActivityForResult(configurationOpen, EDIT_PICTURE_ACTIVITY);
		        	break;

		        case DialogInterface.BUTTON_NEUTRAL:
		        	//opens picture draw activity
		        	
            	Intent startNewActivityOpen = new Intent(getActivity(), CanvasDrawerActivity.class);
            	            	
            	Bundle bun = new Bundle();
        		String pictureFile = ((MframeApplication) getActivity().getApplicationContext()).getNextPictureFile();
            	String picPath = MframeUtils.MFRAME_STORAGE_PATH + "/"+pictureFile;
            	
            	bun.putString("picturePath", picture.getPath());
            	bun.putString("destPath", picPath);
            	
            	startNewActivityOpen.putExtras(bun);	  		        	
            	            	
        		startActivityForResult(startNewActivityOpen, DRAW_PICTURE_ACTIVITY);
		        	
		        	break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getResources().getString(R.string.wo_bem_regie_list_el_action))
		        .setPositiveButton(getResources().getString(R.string.wo_bem_regie_s2_add_error_ok), dialogClickListener)
		        .setNeutralButton(getResources().getString(R.string.wo_picturelist_draw), dialogClickListener).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Read before the request code is checked, so every result reads the application's current
		// picture file name; only the TAKE_PICTURE_ACTIVITY branch uses it.
		String pictureFile = ((MframeApplication) getActivity().getApplication()).getPictureFile();
		Log.d("PictureListFragment", "ActivityResult:"+resultCode);
		Log.d("PictureListFragment", "ActivityResult-picFile:"+pictureFile);
		
		if (requestCode == TAKE_PICTURE_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {		

				Log.d("FormPictureListActivity", "ActivityResult:OK");
				
				// The new picture is appended to the form's list and the element is redrawn.
				MFPicture picture = new MFPicture(MFPicture.TYPE_PICTURE, MframeUtils.MFRAME_STORAGE_PATH + "/"+pictureFile);
				((MframeApplication)getActivity().getApplication()).getCurrentForm().getPictures().add(picture);
				pictures.refreshUI();
				
			}
		}
		else if (requestCode == DRAW_PICTURE_ACTIVITY) {
			// Replaces the picture at currentPictureIdx: the old entry is removed from the form
			// list and its file deleted. The drawn image, whose path comes back in the picPath
			// extra, is then appended and opened in the comment editor. As a result, a drawn
			// picture moves to the end of the list.
			if (resultCode == Activity.RESULT_OK) {		

				Log.d("CanvasDrawerActivity", "ActivityResult:OK");
				
				MFPicture currentPicture = (MFPicture) pictures.getPictureList().get(currentPictureIdx);
				((MframeApplication)getActivity().getApplication()).getCurrentForm().getPictures().remove(currentPictureIdx);
				
				MframeUtils.deleteFile(currentPicture.getPath());
				
				String picPath = data.getStringExtra("picPath");
				Log.d("CanvasDrawerActivity", "ActivityResult picPath:"+picPath);
				MFPicture picture = new MFPicture(MFPicture.TYPE_PICTURE, picPath);
				((MframeApplication)getActivity().getApplication()).getCurrentForm().getPictures().add(picture);
				pictures.refreshUI();

				EditPictureActivity.setPicture(picture);
            	Intent configurationOpen = new Intent(getActivity(), 
                		EditPictureActivity.class);
	
            	startActivityForResult(configurationOpen, EDIT_PICTURE_ACTIVITY);
				
			}
		}
		else if (requestCode == EDIT_PICTURE_ACTIVITY) {
			
			// Runs for any result code, so the comment typed in the editor is copied into the
			// picture even when the user backs out.
			EditPictureActivity.getPicture().setComment(EditPictureActivity.getPicture().getCommentUIValue());
			
			pictures.setPictureList(((MframeApplication)getActivity().getApplication()).getCurrentForm().getPictures());
			pictures.refreshUI();		
			
		}
		else if (requestCode == SELECT_VEHICLE_ACTIVITY) {
			// Only a non-null data intent is applied. A missing id extra defaults to 0, which
			// gives 'name;0'.
			if(data != null){
				String selectedVehicleName = data.getStringExtra("selectedVehicleName"); 
				int selectedVehicleId = data.getIntExtra("selectedVehicleId", 0);
				Log.d(TAG, "Selected vehicle:"+selectedVehicleName);
				Log.d(TAG, "selectedVehicleId:"+selectedVehicleId);
				vehicle.updateValue(selectedVehicleName + ";" + selectedVehicleId);
			}	
		}
		else if(requestCode == 97) {
			//Barcode scan result
			if (resultCode == Activity.RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				Log.d("MframeBaseActivity", "barcode scanned - "+format+" - "+contents);
				// Each scanned code is added and shown, then scanCodes starts the next scan
				// straight away.
				barcodes.addBarcode(contents);
				barcodes.refreshUI();
				scanCodes();
			}
		}
		else if(requestCode == 101){
			//Refresh form type activity
			WorkOrderFormTabFragmentActivity act = (WorkOrderFormTabFragmentActivity)getActivity();
			act.reload();
		}
	}

}
