/*
 * Shows and saves a dynamic work-order form whose fields come from the database. On create, a
 * background task builds one FormElement per FormTypeField of the application's current Form. It
 * then fills empty elements from field defaults, some resolved from application state, and stacks
 * each element's view into the layout's container. On back, an unsubmitted form is saved off the
 * UI thread: its FormData rows are replaced with data generated from the elements, its picture and
 * audio attachments are rewritten, and the current form is cleared from the application before the
 * activity finishes with result 2. A submitted form loads read-only, and leaving it saves nothing.
 */
package com.jaltalio.mobile.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.fragments.WorkOrderFormFragment;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.model.FormElement;
import com.jaltalio.mobile.android.view.model.MFAudio;
import com.jaltalio.mobile.android.view.model.MFAutocompleteTextView;
import com.jaltalio.mobile.android.view.model.MFCheckBox;
import com.jaltalio.mobile.android.view.model.MFEditText;
import com.jaltalio.mobile.android.view.model.MFHorizontalRadioGroup;
import com.jaltalio.mobile.android.view.model.MFLocationTextView;
import com.jaltalio.mobile.android.view.model.MFMaterialList;
import com.jaltalio.mobile.android.view.model.MFPicture;
import com.jaltalio.mobile.android.view.model.MFRadioGroup;
import com.jaltalio.mobile.android.view.model.MFSelectDate;
import com.jaltalio.mobile.android.view.model.MFSelectTime;
import com.jaltalio.mobile.android.view.model.MFSpinner;
import com.jaltalio.mobile.android.view.model.MFTextView;
import com.jaltalio.mobile.android.view.model.MFTitleView;
import com.jaltalio.mobile.android.view.model.MFVehicleTextView;
import com.jaltalio.mobile.android.view.model.MFWorkerTextView;

import java.util.ArrayList;

public class WorkOrderFormActivity extends MframeBaseActivity {

	final int PICTURE_ACTIVITY=1;
	final int SIGN_ACTIVITY=2;
	final int RECORD_AUDIO_ACTIVITY=3;
	
