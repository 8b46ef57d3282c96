/*
 * Shows and edits the header of a work order together with its current form: plan date, time and
 * duration, financial code and sub-codes, location, address, description, free code and the chosen
 * activities. onCreate takes the current form and work order from the application object, loads
 * related rows through DatabaseHelper, picks the visible groups from the work order's service id,
 * and fills the inputs in fillInputData. Picker screens report back through onActivityResult,
 * keyed by request code, and those results update the fields, lists and selections held in this
 * activity. Saving runs createOrUpdateWorkOrder and then storeForm. A start button can also start
 * the work order and report an event.
 */
package com.jaltalio.mobile.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.application.StatusManager;
import com.jaltalio.mobile.android.application.WorkOrderManager;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.locale.LocaleHelper;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.WoService;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.util.GraphicsUtils;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.util.UIUtils;
import com.jaltalio.mobile.android.view.model.FormElement;
import com.jaltalio.mobile.android.view.model.MFAudio;
import com.jaltalio.mobile.android.view.model.MFPicture;
import com.jaltalio.mobile.android.view.model.lgrosse.MFPTLG;
import com.jaltalio.mobile.android.view.model.lgrosse.MFPTLGList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One screen instance handles one work order and form pair. The flags isNewWorkOrder,
 * isEditWorkOrder and readOnly are set once in onCreate. Later steps read those flags to decide
 * which inputs are editable and which footer buttons appear.
 */
@SuppressLint("SimpleDateFormat")
public class WorkOrderFormTabFragmentActivity extends FragmentActivity { 

	private static String TAG = WorkOrderFormTabFragmentActivity.class.getName();

	/**
	 * Form held by the application object when the screen opens. storeForm writes it back, and it
	 * is given its database id on first insert.
	 */
	private Form currentForm;
	private WorkOrder currentWorkOrder;

	/**
	 * True when the work order has id 0, meaning it has not been inserted yet. New work orders
	 * skip the form autosave in onStop and onBackPressed.
	 */
	private boolean isNewWorkOrder = false;
	/**
	 * Set when the launching intent carries extra "mode" equal to "editwo".
	 */
	private boolean isEditWorkOrder = false;
	/**
	 * True once the form has a submit date. It turns off every editor and hides the footer.
	 */
	private boolean readOnly = false;
	
	/**
	 * Created only when the screen is editable. The click listeners that show these dialogs are
	 * attached in the same branch, so show is never reached while they are null.
	 */
	private DatePickerDialog dateDlg;
	private TimePickerDialog timeDlg;


	private Location location;
	private FcAssignment fcAssignment;
	/**
	 * Every service with MFC_GROUP_TYPE_ID=3, loaded once in fillInputData. getMfcServices
	 * resolves selected ids against this list.
	 */
	private ArrayList<MfcService> activities;
	private ArrayList<FormType> formTypes;
	/**
	 * WoService rows stored for this work order when the screen opened. createOrUpdateWorkOrder
	 * deletes each of them before inserting the current selection.
	 */
	private ArrayList<WoService> woActivities;
	/**
	 * Service ids of the activities currently chosen. It is seeded from woActivities and replaced
	 * by the selection screen's result.
	 */
	private ArrayList<Integer> selectedMfcServiceId = new ArrayList<Integer>();


	private EditText planDate;
	private EditText planTime;
	private EditText planDuration;
	private EditText finCode;
	private EditText freeCode;
	private EditText locationName;
	private EditText address;
	private EditText description;

	private ArrayAdapter servicesAdapter;
	private ListView mfcServiceList;
	private ArrayAdapter subFcaAdapter;
	private ListView fcAssignmentList;
	/**
	 * Comma-separated FC_ASSIGNMENT_ID list of the chosen sub-codes, such as "4,5". It is placed
	 * directly inside an SQL in(...) clause and saved on the work order.
	 */
	private String selectedFcAssignmentId;

	private LinearLayout locDetGrp;
	private LinearLayout woDescGrp;

	private LinearLayout planDurGrp;

	private LinearLayout workOrderDetails;
	private LinearLayout activityDetails;
	private LinearLayout locationFcaSelect;
	private LinearLayout freeFinCode;
	
