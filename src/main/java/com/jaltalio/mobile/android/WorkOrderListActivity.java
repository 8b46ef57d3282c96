/*
 * Shows the work orders planned for the application's selected day in a list, with day navigation,
 * a text search, a settings shortcut and a button that creates a new work order. onCreate builds
 * the list and its adapter with no rows, and each onResume calls onDataChange, which builds a SQL
 * filter from the current date and stored parameters, loads the matching work orders, attaches
 * customer, location and financial-code details, and passes them to the adapter. The selected
 * date, current work order and current form are kept in MframeApplication, where the activities
 * started from here can read them. A new order goes through showNewWorkOrderdialog, which branches
 * on how many services the driver has, and then createNewWorkOrder, which either opens a form at
 * once or stores the order.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.FcAssignment;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcCustomer;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.WoMobileWorker;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.util.Typefaces;
import com.jaltalio.mobile.android.view.WorkOrderView;
import com.jaltalio.mobile.android.view.adapter.WorkOrderListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class WorkOrderListActivity extends MframeBaseActivity {

	private TextView dateDay;
	private RelativeLayout searchField;
	private ImageButton imageSearch;
	private EditText editTxt;
	private ImageButton imageEndSearch;
	private ImageButton imageSettings;
	/**
	 * Created in onCreate with an empty list; onDataChange replaces its rows and the search text
	 * watcher filters them.
	 */
	private WorkOrderListAdapter lvAdapter;
	/**
	 * Kept as a field so the service list's click listener can dismiss it after a choice.
	 */
	private Dialog newWoDialog;
	
	/**
	 * Fills the options menu from admin_menu; returning true lets the menu be shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.admin_menu, menu);
	    return true;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_order_list);
		
		fillHeader((RelativeLayout)findViewById(R.id.header));
		fillMainMenu(5);
		
		Typeface robotoRegularFace = Typefaces.get(getApplicationContext(), "fonts/roboto_regular.ttf");
		
		dateDay = (TextView)findViewById(R.id.woDateDay);
		dateDay.setTypeface(robotoRegularFace);

		
		searchField = (RelativeLayout)findViewById(R.id.searchField);
		imageSearch = (ImageButton)findViewById(R.id.imageSearch);
		editTxt = (EditText)findViewById(R.id.editTxt);
		imageEndSearch = (ImageButton)findViewById(R.id.imageEndSearch);		
		imageSettings = (ImageButton)findViewById(R.id.imageSettings);
		/*
		 * Tasks list section
		 */
		LinearLayout container = (LinearLayout) findViewById(R.id.taskListLayout);
		DatabaseHelper dh;
		// All steps from the date controls through the add button share one try block; any
		// exception is logged and shown as a long toast with its message, and the search and
		// settings listeners below are still attached.
		try {
		
			// Must run after dateDay is found, because it writes the formatted date into that
			// view.
			setDateControls();
			
			// The list is built in code and added to taskListLayout below; height 0 with weight 1
			// lets it take the vertical space left over beside the add button.
			final ListView listView = new ListView(this);
			listView.setAdapter(null);
			
			// Starts empty; onResume calls onDataChange, which loads the real rows.
			ArrayList<WorkOrder> m_workOrders = new ArrayList<WorkOrder>();
			
			dh = DatabaseHelper.getInstance(WorkOrderListActivity.this);
			// The display mode is read from the app features table and handed to the adapter,
			// which uses it for its rows.
			String displayMode = dh.getAppFeaturesValue("wo_list_display_mode");
				
			Log.d("WOList","displayMode:"+displayMode);
			
			lvAdapter = new WorkOrderListAdapter(this, m_workOrders,displayMode); 
			listView.setAdapter(lvAdapter);
	  	    LinearLayout.LayoutParams styleParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
			listView.setLayoutParams(styleParam);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			    	
			        // The cast works only while the adapter produces WorkOrderView rows; the
			        // chosen order is put in the application so the next activity can read it.
			        final WorkOrder selectedWorkOrder = ((WorkOrderView) view).getWorkOrder();
			        ((MframeApplication)getApplication()).setCurrentWorkOrder(selectedWorkOrder);
			        
			        Intent startNewActivityOpen = new Intent(WorkOrderListActivity.this, WorkOrderOverviewActivity.class);
			        
			        // An order with status id 0 opens the menu activity; any other status opens
			        // the overview.
			        if(selectedWorkOrder.getStatusId() == 0){
			        	startNewActivityOpen = new Intent(WorkOrderListActivity.this, WorkOrderMenuActivity.class);
			        }

					startActivityForResult(startNewActivityOpen, 0);
			    }
			});
			container.addView(listView);
			
	        LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflating with container as root attaches the add_btn_bottom layout to it and
			// returns container itself, so the findViewById below searches the whole container.
			View view = inflater.inflate(R.layout.add_btn_bottom, container);
			View btn = view.findViewById(R.id.btnView);

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			btn.setBackgroundResource(R.drawable.list_selector_even);
			((TextView) btn.findViewById(R.id.title)).setText(R.string.wo_list_add_txt);
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					showNewWorkOrderdialog();
				}
	    	});
			
		} catch (Exception e) {
			Log.e("WorkOrderListActivity", "Error:", e);
			Toast.makeText(this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}   
	    // Each edit filters the adapter by the whole current text; onDataChange applies the same
	    // text again after each reload, so the search survives a refresh.
	    editTxt.addTextChangedListener(new TextWatcher() {

	    	
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	System.out.println("Text ["+s+"]");
            	lvAdapter.getFilter().filter(s.toString()); 
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
        });
	    
	    imageSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchField.setVisibility(RelativeLayout.VISIBLE);
			}
		});
	    
	    imageEndSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher with an empty string, which filters the
				// adapter again with that empty text.
				searchField.setVisibility(RelativeLayout.GONE);
				editTxt.setText("");
			}
		});
	    
	    imageSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent startNewActivityOpen = new Intent(WorkOrderListActivity.this, WorkOrderListSettingsActivity.class);
				startActivityForResult(startNewActivityOpen, 0);
			}
		});
	}
	
	/**
	 * Attaches listeners that move the application's date back, forward or to today, and shows the
	 * current date as two-digit day, month and year joined by slashes. It runs from onCreate and
	 * again on each onDataChange, so the listeners are set anew each time. They change only the
	 * date held by the application and do not reload the list here.
	 */
	private void setDateControls(){
		ImageButton prevDay = (ImageButton)findViewById(R.id.imagePrevDay);
		prevDay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Gives the pressed button the list selector background before the date changes.
				v.setBackgroundResource(R.drawable.list_selector_even);
				Log.d("WorkOrderListActivity","PREV DAY SELECTED");
				((MframeApplication)getApplication()).prevDay();
			}
    	});
		
		ImageButton nextDay = (ImageButton)findViewById(R.id.imageNextDay);
		nextDay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.list_selector_even);
				Log.d("WorkOrderListActivity","NEXT DAY SELECTED");
				((MframeApplication)getApplication()).nextDay();
			}
    	});
		
		SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yy");
		
		Log.d("WorkOrderListActivity","SET SELECTED DATE : "+dayFormatter.format(((MframeApplication)getApplication()).getCurrentDate()));
		dateDay.setText(dayFormatter.format(((MframeApplication)getApplication()).getCurrentDate()));
		dateDay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d("WorkOrderListActivity","CURRENT DAY SELECTED");
				((MframeApplication)getApplication()).setDatetoday();
			}
    	});
	}
	
	/**
	 * Loads the services with group type null or 1 that the current driver holds in
	 * MOBILE_WORKER_SERVICE with status 100, then branches: none shows an information alert,
	 * exactly one asks for confirmation, and two or more show a pick list.
	 */
	private void showNewWorkOrderdialog(){
			// check the count of services
				ArrayList<MfcService> services = DatabaseHelper.getInstance(WorkOrderListActivity.this).getMfcServices(
						"where (MFC_GROUP_TYPE_ID is null or MFC_GROUP_TYPE_ID=1) and MFC_SERVICE_ID in (select MFC_SERVICE_ID from MOBILE_WORKER_SERVICE where MFC_MOBILE_WORKER_ID="+((MframeApplication)getApplication()).getDriver().getMfcMobileWorkerId()+" and STATUS_ID=100)");
				
				// No service to offer: a non-cancelable alert whose only button just closes it.
				if(services.size()==0){
					AlertDialog.Builder alert = new AlertDialog.Builder(WorkOrderListActivity.this);
					alert.setCancelable(false);
					alert.setTitle(getResources().getString(R.string.wo_new_empty_title));					
					alert.setMessage(getResources().getString(R.string.wo_new_empty_message));
					alert.setPositiveButton(getResources().getString(R.string.wo_checkout_done_back), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
					alert.show();
				}else if(services.size()==1){
					//create new empty wo and start data collection
					AlertDialog.Builder alert = new AlertDialog.Builder(WorkOrderListActivity.this);
					alert.setCancelable(false);					
					alert.setTitle(getResources().getString(R.string.wo_list_add_confirm_dialog_title));
					// The confirmation text uses the service's string id, with its description
					// also passed to getStrValue.
					String srvDesc = MframeUtils.getStrValue(DatabaseHelper.getInstance(WorkOrderListActivity.this),services.get(0).getStrId(), services.get(0).getDescription());
					alert.setMessage(getResources().getString(R.string.wo_list_add_confirm_desc)+" '"+srvDesc+"'");
					alert.setNegativeButton(getResources().getString(R.string.wo_list_add_confirm_desc_cancel), null);
					alert.setPositiveButton(getResources().getString(R.string.wo_list_add_confirm_desc_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
								// services is captured by this listener, so index 0 is the same
								// single service shown in the message.
								final MfcService selected = services.get(0);
								createNewWorkOrder(selected);
								// Calls onResume directly, which runs onDataChange and reloads the
								// list after the new order is created.
								WorkOrderListActivity.this.onResume();
						}
					});
				
					alert.show();
				}else{
					newWoDialog = new Dialog(WorkOrderListActivity.this);
					newWoDialog.setTitle(R.string.wo_list_add_dialog_title);
					
					View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.new_work_order_dialog_list, null, false);
					newWoDialog.setContentView(v);
	
					newWoDialog.setCancelable(true);

					// Copies the services into a list, setting each one's name from getStrValue
					// before the dialog's adapter is built over it.
					final ArrayList<MfcService> serviceList = new ArrayList<MfcService>();
					DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderListActivity.this);
					for (MfcService serv : services) {
						serv.setName(MframeUtils.getStrValue(dh, serv.getStrId(),serv.getDescription()));
						serviceList.add(serv);
					}
					ListView list1;
					list1 = (ListView) newWoDialog.findViewById(R.id.listview);
					list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
							// position indexes serviceList because the adapter below is built from
							// that same list in the same order.
							MfcService selected = serviceList.get(position);
							createNewWorkOrder(selected);
							Log.d("WorkOrderListActivity","SERVICE SELECTED: "+selected.toString());
							newWoDialog.dismiss();
							WorkOrderListActivity.this.onResume();
						}
					});
					list1.setAdapter(new ArrayAdapter<MfcService>(WorkOrderListActivity.this,
							android.R.layout.simple_list_item_1, serviceList));
					newWoDialog.show();
				}
	}
	
	/**
	 * Takes one of two paths. Services whose id is in the list open a form on an order that is
	 * only held in memory. All others insert and update the order in the database, then either
	 * open the form list or report an event.
	 */
	private void createNewWorkOrder(MfcService serv){
		
		MframeApplication app = (MframeApplication)getApplicationContext();
		
		// services whose work orders open the form directly instead of being stored first
		Integer[] serviceList = {11382, 11705, 12072, 
				12074, 12075, 12076, 12077, 
				12078, 12079, 12018}; 
		// The Integer array is wrapped as a list, and contains compares each entry by value with
		// the boxed service id.
		if(Arrays.asList(serviceList).contains(serv.getMfcServiceId()))
		{
				DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderListActivity.this);

				// The reference is "TW" followed by a twelve-digit timestamp in yyMMddHHmmss form,
				// 14 characters in all, and it is used for two of the constructor's fields.
				SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
				String refNumber = "TW"+formatter.format(new Date());
				String description = MframeUtils.getStrValue(dh,serv.getStrId(), serv.getDescription());
				
				// On this path the order is not inserted; it is kept only as the application's
				// current work order, with a WoMobileWorker built for it using status 7 and the
				// order's plan times.
				WorkOrder newWorkOrder = new WorkOrder(0, 0,serv.getMfcServiceId(),
						new Date(SyncService.getCurrentSysDate()), new Date(SyncService.getCurrentSysDate()), description,
						refNumber, 0,0, 0, 2, refNumber, "",
						0, null, 0.0f,0,0,"",0,0,"","");
				newWorkOrder.setMfcService(serv);

				WoMobileWorker womw = new WoMobileWorker(0, 0, 0, 
						((MframeApplication)getApplication()).getDriver().getMfcMobileWorkerId(), "", 
						7,"temporary WOM for newly created Work order", newWorkOrder.getPlanStartTime(), newWorkOrder.getPlanEndTime(), 0);
				newWorkOrder.setWoMobileWorker(womw);
				app.setCurrentWorkOrder(newWorkOrder);
				// Only the first form type is used; if the service has none, no activity starts
				// and the order remains only in the application.
				ArrayList<FormType> m_formTypes = dh.getFormTypes(serv.getMfcServiceId());

				if (m_formTypes.size() > 0) {
					Form currentForm = createNewForm(m_formTypes.get(0));
					((MframeApplication)getApplication()).setCurrentForm(currentForm);
			       
			        Intent startNewActivityOpen = new Intent(WorkOrderListActivity.this, WorkOrderFormTabFragmentActivity.class);
					startActivityForResult(startNewActivityOpen, 0);
					
				}
				
				// Returning here keeps the insert and status update below from running for these
				// services.
				return;
		}
		
		// The reference here is the service name, then " - ", then the date and time as dd/MM/yy
		// HH:mm.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm");
		String refNumber = serv.getName()+" - "+formatter.format(new Date());
		String description = MframeUtils.getStrValue(DatabaseHelper.getInstance(WorkOrderListActivity.this),serv.getStrId(), serv.getDescription());
		
        WorkOrder newWorkOrder = new WorkOrder(0, 0,serv.getMfcServiceId(),
                new Date(), new Date(), description,
                refNumber, 0,0, 0, 2, refNumber, "",
                0, null, 0.0f,0,0,"",0,0,"","");
        newWorkOrder.setMfcService(serv);
        app.setCurrentWorkOrder(newWorkOrder);
		DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderListActivity.this);

        // insert the work order
	    dh.insertWorkOrder(newWorkOrder);
	    Log.d("WorkOrderListActivity","New work order created, id : : "+newWorkOrder.getId());
	    // Switches the application's date to today; the order's plan times are the current time,
	    // set at construction.
	    app.setDatetoday();
	    
	    // Service id 11082 gets status 100080, every other service gets status 3.
	    if(serv.getMfcServiceId() == 11082){
	    	newWorkOrder.setStatusId(100080);
	    }else{
	    	newWorkOrder.setStatusId(3);
    	}
    	dh.updateWorkOrder(newWorkOrder,0);
    	
	    // One-shot services go straight to the form list; others report an event of type 6 for
	    // this order, with the selected location's id or 0 when none is selected.
	    if(serv.isOneShot()){
	    	Intent startNewActivityOpen = new Intent(WorkOrderListActivity.this, WorkOrderFormListActivity.class);
	    	startActivityForResult(startNewActivityOpen, 0);
	    }else {
			MwEvent evt;
	       	Location currentLocation = app.getSelectedLocation();
   	
           	evt = new MwEvent("",6,app.getDriver().getMfcMobileWorkerId(),0,"",0,(currentLocation != null)?currentLocation.getId():0,0,0,"");
            evt.setWorkOrderId(newWorkOrder.getId());
         	SyncService.reportLocation(this, evt, false, true);
         	// Service 82 also opens the form list after the event is reported.
         	if(serv.getMfcServiceId() == 82){
    	    	Intent startNewActivityOpen = new Intent(WorkOrderListActivity.this, WorkOrderFormListActivity.class);
    	    	startActivityForResult(startNewActivityOpen, 0);
    	    }
	    }

	}
	
	/**
	 * Builds a form in memory only, dated with SyncService's current system time and tied to the
	 * given form type; the caller puts it in the application.
	 */
	private Form createNewForm(FormType ft) {
		Form newForm = new Form();
		newForm.setCreationDate(new Date(SyncService.getCurrentSysDate()));
		newForm.setFormTypeId(ft.getFormTypeId());
		newForm.setFormType(ft);
		
		return newForm;
	}
	
	/**
	 * Reloads the list each time the activity comes to the front, including on return from every
	 * activity started here.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		onDataChange();
	}
	
	@Override
	public void onDataChange(){
		Log.d("WorkOrderListActivity","onDataChanged");
		setDateControls();
		ArrayList<WorkOrder> m_workOrders;
		DatabaseHelper dh;
		SimpleDateFormat filterFormat;

		dh = DatabaseHelper.getInstance(WorkOrderListActivity.this);
		
		Date dateDay = ((MframeApplication)getApplication()).getCurrentDate();
		
		filterFormat = new SimpleDateFormat("yyyy/MM/dd");
		// An order matches if it has a worker assignment not in status 33 whose plan overlaps the
		// selected day, or has no assignment, a status other than 6 and its own plan overlapping
		// the day. With no end time, the start must be on or after the start of the day. Times are
		// compared as text, which orders correctly because the date is written as yyyy/MM/dd.
		String filter = " where ((wo_mobile_worker.WO_MOBILE_WORKER_ID is not null and wo_mobile_worker.STATUS_ID != "+33+" and wo_mobile_worker.PLAN_START_TIME <= '"+filterFormat.format(dateDay)+" 23:59:99' and (wo_mobile_worker.PLAN_END_TIME >= '"+filterFormat.format(dateDay)+" 00:00:00' or (wo_mobile_worker.PLAN_END_TIME is null and wo_mobile_worker.PLAN_START_TIME >= '"+filterFormat.format(dateDay)+" 00:00:00')))  " +
				"or (wo_mobile_worker.WO_MOBILE_WORKER_ID is null and work_order.STATUS_ID != "+6+" and work_order.PLAN_START_TIME <= '"+filterFormat.format(dateDay)+" 23:59:99' and (work_order.PLAN_END_TIME >= '"+filterFormat.format(dateDay)+" 00:00:00' or (work_order.PLAN_END_TIME is null and work_order.PLAN_START_TIME >= '"+filterFormat.format(dateDay)+" 00:00:00'))) ";
		
		Calendar today = Calendar.getInstance();
		Calendar currentPlanningDay = Calendar.getInstance();
		currentPlanningDay.setTime(dateDay);
		
		// Only the day of year is compared. When it matches the current day, assignments with
		// status 25, and unassigned orders with status 29, are also shown.
		if((today.get(Calendar.DAY_OF_YEAR) == currentPlanningDay.get(Calendar.DAY_OF_YEAR))){
		   filter += " or wo_mobile_worker.STATUS_ID="+25+" or (wo_mobile_worker.STATUS_ID is null and work_order.STATUS_ID="+29+") ";
		}
		
		// Closes the bracket opened at the start of the filter, so the pending-only condition
		// below applies with AND to the whole OR group.
		filter += ")";
		
		
		String sortby = dh.getParamValue("wo_list_sort_by");
		String sortorder = dh.getParamValue("wo_list_sort_order");
		String filterPendingOnly = dh.getParamValue("wo_list_filter_pending_only");
		
		Log.d("WorkOrderListActivity","sortby:"+sortby);
		Log.d("WorkOrderListActivity","sortorder:"+sortorder);
		Log.d("WorkOrderListActivity","filterPendingOnly:"+filterPendingOnly);
		
		// The parameter value is compared with "Y" exactly; any other value keeps orders in every
		// status.
		if(filterPendingOnly.equals("Y")){
			filter += " and (wo_mobile_worker.STATUS_ID is null or wo_mobile_worker.STATUS_ID not in ("+24+","+32+","+8+")) and work_order.STATUS_ID not in ("+5+","+6+","+4+","+22+","+31+")";  
		}
		
		String orderBy = "";
		// An empty or START_TIME value sorts by the assignment's plan start, falling back to the
		// order's own start; any other unlisted value leaves orderBy empty. Each clause ends with
		// a comma.
		if(sortby.equals("START_TIME")||sortby.equals("")){
			orderBy = "ifnull(wo_mobile_worker.PLAN_START_TIME,work_order.PLAN_START_TIME) "+sortorder+",";
		}else if(sortby.equals("END_TIME")){
			orderBy = "ifnull(wo_mobile_worker.PLAN_END_TIME,work_order.PLAN_END_TIME) "+sortorder+",";
		}else if(sortby.equals("POSTCODE")){			
			orderBy = "location.POSTCODE "+sortorder+",";
		}
		m_workOrders = dh.getWorkOrdersByDateFilter(filter, orderBy);
		
		// Fills in each order's details: its customer with its business tier, its location with
		// its business tier, and its financial-code assignment with its code. Ids of 0 or less
		// skip the lookup, and a missing record is stored as null.
		for (WorkOrder wo : m_workOrders){
			Log.d("WorkOrderListActivity","WO_ID:"+wo.getId()+ " WORK_ORDER_ID:"+wo.getWorkOrderId()+" WO STATUS_ID:"+wo.getStatusId());
			if(wo.getWoMobileWorker()!=null)
				Log.d("WorkOrderListActivity","WOM_ID:"+wo.getWoMobileWorker().getId()+ " WOM.WORK_ORDER_ID:"+wo.getWoMobileWorker().getWorkOrderId()+" WO_MOBILE_WORKER_ID:"+wo.getWoMobileWorker().getWoMobileWorkerId()+" WOMW STATUS_ID:"+wo.getWoMobileWorker().getStatusId());
			if (wo.getMfcCustomerId() > 0) {
				MfcCustomer cust = dh.getMfcCustomer(wo.getMfcCustomerId());
				if (cust != null && cust.getBusinessTierId() > 0){
					cust.setBusinessTier(dh.getBusinessTier(cust.getBusinessTierId()));
				}
				
				wo.setMfcCustomer(cust);
			}
			
			if(wo.getLocationId()>0){
				Location loc = dh.getLocationByMFrameId(wo.getLocationId());
				Log.d("WorkOrderListActivity","found Location:"+loc);
				
				if(loc!= null){
					if(loc.getBusinessTierId() > 0){
						BusinessTier bt = dh.getBusinessTier(loc.getBusinessTierId());
						Log.e("DatabaseHelper","Found BT:"+bt);
						loc.setBusinessTier(bt);
					}
				}
				
				wo.setLocation(loc);
			}
			
			if(wo.getFcAssignmentId()>0){

				FcAssignment fca = dh.getFcAssignmentByMframeId(wo.getFcAssignmentId());
				if(fca!=null){
					MfcFinancialCode finCode = dh.getMfcFinancialCode(fca.getMfcFinancialCodeId());
					fca.setMfcFinancialCode(finCode);
				}
				
				wo.setFcAssignment(fca);
			}
		}
			
		// The adapter gets the new rows first, then the current search text is applied again so
		// any active search still holds.
		lvAdapter.updateWorkOrderList(m_workOrders);		
		lvAdapter.notifyDataSetChanged();
		lvAdapter.getFilter().filter(editTxt.getText().toString());
	}

}