	/**
	 * Created in LoadFormTask.onPreExecute and dismissed in onPostExecute; kept in a field because
	 * those two callbacks are separate methods.
	 */
	private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_order_form);

        // doInBackground never reads its arguments, so the string passed here has no effect.
        new LoadFormTask().execute("Any parameters my download task needs here");
    }

    /**
     * Resolves the inside of a "#{...}" default value. Keys match ignoring case, and the result is
     * the default work code's name, the current location's name, or the literal text after
     * "form_type_field_value=". Any other key, or a missing work code or location, yields the
     * empty string.
     */
    private String evalDynaParam(String dynaParam) {
    	String value = "";
        if (dynaParam.toLowerCase().equals("mfc_financial_code_id")) {
    		MfcFinancialCode defaultFinCode = ((MframeApplication) getApplication()).getDefaultWorkCode();
    		Log.e("WorkOrderFormActivity","mfc_financial_code_id:"+defaultFinCode);
    		if (defaultFinCode != null) {
    			value = defaultFinCode.getName();
    		}
    	}
    	else if (dynaParam.toLowerCase().equals("location_name")) {
    		Location currentLocation = ((MframeApplication) getApplication()).getCurrentLocation();
    		Log.e("WorkOrderFormActivity","location:"+currentLocation);
    		if (currentLocation != null) {
    			value = currentLocation.getName();
    		}
    	}
        else if (dynaParam.toLowerCase().startsWith("form_type_field_value=")) {
    		// 22 is the length of "form_type_field_value=", so "Form_Type_Field_Value=Open" gives
    		// "Open", keeping the case of the text after the prefix.
    		value = dynaParam.substring(22);
    		Log.e("WorkOrderFormActivity","form_type_field_value:"+value);
    	}
    	return value;
    }
   
    /**
     * Replaces the form's element list with one element per FormTypeField of the form's type, in
     * the order the database returns them. When readOnly is true every element is made read-only;
     * otherwise only fields flagged read-only are. It is static so other screens can build the
     * same elements.
     */
    public static void prepareForm(Form currentForm, DatabaseHelper dh, boolean readOnly) {       
        Log.e("WorkOrderFormActivity","Load FormTypeFields");

    	ArrayList<FormElement> elements = new ArrayList<FormElement>();
		ArrayList<FormTypeField> formTypeFields = dh.getFormTypeFields(currentForm.getFormTypeId());
        for (int i=0; i<formTypeFields.size(); i++) {
	    	FormTypeField ftf = formTypeFields.get(i);
	    	// genFormElement returns null for a field type id it does not handle, and the next
	    	// line dereferences the result, so every stored field type must be one of the ids
	    	// handled there.
	    	FormElement el = genFormElement(currentForm,ftf,dh,readOnly);
	    	Log.e("WorkOrderFormActivity","new FormElement:"+el.getElementId()+" - "+el.getClass().getName());
		    
	    	// The field and its field type are attached after construction; genDynamicFormData and
	    	// the default-value pass in LoadFormTask later read them through getFormTypeField().
	    	el.setFormTypeField(ftf);
	    	el.setFieldType(dh.getFieldType(ftf.getFieldTypeId()));
	    	elements.add(el);
        } 
        
		Log.d("WorkOrderFormActivity", "FormElement size:" + elements.size());
		currentForm.setFormElements(elements);
		
		// Runs only once the new element list has been set on the form.
		currentForm.populateData();
    }
    
    /**
     * Picks the view class by the field's type id. Every element gets the field id, the mandatory
     * flag, the combined read-only flag and the hidden flag, plus a label looked up through
     * MframeUtils.getStrValue from the label string id, with the label name as fallback. Choice
     * types (5, 6, 8, 9, 11) also load the field's allowed values and pass both the raw values and
     * their display strings, in the same order.
     */
    private static FormElement genFormElement(Form currentForm, FormTypeField ftf, DatabaseHelper dh, boolean readOnly) {
    	FormElement el = null;
    	// field id =1 is static text
	    if (ftf.getFieldTypeId()==1) {
            el = new MFTextView(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()));
	    }
	    // field id =7 is title view
	    else if (ftf.getFieldTypeId()==7)
            el = new MFTitleView(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()));
	    // field id =2 is free text
	    else if (ftf.getFieldTypeId()==2)
           el = new MFEditText(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()));
            // field id =3 is date
	    else if (ftf.getFieldTypeId()==3)
            el = new MFSelectDate(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()));
	    // field id =10 is time
	    else if (ftf.getFieldTypeId()==10)
		    el = new MFSelectTime(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()));
            // field id =4 is checkbox
	    else if (ftf.getFieldTypeId()==4)
            el = new MFCheckBox(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()));
		    // field id =5 is spinner
	    else if (ftf.getFieldTypeId()==5) {
            ArrayList<String> values = new ArrayList<String>();
            ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
            for(FormTypeFieldValue val : fieldValues) {
		    	values.add(MframeUtils.getStrValue(dh,val.getFieldValueStrId(),val.getFieldValue()));
            }
            el = new MFSpinner(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()),fieldValues,values);
	    }
            // field id =6 is auto complete
	    else if (ftf.getFieldTypeId()==6) {
            ArrayList<String> values = new ArrayList<String>();
            ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
            for(FormTypeFieldValue val : fieldValues) {
		    	values.add(MframeUtils.getStrValue(dh,val.getFieldValueStrId(),val.getFieldValue()));
            }
            el = new MFAutocompleteTextView(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()),fieldValues,values);
		}

		// field id =13 is location
	    else if (ftf.getFieldTypeId()==13)
            el = new MFLocationTextView(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()));

		// field id =14 is worker
	    else if (ftf.getFieldTypeId()==14)
            el = new MFWorkerTextView(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()));

		// field id =20 is vehicle
	    else if (ftf.getFieldTypeId()==20)
            el = new MFVehicleTextView(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()));

	    // field id =8 is radio box but spaned on new line
	    else if (ftf.getFieldTypeId()==8) {
            ArrayList<String> values = new ArrayList<String>();
            ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
            for(FormTypeFieldValue val : fieldValues) {
                values.add(MframeUtils.getStrValue(dh,val.getFieldValueStrId(),val.getFieldValue()));
            }
			el = new MFRadioGroup(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()),fieldValues,values);
	    }
            // field id =9 is material list
	    else if (ftf.getFieldTypeId()==9) {
            ArrayList<String> values = new ArrayList<String>();
            ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
            Log.e("WorkOrderFormActivity","MaterialList values size:"+fieldValues.size());
            for(FormTypeFieldValue val : fieldValues) {
                Log.e("WorkOrderFormActivity","genFormElement values value:"+val.getFieldValue());
                values.add(MframeUtils.getStrValue(dh,val.getFieldValueStrId(),val.getFieldValue()));
            }
            // The material list is always created non-mandatory, whatever the field's mandatory
            // flag says.
            el = new MFMaterialList(ftf.getFormTypeFieldId(),false,readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()),fieldValues,values);
		}
		// field id =11 is radio box, spanded on the same line
		else if (ftf.getFieldTypeId()==11) {
            ArrayList<String> values = new ArrayList<String>();
            ArrayList<FormTypeFieldValue> fieldValues = dh.getFormTypeFieldValues(ftf.getFormTypeFieldId());
            for(FormTypeFieldValue val : fieldValues) {
		    	values.add(MframeUtils.getStrValue(dh,val.getFieldValueStrId(),val.getFieldValue()));
            }
		    el = new MFHorizontalRadioGroup(ftf.getFormTypeFieldId(),ftf.getMandatory(),readOnly || ftf.isReadOnly(),ftf.isHidden(),MframeUtils.getStrValue(dh,ftf.getLabelStrId(),ftf.getLabelName()),fieldValues,values);
		}
		// field id =12 is tool list, 15 PTLG list, 16 material list with quantities, 17 material table, 18 picture list,
		// 19 barcode list: built as the form's tabs build them
		else if (ftf.getFieldTypeId()==12 || (ftf.getFieldTypeId()>=15 && ftf.getFieldTypeId()<=19))
            el = WorkOrderFormFragment.genFormElement(currentForm,ftf,dh,readOnly);

        return el;
    }
    
    /**
     * Builds a vertical layout holding each element's view in list order. One LayoutParams
     * instance, filling the parent with a 35-pixel top margin, is reused for every child.
     * prepareForm must have set the element list first.
     */
    public static LinearLayout genFormUI(Form currentForm, Context ctx) {  

		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams Params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		Params.topMargin=35;
		
		Log.e("WorkOrderFormActivity", "Form elements:" + currentForm.getFormElements().size());
		for (FormElement el : currentForm.getFormElements())
		{
			View elUI = el.genUI(ctx);			
			layout.addView(elUI,Params);
		}
		
		return layout;
    }    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	/**
	 * Does not call super.onBackPressed; either path ends the activity itself, and storeForm does
	 * so after its background save.
	 */
	@Override
	public void onBackPressed() {

		Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
		
		// Once the Form is submitted,
		// Do a normal back, no data saving        
        if (currentForm.getSubmitDate()==null)
			storeForm();
        else {
        	// Result code 2 is the same one storeForm sets, so the caller sees the same code
        	// whether or not data was saved.
        	setResult(2);
    		finish();
        }
	}	
	
	/**
	 * Collects FormData from every input element in form order, and one element may contribute
	 * several entries. Text labels (type 1) and titles (type 7) hold no user data and are skipped.
	 * storeForm sets the form id on each entry before inserting it.
	 */
	private ArrayList<FormData> genDynamicFormData() {
		Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();

    	// Generate FormData from all FormElements (Skip labels and titles)
    	ArrayList<FormData> formDatas = new ArrayList<FormData>();
    	
		for (FormElement el : currentForm.getFormElements())
		{
			if (el.getFormTypeField().getFieldTypeId()==1 || el.getFormTypeField().getFieldTypeId()==7)
				continue;
			
			ArrayList<FormData> elFormDatas = el.genFormData();
			for (FormData formData : elFormDatas) {
	    		Log.e("TaskActivity-storeForm","New FormData: id="+formData.getFormTypeFieldId()+" name="+formData.getFieldName()+" value="+formData.getFieldData());
	    		formDatas.add(formData);
	    	}
		}
		
    	return formDatas;
	}
	
	/**
	 * Shows a non-cancelable wait dialog, then saves on a new thread and finishes the activity
	 * from there. The save replaces data wholesale: every FormData in the form's in-memory list is
	 * deleted by id before the freshly generated set is inserted, so a field cleared in the UI
	 * leaves no stale row.
	 */
	protected void storeForm() {
		Log.e("WorkOrderFormActivity-storeForm","SHOW DIALOG");
        final ProgressDialog mProgressDialog = ProgressDialog.show(this,
            getResources().getString(R.string.wo_dynaform_storewait_title),
            getResources().getString(R.string.wo_dynaform_storewait_message), true);

		// Store the form in the background, then dismiss the dialog
        new Thread(new Runnable() {
            @Override
            public void run() {
				
				ArrayList<FormData> formDatas = genDynamicFormData();
		    	
		    	DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderFormActivity.this);
		    	
		    	Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
		    	
		    	int formId=currentForm.getId();
		    	Log.e("WorkOrderFormActivity-storeForm","Form id: "+formId);
		    	
		    	// Delete old FormDatas
		    	for (FormData oldData : currentForm.getFormDatas())
		    		dh.deleteFormData(oldData.getId());
		    	
		    	// Each new row is tied to the current form's id before insertion.
		    	for (FormData formData : formDatas) {
		    		formData.setFormId(formId);
		    		long res2=dh.insertFormData(formData);
		    		Log.e("WorkOrderFormActivity-storeForm","insert FormData res: "+res2);
		    	}
		    	
		    	// Set the new formDatas in the Form
		    	currentForm.setFormDatas(formDatas);
		    	
		    	// Must run before the current form is cleared below, because storeAttachedDocs
		    	// reads the form from the application and would otherwise get null.
		    	storeAttachedDocs();
		    	
		    	// Clear from Application
		    	((MframeApplication) getApplication()).setCurrentForm(null);

                mProgressDialog.dismiss();
                
		    	//All Done
		    	setResult(2);
		    	finish();
        }}).start();
    }

    /**
     * Rewrites the form's picture and audio attachments. Every stored attachment except those
     * whose name contains "signature" is deleted, then one row per picture and per audio comment
     * on the form is inserted again. For example, a stored picture at path P still listed on the
     * form loses its old row, keeps its file and gets a new row for P, while a picture removed
     * from the form loses both its row and its file.
     */
    protected void storeAttachedDocs() {
        DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderFormActivity.this);

        Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();

        // Delete AttachedDocs that have been removed
        ArrayList<AttachedDoc> formAttachedDocs = dh.getFormAttachedDocs(currentForm.getId());
        for (AttachedDoc doc : formAttachedDocs) {
            if (doc.getName().contains("signature"))
                continue;

            // The file stays on disk when any current picture or audio comment still points to
            // this path; only the database row is dropped.
            boolean deleteFile=true;
            for (MFPicture picture : currentForm.getPictures())
            {
                if (picture.getPath().equals(doc.getFilePath()))
                    deleteFile=false;
            }
            for (MFAudio audio : currentForm.getAudiocomments())
            {
                if (audio.getPath().equals(doc.getFilePath()))
                    deleteFile=false;
            }
            dh.deleteAttachedDoc(doc.getId(),deleteFile);
        }

        // Normal attached documents
        for (MFPicture picture : currentForm.getPictures())
        {
            AttachedDoc doc = new AttachedDoc();
            doc.setWorkOrderId(currentForm.getWorkOrderId());
            doc.setFormId(currentForm.getId());
            doc.setName("picture");
            doc.setDescription(picture.getComment());
            doc.setFilePath(picture.getPath());
            long res3 = dh.insertAttachedDoc(doc);
            Log.e("WorkOrderFormActivity-storeForm", "insert AttachedDoc res: " + res3);
        }

        for (MFAudio audio : currentForm.getAudiocomments())
        {
            AttachedDoc doc = new AttachedDoc();
            doc.setWorkOrderId(currentForm.getWorkOrderId());
            doc.setFormId(currentForm.getId());
            doc.setName("audio");
            doc.setFilePath(audio.getPath());
            long res3 = dh.insertAttachedDoc(doc);
            Log.e("WorkOrderFormActivity-storeForm", "insert AttachedDoc res: " + res3);
        }
    }
    
    // Loads the form elements in the background and builds the UI
    private class LoadFormTask extends AsyncTask<String, Void, Object> {
         /**
          * Shows a blocking, indeterminate dialog on the UI thread before the background load
          * starts.
          */
         protected void onPreExecute() {
             dialog = new ProgressDialog(WorkOrderFormActivity.this);
             dialog.setMessage("Loading form data...");
             dialog.setIndeterminate(true);
             dialog.setCancelable(false);
             dialog.show();
         }
        /**
         * Builds the elements off the UI thread, read-only when the form already has a submit
         * date, then fills defaults. A default is applied only when the element has no value yet
         * and the field's default is non-empty, so values already on an element are never
         * replaced.
         */
        protected Object doInBackground(String... args) {
            Log.i("MyApp", "Background thread starting");
            
            MframeApplication app = (MframeApplication) getApplication();
        	Form currentForm = app.getCurrentForm();
    		DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderFormActivity.this);
            
    		prepareForm(currentForm,dh,currentForm.getSubmitDate()!=null);

            // Use default data to form if available
            for (FormElement element : currentForm.getFormElements()) {
            	if (element.getValue()==null && element.getFormTypeField().getDefaultValue()!=null && !element.getFormTypeField().getDefaultValue().equals("")) {
            		Log.d("Form", "FormElement '"+element.getLabel()+"' has default value '"+element.getFormTypeField().getDefaultValue()+"'");
            		String value=element.getFormTypeField().getDefaultValue();
            		if (value.startsWith("#{")) {
            			// Strips the leading "#{" and the last character, so "#{location_name}"
            			// becomes "location_name". The last character is dropped whether or not it
            			// is "}".
            			String dynaParam=value.substring(2,value.length()-1);
            			value=evalDynaParam(dynaParam);
            			Log.d("Form","Evaluate dynaparam "+dynaParam+" --> "+value);
            		}
            		element.setValue(value);
            	}
            }
            
            return null;
        }
        /**
         * Runs on the UI thread, where views may be built, and adds nothing when the layout has no
         * linearLayout1. The dialog is left alone if the activity is already finishing.
         */
        protected void onPostExecute(Object result) {
        	LinearLayout container = (LinearLayout) findViewById(R.id.linearLayout1);
        	if (container != null) { 	
	            MframeApplication app = (MframeApplication) getApplication();
	        	Form currentForm = app.getCurrentForm();
	   
    			container.addView(genFormUI(currentForm, WorkOrderFormActivity.this));    				
        	}

            if (dialog != null && !WorkOrderFormActivity.this.isFinishing()) {
                dialog.dismiss();
            }
        }
    }   
}