    private ProgressDialog mProgressDialog;

	
	/**
	 * Wraps the base context through LocaleHelper so that resources load in the app's chosen
	 * locale.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	/**
	 * Builds the screen from the application's current form and work order. It then wires the
	 * footer buttons for one of three states: creating or editing, a one-shot or quick-checkout
	 * service, or a read-only form.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		Log.e(TAG,"onCreate called");
		super.onCreate(savedInstanceState );
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		MframeApplication app = (MframeApplication)getApplication();
		
		currentForm =  app.getCurrentForm();

		// The form type and attached documents are loaded before anything else reads the form.
		// storeAttachedDocs later compares database rows against these pictures and audio
		// comments.
		currentForm.setFormType(dh.getFormType(currentForm.getFormTypeId()));
		MframeUtils.populateFormAttachedDocs(dh, currentForm);

		if(currentForm.getSubmitDate() != null){
			readOnly = true;
		}
		currentWorkOrder = app.getCurrentWorkOrder();
		// Without a work order there is nothing to show, so the activity finishes at once. The
		// return keeps the rest of setup from dereferencing null.
		if(currentWorkOrder == null) {
			Log.e(TAG,"currentWorkOrder is null, finish activity");
			finish();
			return;
		}
		Log.d(TAG,"Work order lm_comment:"+currentWorkOrder.getLmComment());
		// Form types linked to the work order's service. startWorkOrder checks out the current
		// form first when there is more than one.
		formTypes = dh.getFormTypes(currentWorkOrder.getMfcServiceId());

		Bundle b = getIntent().getExtras();
		if(b != null && b.getString("mode") != null && b.getString("mode").equals("editwo")){
			isEditWorkOrder = true;
		}
		woActivities = dh.getWoServices("where WORK_ORDER_ID="+currentWorkOrder.getId());
		location =   dh.getLocationByMFrameId(currentWorkOrder.getLocationId());
		fcAssignment = dh.getFcAssignmentByMframeId( currentWorkOrder.getFcAssignmentId());

		if(currentWorkOrder.getId()==0){
			isNewWorkOrder = true;
		}
		
		Log.e(TAG,"currentForm:"+currentForm);
		Log.e(TAG,"currentWorkOrder:"+currentWorkOrder);

		// The window feature has to be requested before setContentView. Android throws if a
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.work_order_form_tab_new);	

		workOrderDetails = (LinearLayout) findViewById(R.id.workOrderDetails);
		planDurGrp = (LinearLayout) findViewById(R.id.planDurGrp);
		locDetGrp = (LinearLayout) findViewById(R.id.locDetGrp);
		woDescGrp = (LinearLayout) findViewById(R.id.woDescGrp);
		activityDetails = (LinearLayout) findViewById(R.id.activityDetails);
		locationFcaSelect = (LinearLayout) findViewById(R.id.locationFcaSelect);
		freeFinCode = (LinearLayout) findViewById(R.id.freeFinCode);
		
		//Which fields are displayed depends on the type of work order
		if(Arrays.asList(12072,12074,12075,12076,12077,12078,12079,12018).contains(currentWorkOrder.getMfcServiceId())){
			workOrderDetails.setVisibility(LinearLayout.VISIBLE);
			freeFinCode.setVisibility(LinearLayout.VISIBLE);
			planDurGrp.setVisibility(LinearLayout.GONE);
			locDetGrp.setVisibility(LinearLayout.GONE);
			woDescGrp.setVisibility(LinearLayout.GONE);
			activityDetails.setVisibility(LinearLayout.GONE);
			locationFcaSelect.setVisibility(LinearLayout.GONE);
		}else if(Arrays.asList(11705).contains(currentWorkOrder.getMfcServiceId())){
			workOrderDetails.setVisibility(LinearLayout.VISIBLE);
			freeFinCode.setVisibility(LinearLayout.GONE);
			planDurGrp.setVisibility(LinearLayout.VISIBLE);
			locDetGrp.setVisibility(LinearLayout.VISIBLE);
			woDescGrp.setVisibility(LinearLayout.VISIBLE);
			activityDetails.setVisibility(LinearLayout.GONE);
			locationFcaSelect.setVisibility(LinearLayout.VISIBLE);
		}else if(Arrays.asList(11382).contains(currentWorkOrder.getMfcServiceId())){
			workOrderDetails.setVisibility(LinearLayout.VISIBLE);
			freeFinCode.setVisibility(LinearLayout.GONE);
			planDurGrp.setVisibility(LinearLayout.VISIBLE);
			locDetGrp.setVisibility(LinearLayout.VISIBLE);
			woDescGrp.setVisibility(LinearLayout.VISIBLE);
			activityDetails.setVisibility(LinearLayout.VISIBLE);
			locationFcaSelect.setVisibility(LinearLayout.GONE);
		}else{
			workOrderDetails.setVisibility(LinearLayout.GONE);
			freeFinCode.setVisibility(LinearLayout.GONE);
			activityDetails.setVisibility(LinearLayout.GONE);
			locationFcaSelect.setVisibility(LinearLayout.GONE);
		}
		
		findViewById(android.R.id.tabs);

		// Fills the inputs and attaches the pickers. It must run after the visibility setup
		// because it looks up views from the inflated layout.
		fillInputData();

		//Footer
		RelativeLayout footer = (RelativeLayout)findViewById(R.id.footer);

		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.footerLayout);
		final Button checkout = (Button) findViewById(R.id.checkoutBtn);
		// An editable new or edited work order gets cancel, create or save, and an optional
		// create-and-start button. The checkout button is hidden in this state.
		if( (isNewWorkOrder || isEditWorkOrder) && !readOnly ) {
			footer.setVisibility(RelativeLayout.VISIBLE);
			checkout.setVisibility(View.GONE); 
			footerLayout.setVisibility(LinearLayout.VISIBLE);
			Button cancel = (Button) findViewById(R.id.cancel);
			cancel.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) {
					Animation alpha = new AlphaAnimation(0.3F, 1.0F);
					alpha.setDuration(1000); 
					finish();
				}
			});

			Button create = (Button) findViewById(R.id.create);
			if(isEditWorkOrder){
				create.setText(getResources().getString(R.string.wo_new_save));
			}
			create.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick(View v) {
					Animation alpha = new AlphaAnimation(0.3F, 1.0F);
					alpha.setDuration(1000); 
					// The form is stored and the screen closed only when the work order passed
					// validation. On failure an alert is showing and the user stays on the screen.
					if(createOrUpdateWorkOrder()){
						storeForm();
						finish();
					}
				}
			});

			Button createstart = (Button) findViewById(R.id.createstart);
			// Create-and-start is offered only when the worker status of the work order is 1, 2 or
			// 7. For any other status the button is hidden.
			if(currentWorkOrder.getWomStatus()==1 || currentWorkOrder.getWomStatus()==2 || currentWorkOrder.getWomStatus()==7) {
				createstart.setVisibility(View.VISIBLE);
				
				if(isEditWorkOrder){
					createstart.setText(getResources().getString(R.string.wo_new_savestart));
				}
				
				createstart.setOnClickListener( new OnClickListener(){
					@Override
					public void onClick(View v) {
						Animation alpha = new AlphaAnimation(0.3F, 1.0F);
						alpha.setDuration(1000); 
						if(createOrUpdateWorkOrder()){
							storeForm();
							
							HashMap appFeatures = DatabaseHelper.getInstance(getApplicationContext()).getAppFeatureMap();
							// When the feature flag is on, checkOngoingTasks returns false if
							// other work orders are running and shows a dialog instead. The finish
							// here is then skipped, and the dialog's proceed button pauses those
							// work orders and starts this one.
							if(MframeUtils.evalAppFeature("wo_start_blocked_when_ongoing_tasks",appFeatures, false)){
								
								Log.e("WorkOrderMenuActivity","wo_start_blocked_when_ongoing_tasks:check for started tasks");
								if(checkOngoingTasks()){
									Log.e("WorkOrderMenuActivity","checkOngoingTasks returns true, we can start WO");
									startWorkOrder();
									finish();
								}
								
							}else{
								startWorkOrder();
								finish();
							}
							
						}
					}

				});
			}else{
				createstart.setVisibility(View.GONE);
			}				
			
		} else { 
			if(readOnly){
				footer.setVisibility(RelativeLayout.GONE);
			}else{
				footer.setVisibility(RelativeLayout.VISIBLE);
				checkout.setVisibility(android.view.View.GONE);
				footerLayout.setVisibility(LinearLayout.GONE);
				// Checkout is offered only for one-shot or quick-checkout services whose form has
				// not been submitted. Otherwise the footer stays visible with no buttons.
				if((app.getCurrentWorkOrder().getMfcService().isOneShot() || app.getCurrentWorkOrder().getMfcService().isQuickCheckout()) && currentForm.getSubmitDate()==null ){
					checkout.setVisibility(android.view.View.VISIBLE);
					checkout.setOnClickListener( new OnClickListener(){
						@Override
						public void onClick(View v) {
							//first store to local DB
							storeForm();
							WorkOrder wo = ((MframeApplication) getApplication()).getCurrentWorkOrder();
				    		if(wo.updateDesc(WorkOrderFormTabFragmentActivity.this, currentForm)){
			    	    		DatabaseHelper.getInstance(WorkOrderFormTabFragmentActivity.this).updateWorkOrder(wo, 1, true);
			    	    	}
							Intent startNewActivityOpen = new Intent(WorkOrderFormTabFragmentActivity.this, WorkOrderCheckoutActivity.class);
					    	startActivityForResult(startNewActivityOpen,101);
						}   
					});
				}
			}
		}  
	}

	/**
	 * Loads the work order's service and fills every input from the work order. When editing is
	 * allowed, it also attaches the date, time, financial code and activity pickers, then builds
	 * the sub-code list.
	 */
	@SuppressLint("SimpleDateFormat")
	private void fillInputData(){

		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		currentWorkOrder.setMfcService(dh.getMfcService(currentWorkOrder.getMfcServiceId()));
		findViewById(R.id.workDetails);
		findViewById(R.id.location);

		LinearLayout planLayout = (LinearLayout) findViewById(R.id.plan);

		// Plan fields are filled only for new or edited work orders. They are not focusable, so
		// typing is impossible and taps open the pickers instead.
		if(isNewWorkOrder || isEditWorkOrder ) {
			planLayout.setVisibility(LinearLayout.VISIBLE);

			this.planDate =(EditText)findViewById(R.id.plandate);		
			this.planDate.setEnabled(true);
			this.planDate.setFocusable(false);

			CharSequence strDate = DateFormat.format("dd/MM/yyyy", currentWorkOrder.getPlanStartTime());
			planDate.setText(strDate);

			this.planTime =(EditText)findViewById(R.id.plantime);	
			this.planTime.setEnabled(true);
			this.planTime.setFocusable(false);
			CharSequence strTime = DateFormat.format("HH:mm", currentWorkOrder.getPlanStartTime());
			planTime.setText(strTime);		

			planDuration = (EditText)findViewById(R.id.plandur);			

			// Duration is shown in hours with two decimals. For example, 5,400,000 ms divided by
			// 36,000 gives 150, which rounds to 150 and divided by 100 gives 1.5. A zero or
			// negative result leaves the field empty.
			if (currentWorkOrder.getPlanEndTime() != null) {
				long duration = currentWorkOrder.getPlanEndTime().getTime()
						- currentWorkOrder.getPlanStartTime().getTime();

				// duration in hours, rounded to two decimals
				Log.d(TAG, "Calculated duration:" + duration + ", = "
						+ (Math.round(duration / ((double)36000)) / (double)100));

				double dur = (Math.round(duration / ((double)36000)) / (double)100);
				if (dur > 0) {
					planDuration.setText(String.valueOf(dur));
				}
			}
			planDuration.setFocusable(!readOnly);

			if(!readOnly ){
				planDate.setOnClickListener(new OnClickListener() { 
					@Override
					public void onClick(View v) {
						Log.d(TAG,"open date selector");
						dateDlg.show();
					}
				}
						);     
				// Both pickers start at the current date and time, not at the stored plan start.
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());

				dateDlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {	        	   
						// Time.set(day, month, year) gives midnight of the chosen day, which is
						// then formatted as dd/MM/yyyy into the date field. The month arrives
						// zero-based from the picker, and Time uses the same convention.
						Time chosenDate = new Time();
						chosenDate.set(dayOfMonth, monthOfYear, year);
						long dtDob = chosenDate.toMillis(true);
						CharSequence strDate = DateFormat.format("dd/MM/yyyy",dtDob);
						planDate.setText(strDate);	            
					}
				},cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) );
				dateDlg.setMessage(getResources().getString(R.string.wo_dynaform_date_selector));	
				dateDlg.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));



				timeDlg =new TimePickerDialog(this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

								Log.d("MFSelectTime", "Time set : "+hourOfDay+":"+minute);
								// Only the hour and minute of a Calendar set to now are changed.
								// The formatter then keeps just HH:mm, for example 14:05.
								Calendar cal = Calendar.getInstance();
								cal.set(Calendar.HOUR_OF_DAY,hourOfDay);
								cal.set(Calendar.MINUTE,minute);

								SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
								String strTime = formatter.format(cal.getTime());

								Log.d("MFSelectTime", "Time set formatted : "+strTime);
								planTime.setText(strTime);
							}
						}, 
						cal.get(Calendar.HOUR_OF_DAY ), 
						cal.get(Calendar.MINUTE), 
						true);
				timeDlg.setMessage("Sélection de l'heure");

				planTime.setOnClickListener(new OnClickListener() { 
					@Override
					public void onClick(View v) {
						Log.d("MFSelectTime","open date selector");
						timeDlg.show();
					}
				}
						);    
			}
		}

		finCode =(EditText)findViewById(R.id.fincodeval);	
		// The financial code field shows the full parent path of the assigned code, built by
		// getMfcFinancialCodeFullName. The picker under request code 127 replaces it.
		if(fcAssignment != null){
			finCode.setText(getMfcFinancialCodeFullName(fcAssignment.getFcAssignmentId()));
		}
		if( !readOnly && ( isNewWorkOrder ||  isEditWorkOrder   )) {
			finCode.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent startNewActivityOpen = new Intent(WorkOrderFormTabFragmentActivity.this, MfcFinancialCodeSelectionActivity.class);
					startActivityForResult(startNewActivityOpen,127);
				}

			});
		}

		locationName =(EditText)findViewById(R.id.locval);	
		if(this.location != null){
			locationName.setText(this.location.getName());
		}

		address =(EditText)findViewById(R.id.addressval);	
		address.setText(currentWorkOrder.getAddress());
		address.setFocusable(!readOnly && ( isNewWorkOrder ||  isEditWorkOrder ));

		description =(EditText)findViewById(R.id.description);	
		description.setText(currentWorkOrder.getDescription());
		description.setFocusable(!readOnly && ( isNewWorkOrder ||  isEditWorkOrder ));

		freeCode =(EditText)findViewById(R.id.freecodeval);	
		freeCode.setText(currentWorkOrder.getLmComment());
		
		LinearLayout activityLay = (LinearLayout) findViewById(R.id.activity);

		// The activity list is loaded only on the first call. If no services of that group exist,
		// the whole activity block is hidden.
		if(activities == null){
			activities=dh.getMfcServices("where MFC_GROUP_TYPE_ID=3");//All activities MFC_GROUP_TYPE_ID=3
		}

		Log.d(TAG,"Found services with MFC_GROUP_TYPE_ID=3: "+ activities.size());
		if(activities.size()>0){
			activityLay.setVisibility(LinearLayout.VISIBLE);
			TextView noActivityTxt = (TextView) findViewById(R.id.noActivityTxt);
			selectedMfcServiceId = new ArrayList<Integer>();
			for(WoService srv:woActivities){
				selectedMfcServiceId.add(srv.getMfcServiceId());
			}

			ImageButton editCodes = (ImageButton) findViewById(R.id.imageEditMfcServiceList);
			if(!readOnly && (isNewWorkOrder || isEditWorkOrder)  ){
				editCodes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent startNewActivityOpen = new Intent(WorkOrderFormTabFragmentActivity.this, ActivityTypeSelectionActivity.class);
						// The id list is passed without the brackets of List.toString. For
						// example, [3, 8] becomes "3, 8", and an empty list becomes an empty
						// string.
						String listString =selectedMfcServiceId.toString();
						listString = listString.substring(1, listString.length()-1);			    	
						Bundle bun = new Bundle();
						bun.putString("currentMfcServiceList", listString);
						startNewActivityOpen.putExtras(bun);		    	
						startActivityForResult(startNewActivityOpen,128);
					}


				});
			}else{
				editCodes.setVisibility(View.GONE);
			}

			mfcServiceList = (ListView) findViewById(R.id.listact);

			Log.d(TAG,"selectedMfcServiceId size:" +selectedMfcServiceId.size());	
			// The adapter lists MfcService objects in selection order. Ids that are not found in
			// activities are dropped.
			servicesAdapter = new ArrayAdapter<MfcService>(this, R.layout.simplerow, getMfcServices(selectedMfcServiceId) );
			mfcServiceList.setAdapter(this.servicesAdapter);
			this.servicesAdapter.notifyDataSetChanged();
			// The list height is set from its items, using 45 dp per row, so that every row shows
			// at once.
			UIUtils.setListViewHeightBasedOnItems(this.mfcServiceList,GraphicsUtils.dpToPixel(this, 45));

			if(selectedMfcServiceId.size()>0){
				noActivityTxt.setVisibility(TextView.GONE);
			}else{
				noActivityTxt.setVisibility(TextView.VISIBLE);
			}

		}else{  
			activityLay.setVisibility(LinearLayout.GONE);
		}



		genSubFcaLayout();

	}

	/**
	 * Builds the sub-code list from the work order's stored id string. When editing is allowed, it
	 * wires the button that opens the selection screen under request code 129.
	 */
	private void genSubFcaLayout(){

		LinearLayout activityLay = (LinearLayout) findViewById(R.id.activity2);
		activityLay.setVisibility(LinearLayout.VISIBLE);
		TextView noActivityTxt = (TextView) findViewById(R.id.noFcaTxt);

		ImageButton editCodes = (ImageButton) findViewById(R.id.imageEditFcaList);
		Log.d(TAG,"currentWorkOrder.getSubFcaIdList():"+currentWorkOrder.getSubFcaIdList());

		selectedFcAssignmentId = currentWorkOrder.getSubFcaIdList();
		ArrayList<FcAssignment> 	woSubFca = getSubFcaList(currentWorkOrder.getSubFcaIdList());

		if(!readOnly && (isNewWorkOrder || isEditWorkOrder)  ){
			editCodes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sub-code picker needs the parent code's ERP id, so the tap does nothing
					// until a main financial code is chosen.
					if(fcAssignment == null ) return;
					Intent startNewActivityOpen = new Intent(WorkOrderFormTabFragmentActivity.this, FcaSelectionActivity.class);
					Bundle bun = new Bundle();
					bun.putString("fcaList", selectedFcAssignmentId);
					bun.putString("parentFcaErpId", fcAssignment.getErpId());

					startNewActivityOpen.putExtras(bun);		    	
					startActivityForResult(startNewActivityOpen,129);
				}
			});
		}else{
			editCodes.setVisibility(View.GONE);
		}

		fcAssignmentList = (ListView) findViewById(R.id.listfca);

		Log.d(TAG,"selectedFcAssignmentId:" +selectedFcAssignmentId);	
		subFcaAdapter = new ArrayAdapter<FcAssignment>(this, R.layout.simplerow, woSubFca );
		fcAssignmentList.setAdapter(subFcaAdapter);
		subFcaAdapter.notifyDataSetChanged();
		UIUtils.setListViewHeightBasedOnItems(fcAssignmentList,GraphicsUtils.dpToPixel(this, 45));

		// The empty-list hint is shown when the id string is null or empty.
		if(selectedFcAssignmentId != null && selectedFcAssignmentId.length()>0){
			noActivityTxt.setVisibility(TextView.GONE);
		}else{
			noActivityTxt.setVisibility(TextView.VISIBLE);
		}

	}


	/**
	 * Fetches sub-code rows whose FC_ASSIGNMENT_ID is in the given comma-separated list.
	 */
	private ArrayList<FcAssignment> getSubFcaList(String selectedFcAssignmentId){
		return DatabaseHelper.getInstance(this).getMfcFinancialCodesTree( "and fca.FC_ASSIGNMENT_ID in("+selectedFcAssignmentId+")", new String[0] );	
	}

	/**
	 * Keeps the order of the ids and takes the first matching service for each. For example, ids
	 * [8, 3] give the services 8 and 3 in that order, and an id missing from activities is
	 * skipped.
	 */
	private ArrayList<MfcService> getMfcServices(ArrayList<Integer> mfcServiceIds){
		ArrayList<MfcService>	services = new ArrayList<MfcService>();
		for(int mfcServiceId:mfcServiceIds){
			for(MfcService srv:activities){
				if(srv.getMfcServiceId() == mfcServiceId){
					services.add(srv);
					break;
				}
			}		
		}
		return services;
	}



	/**
	 * Builds a readable path from the root code down to this code. Each level reads "(ref) name",
	 * or just the name when there is no ref, and levels are joined with " > ". For example, a code
	 * "(2) B" whose parent is "(1) A" gives "(1) A > (2) B".
	 */
	private String getMfcFinancialCodeFullName(int fcAssignmentId){
		Log.d(TAG,"getMfcFinancialCodeFullName:"+fcAssignmentId);
		String subname = "";
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		FcAssignment fca = dh.getFcAssignmentByMframeId(fcAssignmentId);
		MfcFinancialCode code =  dh.getMfcFinancialCode(fca.getMfcFinancialCodeId());
		String parentErpId = fca.getParentErpId();
		if(code != null){
			subname += code.getName();
			if( code.getRefNumber() != null){
				subname = "("+code.getRefNumber()+") "+subname;
			}
		}
		// Walks up the tree by parent ERP id. The walk stops at a null or empty parent id, or when
		// no assignment has that ERP id.
		while(parentErpId != null && !parentErpId.equals("")){

			ArrayList<FcAssignment> parentFcaList = dh.getFcAssignments( " where ERP_ID='"+parentErpId+"'" );
			if(parentFcaList.size()>0){

				MfcFinancialCode parentCode = dh.getMfcFinancialCode(parentFcaList.get(0).getMfcFinancialCodeId());
				String fullName = parentCode.getName();
				if(parentCode.getRefNumber() != null){
					fullName = "("+parentCode.getRefNumber()+") "+fullName; 					
				}
				subname = fullName + " > " + subname;
				parentErpId = parentFcaList.get(0).getParentErpId();
			}else{
				parentErpId = null;
			}
		}
		return subname;
	}

	/**
	 * Reads the "value" string of the named attribute object. It returns an empty string when the
	 * attribute has no value or when the JSON lookup throws.
	 */
	private String getStringValue(JSONObject wodesc, String key) {
		String value = "";
		try {
			JSONObject attr = wodesc.getJSONObject(key);
			Log.d(TAG, "Data for key " + key + ": " + attr.toString());

			if (attr.has("value")) {
				Log.d(TAG, "Current value for key " + key + ": "
						+ attr.getString("value"));
				return attr.getString("value");
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not parse JSON description", e);
		}
		return value;
	}

	/**
	 * Dispatches picker results by request code. 101 is checkout, 102 the PTLG editor, 127 the
	 * financial code, 128 the activities and 129 the sub-codes. Any other code goes to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  

		Log.e(TAG,"onActivityResult:"+requestCode);
		if(requestCode==101){
			// Result 2 from checkout is passed up to the caller and closes this screen. Any other
			// result restarts the screen so it reflects the saved state.
			if(resultCode==2) {	
				setResult(2);
				finish();
			}else{
				reload();
			}
		} else if(requestCode == 102 ){
			Log.e(TAG,"result received from PTLG configurator:"+resultCode);
			if(data != null){
				MFPTLG ptlg =(MFPTLG) data.getSerializableExtra("ptlg") ;  
				Log.e(TAG,"MFPTLG:"+ptlg);
				// A new PTLG is appended to the list. An existing one at ptlgIdx is updated field
				// by field, so the entry object already in the list is kept.
				if(isNewPtlg){
					ptlgList.addPtlg(ptlg);
				}else{
					MFPTLG current = ptlgList.get(ptlgIdx);
					current.setTypo(ptlg.getTypo());
					current.setTotlength(ptlg.getTotlength());
					current.setX(ptlg.getX());
					current.setZ(ptlg.getZ());
					current.setY(ptlg.getY());
					current.setAuventrect(ptlg.getAuventrect());
					current.setDemiauvent(ptlg.getDemiauvent());
					current.setExtarriere(ptlg.getExtarriere());
					current.setDatelivraison(ptlg.getDatelivraison());
				}
				ptlgList.refreshUI(); 
			}
		} else if(requestCode == 127  ){

			if(resultCode ==   RESULT_OK){

				Bundle b = data.getExtras();
				int fcAssignmentId = b.getInt("fcAssignmentId");  
				Log.d(TAG,"selected fcAssignmentId:"+fcAssignmentId);
				int groupFcAssignmentId = b.getInt("groupFcAssignmentId");
				Log.d(TAG,"selected groupFcAssignmentId:"+groupFcAssignmentId);
				// A group code is used when no single code was picked. For example, fcAssignmentId
				// 0 with groupFcAssignmentId 42 selects 42. If both are 0, the previous assignment
				// and location are kept.
				if(fcAssignmentId <= 0 && groupFcAssignmentId > 0){
					fcAssignmentId = groupFcAssignmentId;
				}
				if(fcAssignmentId > 0){
					fcAssignment = DatabaseHelper.getInstance(this).getFcAssignmentByMframeId(fcAssignmentId);
					Log.d(TAG,"fca:"+fcAssignment);
					location = DatabaseHelper.getInstance(this).getLocationById(fcAssignment.getLocationId());			   
					Log.d(TAG,"location:"+location);				
					finCode.setText(getMfcFinancialCodeFullName(fcAssignmentId));

				}
				// Location name and address follow the chosen code's location, and both are
				// cleared when there is none. This overwrites any address the user typed.
				if(location != null){
					locationName.setText(this.location.getName());
					address.setText(this.location.getFullAddress());				
				}else{
					locationName.setText("");
					address.setText("");
				}
			}

		} else if(requestCode == 128 ){

			Log.d(TAG,"return from activity selection!:"+resultCode);
			if(resultCode == RESULT_OK){
				ArrayList<Integer> selected = (ArrayList<Integer>)data.getExtras().getIntegerArrayList("selected_activities");
				// The returned list replaces the selection. The adapter is refilled, and the list
				// height is measured again.
				selectedMfcServiceId = selected;
				this.servicesAdapter.clear();
				this.servicesAdapter.addAll( getMfcServices(selectedMfcServiceId));
				this.servicesAdapter.notifyDataSetChanged();
				UIUtils.setListViewHeightBasedOnItems(this.mfcServiceList,GraphicsUtils.dpToPixel(this, 45));

			}
		}else if(requestCode == 129 ){

			Log.d(TAG,"return from sub fca selection page!:"+resultCode);
			if(resultCode == RESULT_OK){
				ArrayList<Integer> selected = (ArrayList<Integer>)data.getExtras().getIntegerArrayList("selected_fca");
				// The returned ids are turned into a bare comma-separated string. For example, [4,
				// 5] becomes "4,5", and an empty list becomes "".
				selectedFcAssignmentId = selected.toString().replace("[", "").replace("]", "").replace(" ", "");
				this.subFcaAdapter.clear();
				this.subFcaAdapter.addAll( getSubFcaList(selectedFcAssignmentId));			
				this.subFcaAdapter.notifyDataSetChanged();
				UIUtils.setListViewHeightBasedOnItems(fcAssignmentList,GraphicsUtils.dpToPixel(this, 45));

			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Restarts this screen with the same intent, then finishes the current instance.
	 */
	public void reload() {
		Log.e(TAG,"reload");
		Intent intent = getIntent();
		startActivity(intent);
		finish();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	} 
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	} 

	@Override
	public void onBackPressed(){
		Log.d(TAG,"onBackPressed");
		Form currentForm =  ( (MframeApplication) getApplication() ).getCurrentForm();
		if( isNewWorkOrder || currentForm.getSubmitDate() != null){
			setResult(2);
			finish();  
		}else{
			storeFormThread();
		}
	}

	@Override
	public void onStop(){
		Log.d(TAG,"onStop");
		super.onStop();
		try{		
			Form currentForm =  ( (MframeApplication) getApplication() ).getCurrentForm();
			// Autosaves the form whenever the screen stops, except for new work orders and
			// submitted forms. Errors are logged so that stopping never fails.
			if(!isNewWorkOrder && currentForm != null && currentForm.getSubmitDate() == null ){ 
				storeForm();
			}
		}catch(Exception e){
			Log.e("","Error while storing form",e);
		}
	} 

	
	/**
	 * Validates and saves the work order, its worker assignment and its activity rows. It returns
	 * false only when no financial code is set, after showing an alert.
	 */
	private boolean createOrUpdateWorkOrder(){

		DatabaseHelper dh = DatabaseHelper.getInstance( this );				
		if(fcAssignment == null){
			alert(getResources().getString(R.string.mf_ts_alert_error_title),getResources().getString( R.string.mf_ts_alert_error_nofincode));
			return false;
		}
		if(isNewWorkOrder || isEditWorkOrder){			
			try{
				// The date and time texts joined by a space match the dd/MM/yyyy HH:mm pattern.
				// The end is start plus duration hours: 1.5 hours adds 5,400,000 ms. If parsing
				// throws, the plan times keep their previous values and saving continues.
				Date planStart = dateTimeFormatter.parse( planDate.getText().toString()+" "+planTime.getText().toString() );
				currentWorkOrder.setPlanStartTime(planStart);	
				double duration =0;
				if(!planDuration.getText().toString().equals("")){
					duration = Double.valueOf(planDuration.getText().toString());	
				}
				Log.d(TAG,"Got duration:"+duration );
				Date planEnd = new Date(planStart.getTime()+ Math.round(duration * 60.0 * 60.0 * 1000.0 ));
				currentWorkOrder.setPlanEndTime(planEnd);
			}catch(Exception e   ){
				Log.e(TAG,"Exception parsing dates",e);
			}			
		}
		if(location != null){
			currentWorkOrder.setLocationId(location.getLocationId());
		}
		if(fcAssignment != null){
			currentWorkOrder.setFcAssignmentId(fcAssignment.getFcAssignmentId());
		}
		Log.d(TAG,"selectedFcAssignmentId:" +selectedFcAssignmentId);	
		currentWorkOrder.setSubFcaIdList(selectedFcAssignmentId);
		currentWorkOrder.setAddress(address.getText().toString());
		currentWorkOrder.setLmComment(freeCode.getText().toString());
		
		// Id 0 means the row is not stored yet, so it is inserted. The form is then linked to the
		// id the work order holds after the insert.
		if(currentWorkOrder.getId() == 0){			
			dh.insertWorkOrder(currentWorkOrder);    
			currentForm.setWorkOrderId(currentWorkOrder.getId());	
			Log.e(TAG,"Create WOM?:"+(currentWorkOrder.getWoMobileWorker()) );
		}else{
			dh.updateWorkOrder(currentWorkOrder, 1, true);
		}
		// The worker assignment gets the work order's id and the parsed plan start as both its
		// start and end. It is inserted when its id is 0 and updated otherwise.
		if(currentWorkOrder.getWoMobileWorker() != null){
			currentWorkOrder.getWoMobileWorker().setWorkOrderId(currentWorkOrder.getId());
			try{
				Date planStart = dateTimeFormatter.parse( planDate.getText().toString()+" "+planTime.getText().toString() );
				currentWorkOrder.getWoMobileWorker().setPlanStartTime(planStart);	
				currentWorkOrder.getWoMobileWorker().setPlanEndTime(planStart);
			}catch(Exception e){
				Log.e(TAG,"Exception parsing dates",e);
			}			
			if(currentWorkOrder.getWoMobileWorker().getId() == 0){
				dh.insertWoMobileWorker(currentWorkOrder.getWoMobileWorker());
			}else{
				dh.updateWoMobileWorker(currentWorkOrder.getWoMobileWorker());
			}
			Log.e(TAG,"WOM id after create:"+currentWorkOrder.getWoMobileWorker().getId());

		}

		// Activity rows are replaced as a whole: each row loaded at open is deleted, then one new
		// row is written per selected service id.
		for(WoService serv:woActivities){
			dh.deleteWoService(serv.getId());
		}
		for(int mfcServiceId:selectedMfcServiceId){
			WoService wos = new WoService(0, currentWorkOrder.getId(), mfcServiceId);		    	
			dh.insertOrUpdateWoService(wos);
		}
		
		return true;
	}




	/**
	 * Shows a modal message whose only button closes it.
	 */
	private void alert(String title,String message){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		}); 
		alert.show(); 
	}

	/**
	 * Writes the address input into the JSON as an object with a "value" key. The description goes
	 * straight onto the work order instead, and fcAssignmentId is ignored.
	 */
	private void fillAttribute(JSONObject wodesc, String key) {
		try { 
			JSONObject attr = new JSONObject();
			if (key.equalsIgnoreCase("address")) {
				attr.put("value",""+address.getText().toString());
			}else if (key.equalsIgnoreCase("description")) {
				currentWorkOrder.setDescription(description.getText().toString());
				return;
			} else if (key.equalsIgnoreCase("fcAssignmentId")) {
				return;
			}
			wodesc.put(key, attr);
		} catch (Exception e) {
			Log.e(TAG, "Could not parse JSON description", e);
		}

	}
	
	
	
	/**
	 * Returns true when no work order is ongoing. Otherwise it lists those work orders in a dialog
	 * and returns false. Proceeding pauses each of them through WorkOrderManager and then calls
	 * startWorkOrder, while Cancel does nothing.
	 */
	private boolean checkOngoingTasks() {
		
		ArrayList<WorkOrder> m_workOrders = WorkOrderManager.getOngoingWorkOrders(this);
		if (m_workOrders.size() > 0) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getResources().getString(R.string.wo_menu_ongoing_alert));
			LinearLayout content = new LinearLayout(this);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setPadding(20, 20, 20, 40);

			TextView msg = new TextView(this);
			msg.setTextSize(16);
			msg.setPadding(0, 0, 0, 40);
			msg.setText(getResources().getString(
					R.string.wo_menu_ongoing_alert_msg));
			content.addView(msg);
			Log.d("WOMenuActivity","Found workorders:"+m_workOrders.size());
			for (WorkOrder wo : m_workOrders) {
				Log.d("WOMenuActivity","WO STATUS:"+wo.getStatusId());
				TextView formEl = new TextView(this);
				formEl.setTextSize(16);
				formEl.setText("Work order "+wo.getRefNumber()+ " : " + dateTimeFormatter.format(wo.getPlanStartTime()));
				content.addView(formEl);

			}
			alert.setView(content);
			alert.setPositiveButton(getResources().getString(
					R.string.wo_menu_ongoing_proceed),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							for (WorkOrder wo : m_workOrders) {
								WorkOrderManager.pauseWorkOrder(getApplicationContext(), wo);
							}
							Log.e("WorkOrderMenuActivity","All ongoing tasks paused, now we can start WO");
							startWorkOrder();
						}
					});
			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							return;
						}
					});
			alert.show();
			
			return false;
		}
		return true;
	}

	
	/**
	 * Marks the work order as started, updates driver status according to feature flags, reports a
	 * start event and closes the screen.
	 */
	private void startWorkOrder() {

		MframeApplication app = (MframeApplication) getApplication();
		DatabaseHelper dh = DatabaseHelper.getInstance(this);

		// With several form types attached to the service, the current form is submitted before
		// the start is recorded.
		if(formTypes.size() > 1){
			Log.d(TAG, "Selected service has multiple form types attached. Submit current one before starting WO");
			checkoutForm();
		}

		currentWorkOrder.setRepStartTime(new Date(SyncService.getCurrentSysDate()));
		Log.e(TAG, "Start work order. WOM:"+ currentWorkOrder.getWoMobileWorker());

		// With a worker assignment, status 23 is set on the assignment. Without one, status 3 is
		// set on the work order itself.
		if(currentWorkOrder.getWoMobileWorker() != null){
			currentWorkOrder.getWoMobileWorker().setStatusId(23);
			dh.updateWoMobileWorker(currentWorkOrder.getWoMobileWorker());
		}else{
			currentWorkOrder.setStatusId(3);
		}
		
		dh.updateWorkOrder(currentWorkOrder , 1);
		
		
		HashMap appFeatures = dh.getAppFeatureMap();		

		MfcFinancialCode finCode = null;
		if (currentWorkOrder.getFcAssignmentId() > 0) {
			
			FcAssignment fca;
			fca =  dh.getFcAssignmentByMframeId(currentWorkOrder.getFcAssignmentId());
			finCode = dh.getMfcFinancialCode(fca.getMfcFinancialCodeId());
		}
		
		// The first flag changes the driver to status 12 when the driver's master status is 11.
		// The second sets the default work code and changes the driver to status 13 when not
		// already at 13. Both calls use this work order's financial code assignment.
		if(MframeUtils.evalAppFeature("link_start_wo_start_day",appFeatures, false) && app.getDriver().getStatus().getMwStatus().getMasterStatusId() == 11){

			StatusManager.updateDriverStatus(this, "", app.getDriver().getStatus(),
					((MframeApplication) getApplicationContext()).getStatus(12), null);
			StatusManager.handleStatusChange(
					this,
					((MframeApplication) getApplicationContext()).getStatus(12),
					app.getDriver(), "", "",
					currentWorkOrder.getFcAssignmentId(), "");

		}
		if(MframeUtils.evalAppFeature("link_start_wo_start_work",appFeatures, false) && app.getDriver().getStatus().getMwStatus().getMasterStatusId() != 13  ){
			
			if (finCode != null) {
				app.setDefaultWorkCode(finCode);
				app.setDefaultFcAssignmentId(currentWorkOrder
						.getFcAssignmentId());
			}
			
			StatusManager.handleStatusChange(this, ((MframeApplication) getApplicationContext()).getStatus(13), app.getDriver(),
					"" , finCode!=null ? finCode.getName():"", currentWorkOrder.getFcAssignmentId(), ""); 
		}

		
		// Event type 6 is reported with the work order id, and with the assignment id when there
		// is one.
		MwEvent evt = new MwEvent("",
				6,
				 app.getDriver().getMfcMobileWorkerId(), 0, "",
				0,0,0,0, "");
		evt.setWorkOrderId(currentWorkOrder.getId());
		if(currentWorkOrder.getWoMobileWorker() != null){
			Log.e(TAG, "Start work order. set WOM id for start event:"+ currentWorkOrder.getWoMobileWorker().getId());
			evt.setWoMobileWorkerId(currentWorkOrder.getWoMobileWorker().getId());
		}
		SyncService.reportLocation(this, evt, false, true);  

		finish();
	}
	
	/**
	 * Stamps the form with the current system date as its submit date, saves it, and reports event
	 * type 8 for the form and work order.
	 */
	private void checkoutForm() {

		currentForm.setSubmitDate(new Date(SyncService.getCurrentSysDate()));
		DatabaseHelper.getInstance(this).updateForm(currentForm);

		MwEvent fevt = new MwEvent("",
				8,
				 ((MframeApplication) getApplicationContext()).getDriver().getMfcMobileWorkerId(), 0, "",
				0,0,0,0, "");
		fevt.setFormId(currentForm.getId());
		fevt.setWorkOrderId(currentWorkOrder.getId());
		if(currentWorkOrder.getWoMobileWorker() != null){
			fevt.setWoMobileWorkerId(currentWorkOrder.getWoMobileWorker().getId());
		}
		SyncService.reportLocation(this, fevt, false, true);

		
		
	} 

	
	/**
	 * Collects the data of every form element except those with field type 1 or 7. It returns an
	 * empty list when the form has no elements.
	 */
	private ArrayList<FormData> genDynamicFormData( ){

		Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
		ArrayList<FormData> formDatas = new ArrayList<FormData>();	     

		if(currentForm.getFormElements() != null){

			for(FormElement el : currentForm.getFormElements()){
				if(el.getFormTypeField().getFieldTypeId()  == 1 || el.getFormTypeField().getFieldTypeId()  == 7  ){
					continue;
				}			    	
				ArrayList<FormData> elFormDatas = el.genFormData();			    
				for(FormData formData:elFormDatas){
					formDatas.add(formData);
				}			 
			}
		}
		return formDatas;
	}

    /**
     * Shows a blocking progress dialog, then saves the form and description on a background
     * thread. It clears the application's current form and closes the screen with result 2.
     */
    protected void storeFormThread(){
		Log.d(TAG,"storeForm");
		Log.e(TAG,"SHOW DIALOG");
 
 		mProgressDialog = ProgressDialog.show(this, 
                getResources().getString( R.string.wo_dynaform_storewait_title ), 
                getResources().getString( R.string.wo_dynaform_storewait_message ), true);
 		
 		
 		new Thread(new Runnable() {
            public void run() { 
            	if (currentForm != null ) {
            		storeForm();
            	}
            	WorkOrder wo = ((MframeApplication) getApplication()).getCurrentWorkOrder();
	    		if( wo.updateDesc(WorkOrderFormTabFragmentActivity.this, currentForm)){
		    		DatabaseHelper.getInstance(WorkOrderFormTabFragmentActivity.this).updateWorkOrder(wo, 1, true);
		    	}
            	((MframeApplication) getApplication()).setCurrentForm(null);
            	// The progress dialog is dismissed only while the activity is still active.
            	if (!WorkOrderFormTabFragmentActivity.this.isFinishing()) {
            		mProgressDialog.dismiss();
            	}
            	setResult(2);
            	finish(); 
            }
            
 		 }).start();
 		
 	}
     
    //store form and form data to local db.
	private void storeForm( ){

		
		ArrayList<FormData> formDatas = genDynamicFormData();			
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		
		
		Log.e(TAG,"Form id: "+currentForm.getId());
		// An existing form has its stored data rows deleted, then every row is inserted again. A
		// new form is inserted first and takes the returned row id, so that the data rows can
		// point to it.
		if(currentForm.getId()>0){
			dh.deleteFormDatas(currentForm.getId() ) ;
		}else{		    		
			currentForm.setWorkOrderId(currentWorkOrder.getId());
			long res = dh.insertForm( currentForm );
    		currentForm.setId((int)res);	    		
		}			 
		for(FormData formData:formDatas){
			formData.setFormId(currentForm.getId());
			 long res = dh.insertFormData(formData);
			 Log.e(TAG,"insert FormData '"+formData.getFieldName()+"/"+formData.getFieldData() +"' res: "+res);
		}    
		currentForm.setFormDatas(formDatas); 	    	
	    storeAttachedDocs(currentForm);
		return ;
	}  

	/**
	 * Deletes every stored attached document of the form except those whose name contains
	 * "signature", then inserts one row per picture and audio comment. A file is removed from disk
	 * only when no current picture or audio uses its path.
	 */
	protected void storeAttachedDocs(Form currentForm){
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		ArrayList<AttachedDoc>  formAttachedDocs = dh.getFormAttachedDocs(currentForm.getId());
		for(AttachedDoc doc:formAttachedDocs){
			boolean deleteFile = true;
			if(doc.getName().contains("signature")){
				continue;
			}else{
				for(MFPicture picture:currentForm.getPictures()){
					if(picture.getPath().equals(doc.getFilePath())){
						deleteFile = false;
					}
				}
				for(MFAudio audio:currentForm.getAudiocomments()){
					if(audio.getPath().equals(doc.getFilePath())){
						deleteFile = false;
					}
				}
			}
			dh.deleteAttachedDoc(doc.getId(), deleteFile);
		}
		for(MFPicture picture:currentForm.getPictures()){
			AttachedDoc doc = new AttachedDoc();
			doc.setWorkOrderId(currentForm.getWorkOrderId());
			doc.setFormId(currentForm.getId());
			doc.setName("picture");
			doc.setDescription(picture.getComment());
			doc.setFilePath(picture.getPath()); 
			long res = dh.insertAttachedDoc(doc);
			Log.e(TAG,"insert AttachedDoc res: "+res);
		}
		for(MFAudio audio: currentForm.getAudiocomments()){
			AttachedDoc doc = new AttachedDoc();
			doc.setWorkOrderId(currentForm.getWorkOrderId());
			doc.setFormId(currentForm.getId());
			doc.setName("audio");
			doc.setFilePath(audio.getPath());
			long res = dh.insertAttachedDoc(doc);
			Log.e(TAG,"insert AttachedDoc res: "+res);
		}		
	}


	/**
	 * Set by createOrEditPTLG and read when the PTLG editor returns under request code 102.
	 * ptlgIdx matters only when isNewPtlg is false.
	 */
	private MFPTLGList ptlgList;
	private boolean isNewPtlg;
	private int ptlgIdx;
	/**
	 * Shared pattern used for parsing the plan date and time, and for listing ongoing work orders.
	 */
	private static SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    
	/**
	 * Remembers the target list, whether this is a new entry, and its index. It then opens the
	 * PTLG editor with the entry, and the result is applied in onActivityResult.
	 */
	public void createOrEditPTLG(MFPTLGList ptlgList,MFPTLG ptlg, boolean isNew,int idx){

		this.ptlgList = ptlgList;
		this.isNewPtlg = isNew;
		this.ptlgIdx = idx;
		Intent startNewActivityOpen = new Intent(this,PTLGConfiguratorActivity.class);
		Bundle bun = new Bundle();
		bun.putSerializable("ptlg", ptlg);
		startNewActivityOpen.putExtras(bun);
		startActivityForResult(startNewActivityOpen,102);

	}

}
