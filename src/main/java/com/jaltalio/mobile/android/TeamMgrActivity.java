/*
 * Runs a team screen that shows one driver and that driver's team members, each with a status,
 * plus a default work (financial) code and a list of services, all read from the shared
 * MframeApplication object and the database helper. onResume and the result handlers call
 * onDataChange, which first calls onWorkCodeChange(null, …) to re-attach the work-code editors and
 * redraw the code label. It then builds either a single-driver widget or a driver header with a
 * member list, depending on whether the member list is empty. A work code changes either through a
 * selection activity (request codes 127/128) or through an autocomplete dialog, and both paths end
 * in onWorkCodeChange. Workers are added through an autocomplete dialog, and NFC tag IDs go to
 * TagManager, except one fixed UID that opens STXAffectTagActivity.
 */
package com.jaltalio.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.application.FinancialCodeManager;
import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.application.StatusManager;
import com.jaltalio.mobile.android.application.TagManager;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.CheckinAtWork;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcMobileWorker;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.util.Typefaces;
import com.jaltalio.mobile.android.view.AddWorkerAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.CustomAutoCompleteView;
import com.jaltalio.mobile.android.view.WorkCodeAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.adapter.TeamMemberListAdapter;
import com.jaltalio.mobile.android.view.adapter.WorkCodeListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamMgrActivity  extends MframeBaseActivity {

	/**
	 * The full class name is used as the log tag for nearly every log call here.
	 */
	private final static String TAG = TeamMgrActivity.class.getName();

	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Static, so it outlives a single activity instance. onDataChange builds it on first use and
	 * afterwards only refreshes its data, and onDestroy resets it to null so the next instance
	 * builds a new one.
	 */
	private static TeamMemberListAdapter lvAdapter;
	/**
	 * Shows the name of the application's default work code, or an empty string when none is set.
	 * onWorkCodeChange rewrites it.
	 */
	private TextView workCode;
	/**
	 * The check-in-at-work indicators come in pairs: the "2" views belong to the team layout and
	 * the "3" views to the single-driver widget. onDataChange fills whichever layout is visible.
	 */
	private TextView cawInfo2;
	RelativeLayout	cawLayout2;
	private TextView cawInfo3;
	RelativeLayout	cawLayout3;

	/**
	 * Handed as the backing list to each new dropdown adapter built in setAddPassengerFunct. The
	 * shown code never adds to it directly.
	 */
	public ArrayList<MfcMobileWorker> workers = new ArrayList<MfcMobileWorker>();
	public ArrayAdapter<MfcMobileWorker> myAdapter;
	public CustomAutoCompleteView myAutoComplete;

	/**
	 * Kept as a field so the item-click handler and onPause can dismiss the add-worker dialog that
	 * is currently open.
	 */
	private AlertDialog checkinAlert;

	/**
	 * Container that refreshMfcService fills with one text row per default service.
	 */
	private LinearLayout mfcServices;

	/**
	 * Sets up the static parts of the screen: keep-screen-on, header, main menu, NFC and the
	 * work-code label. Data is not drawn here, because onResume runs onDataChange right after
	 * creation. If the work-code or service setup throws, the error is logged and shown as a
	 * toast, and the CAW view lookups below still run.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.teammanager);

    	fillHeader((RelativeLayout)findViewById(R.id.header));
    	fillMainMenu(0);
    	
    	activateNFC();
    	
        Typeface robotoLight = Typefaces.get(getApplicationContext(), "fonts/roboto_light.ttf");
        
    	try{

            workCode = (TextView)findViewById(R.id.workCodeInfo);
            workCode.setTypeface(robotoLight);
            
            mfcServices = (LinearLayout)findViewById(R.id.mfcServices);

            refreshMfcService();


    	}catch(Exception e){
    		Log.e(TAG, "Error:",e);
    		Toast.makeText(TeamMgrActivity.this, "Error : "+e.getMessage(), Toast.LENGTH_LONG).show();                     
    	}

        // These lookups sit outside the try block, so onDataChange can use the CAW views even when
        // the work-code setup above failed.
        cawInfo3 = (TextView)findViewById(R.id.cawInfo3);
        cawLayout3 = (RelativeLayout)findViewById(R.id.cawLayout3);
        cawInfo2 = (TextView)findViewById(R.id.cawInfo2);
        cawLayout2 = (RelativeLayout)findViewById(R.id.cawLayout2);
    	
    }
	/**
	 * Redraws the services panel from the application's default service list. It iterates a
	 * shallow clone, so changes to the application's list during the loop do not affect it. Old
	 * rows are removed first, so the repeated calls from onDataChange never stack duplicates. An
	 * empty list hides the panel with GONE, which also removes its space.
	 */
	private void refreshMfcService() {
		
		ArrayList<MfcService> currentMfcServiceList = (ArrayList<MfcService>)((MframeApplication)TeamMgrActivity.this.getApplication())
				.getDefaultMfcServiceList().clone();
		
		if(currentMfcServiceList.size()>0){
			
	        Typeface robotoLight = Typefaces.get(getApplicationContext(), "fonts/roboto_light.ttf");

			mfcServices.setVisibility(View.VISIBLE);
			mfcServices.removeAllViews();
			
			for(MfcService current:currentMfcServiceList){
				TextView servView = new TextView(this);
				servView.setTypeface(robotoLight);
				servView.setTextColor(Color.WHITE);
				// Each row's text is just the service's toString(), in white with the light Roboto
				// face.
				servView.setText(current.toString());
				mfcServices.addView(servView);
			}
		}else{
			mfcServices.setVisibility(View.GONE);
		}
		
		
	}
	/**
	 * Attaches the work-code editor to a view. The app feature select_fincode_existing_only,
	 * compared case-insensitively against "Y", picks between two modes. In one mode a click opens
	 * MfcFinancialCodeSelectionActivity, and its result comes back through onActivityResult. In
	 * the other mode a click opens an inline dialog with an autocomplete field and an optional
	 * quick-pick list of the selected location's codes. Both modes finish in onWorkCodeChange.
	 * driverWorkCode decides whether the chosen code becomes the application default or only the
	 * driver's.
	 */
	private void addWorkCodeOnClickListener(final View editWorkCode,final MfcFinancialCode current,
			final int fcAssignmentId,final boolean driverWorkCode) {

        boolean existingFinCodeOnly = DatabaseHelper.getInstance(TeamMgrActivity.this)
        		.getAppFeaturesValue("select_fincode_existing_only")
        		.equalsIgnoreCase("Y");

        if(existingFinCodeOnly){
        	editWorkCode.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    			    Intent startNewActivityOpen = new Intent(TeamMgrActivity.this, MfcFinancialCodeSelectionActivity.class);
    			    // The request code carries driverWorkCode through the activity round trip. 127
    			    // means the driver's code and 128 the default code, and onActivityResult turns
    			    // 127 back into true.
    			    startActivityForResult(startNewActivityOpen, driverWorkCode?127:128);
    				
    			}
    		});        	
        }else{
        	editWorkCode.setOnClickListener(new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {


        			// The dialog cannot be cancelled by touching outside it. It closes only
        			// through its buttons or a list or dropdown selection.
        			AlertDialog.Builder workCodeAlertBuilder = new AlertDialog.Builder(TeamMgrActivity.this);
        			workCodeAlertBuilder.setCancelable(false);
        			workCodeAlertBuilder.setTitle(getResources().getString(R.string.mf_tw_change_workcode_title));
        			LinearLayout alertContent = (LinearLayout)getLayoutInflater().
        					inflate(R.layout.edit_fin_code, null);

        			DatabaseHelper dh = DatabaseHelper.getInstance(TeamMgrActivity.this);
        	        // Only codes with a non-null, non-empty name are offered in the dropdown.
        	        String whereClause = " where mfc.name is not null and mfc.name!='' ";
        	        String existingOnlyClause = "";
        	        if(existingFinCodeOnly){
        	        	existingOnlyClause +=" and fca.erp_id is not null and fca.erp_id!='' and loc._id>0";
        	        }
        			final ArrayList<MfcFinancialCode> finCodes = dh.getDistinctMfcFinancialCodes(
        					whereClause+existingOnlyClause);
        			Log.d(TAG,"finCodes : "+finCodes.size());

        			TextView label = (TextView)alertContent.findViewById(R.id.nameLabel);
        			label.setText(getResources().getString(R.string.mf_tw_change_workcode_msg));


        			final CustomAutoCompleteView workCodeInput = (CustomAutoCompleteView)alertContent.findViewById(R.id.fincodeval);
        			workCodeInput.setSingleLine();

        			final WorkCodeListAdapter adapter = new WorkCodeListAdapter(TeamMgrActivity.this, 
        					R.layout.fin_code_view, finCodes);

        			workCodeInput.addTextChangedListener(new WorkCodeAutoCompleteChangeListener(TeamMgrActivity.this, 
        					workCodeInput, adapter,existingOnlyClause));

        			// append puts the cursor after the current code's name, so the user can edit
        			// from the end.
        			if(current!=null)
        				workCodeInput.append(current.getName());

        			workCodeInput.setAdapter(null);
        			
        			workCodeInput.requestFocus();

        			// attach the adapter shortly after, so the prefilled text does not pop up the dropdown
        	        Handler handler = new Handler() {
        	            @Override
        	            public void handleMessage(Message msg) {
        	            	((AutoCompleteTextView) msg.obj).setAdapter(adapter);
        	            }
        	        };

        	        // The Handler is created in onClick on the UI thread, so it is bound to the
        	        // main looper. The 200 ms delayed message attaches the adapter on that same
        	        // thread.
        	        Message msg = handler.obtainMessage();
        	        msg.obj = workCodeInput;
        	        handler.sendMessageDelayed(msg, 200L);

        			ListView listView	 = null;
        			MframeApplication app = (MframeApplication)getApplication();
        			
        			// The quick-pick list appears only when a location is selected and that
        			// location has at least one financial code. Otherwise listView stays null and
        			// the item listener below is skipped.
        			if(app.getSelectedLocation()!=null){
        			
                		Location curLocation = app.getSelectedLocation();
                		
            			Log.d(TAG,"curLocation : "+curLocation);

                		ArrayList<MfcFinancialCode> locationFinCodes = curLocation.getFinancialCodes(TeamMgrActivity.this);

                		if(locationFinCodes.size()>0){
                			
	                		// Holds the code names in the location's order. For example, three
	                		// location codes give an array of three names for the simple row
	                		// adapter.
	                		String[] CODES = new String[locationFinCodes.size()];
	                        for (int i = 0; i < locationFinCodes.size(); i++) {
	                            MfcFinancialCode finCode = locationFinCodes.get(i);
	                			Log.d(TAG,"Location fincode : "+finCode.getName());

	                            CODES[i] = finCode.getName();
	                        }		
	        			
		    				TextView curLocationFinCodes = new TextView(TeamMgrActivity.this);
	                        
	                        // Setting the list value.
	                        curLocationFinCodes.setText(getResources().getString(R.string.mf_tw_change_workcode_cur)+
	                        		" "+curLocation.getName());
	        
	        		        // ListView with custom adapter.
	                        listView = new ListView(TeamMgrActivity.this);
	                        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(TeamMgrActivity.this, 
	                        		R.layout.simplerow, CODES);
	        
	                        listView.setAdapter(listAdapter);		               
	        
	                        // Enable Text Filter for list filtering. 
	                        listView.setTextFilterEnabled(true);
	                        
	                        // The label with the location's name goes into the shortList container
	                        // first, with the list below it.
	                        LinearLayout shortList = (LinearLayout)alertContent.findViewById(R.id.shortList);
	                        
	                        shortList.addView(curLocationFinCodes);
	                        shortList.addView(listView);
            			}
        			}

					workCodeAlertBuilder.setView(alertContent);

        			
        			if(!existingFinCodeOnly){
	        			workCodeAlertBuilder.setPositiveButton(R
	        					.string.mf_tw_change_workcode_update,
	        					new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int whichButton) {
	        					// The typed text is uppercased before lookup, so "ab12" is sent as
	        					// "AB12". It is passed with fcAssignmentId 0 because free text
	        					// carries no assignment.
	        					String value = workCodeInput.getText().toString().toUpperCase();
	        					onWorkCodeChange(value, 0,driverWorkCode);
	        				}
	        			});
        			}
        			workCodeAlertBuilder.setNegativeButton(R
        					.string.mf_tw_change_workcode_cancel,
        					new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        				}
        			});

        			// The dialog is created before the selection listeners are attached, because
        			// those listeners close over workCodeAlert to dismiss it.
        			final AlertDialog workCodeAlert = workCodeAlertBuilder.create();

					workCodeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						                        long arg3) {

							MfcFinancialCode selected = 
									(MfcFinancialCode)arg0.getAdapter().getItem(arg2);

							// Clearing and then appending replaces the typed prefix with the full
							// selected name and leaves the cursor at its end.
							workCodeInput.setText("");
							workCodeInput.append(selected.getName());						

							
							if(existingFinCodeOnly){
			        			TeamMgrActivity.this.onWorkCodeChange(selected.getName(), 0, driverWorkCode);
			        			
			    				workCodeAlert.dismiss();
							}
						}
					});
					
					// Set before show() so the dialog opens at the top of the window, centred
					// horizontally.
					workCodeAlert.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					if(listView!=null){
	        			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        				
	        			    @Override
	        			    public void onItemClick (AdapterView <?> parent, final View view, final int position, final long id){
	        			    	
	        			        // Rows come from an ArrayAdapter built with a row resource, so
	        			        // each row view is a TextView whose text is the code name.
	        			        final String value = ((TextView)view).getText().toString();

	        			        onWorkCodeChange(value, 0,driverWorkCode);
	        			        
	        			        workCodeAlert.dismiss();
	        			    }
	        			});
					}

        			workCodeAlert.show();       


        		}
        	});        	
        }

	}
    
	/**
	 * Applies a chosen work code, then rewires the code editors and redraws the label from the
	 * application state. A null value skips the apply step entirely, which is how onDataChange
	 * uses this method purely as a refresh. For a non-null value, the code is looked up by name
	 * and stored as the default unless it belongs to the driver. The fcAssignmentId is stored in
	 * every case.
	 */
	public void onWorkCodeChange(String value,final int fcAssignmentId,boolean driverWorkCode) {

    	final MframeApplication app = (MframeApplication)getApplication();

		if (value != null) {
	        MfcFinancialCode finCode = FinancialCodeManager.getMfcFinancialCode(getApplicationContext(), value);

	        if(!driverWorkCode){
	        	app.setDefaultWorkCode(finCode);	
	        }
	        // This runs for driver codes too, so picking the driver's code still overwrites the
	        // default fcAssignmentId while the default code stays the same.
	        app.setDefaultFcAssignmentId(fcAssignmentId);

	        // The status screen opens only when status 13 has a mobile-worker status and either
	        // this is the driver's code or the team is empty. For example, changing the default
	        // code with two members present updates the default without opening the screen.
	        if (app.getStatus(13)
					.getMwStatus() != null&&(driverWorkCode||app.getTeamMembers().size()==0)) {
				final Intent startNewActivityOpen = new Intent();
				startNewActivityOpen.setClass(getApplicationContext(),
						PersonStatusActivity.class);
				Bundle bun = new Bundle();
				TeamMember driver = app.getDriver();
				// The driver's code is recorded in the application before the status screen
				// starts, and the same value also goes into the bundle.
				app.setDriverWorkCode(value);
				bun.putSerializable("person", driver);
				bun.putString("mode", "definedStatus");
				bun.putString("workCode", value);
				bun.putInt("fcAssignmentId", fcAssignmentId);
				bun.putSerializable("selectedStatus", app
						.getStatus(13));
				startNewActivityOpen.putExtras(bun);

				startActivityForResult(startNewActivityOpen, 0);

			}
        }

        // The listeners are re-attached on every call, so their closures prefill the dialog with
        // the default code that is current now rather than the one from an earlier call.
        ImageView imageEditWorkCode = (ImageView) findViewById(R.id.imageEditWorkCode);
        RelativeLayout workCodeTxtPanel = (RelativeLayout)findViewById(R.id.workCodeTxtPanel);
        addWorkCodeOnClickListener(imageEditWorkCode,app.getDefaultWorkCode(),
				app.getDefaultFcAssignmentId(),false);
        addWorkCodeOnClickListener(workCodeTxtPanel,app.getDefaultWorkCode(),
				app.getDefaultFcAssignmentId(),false);
        workCode.setBackgroundColor(Color.TRANSPARENT);
        if(app.getDefaultWorkCode()!=null){
        	workCode.setText(app.getDefaultWorkCode().getName());	
        }else{
        	workCode.setText("");	
        }
        workCode.setBackgroundColor(Color.parseColor("#33B5E5"));

	}

	/**
	 * Clears every member's status, writes each one back through insertOrUpdatePassenger, and
	 * finishes the activity.
	 */
	private void checkout(){
    	MframeApplication app = (MframeApplication)getApplication();
    	DatabaseHelper dh = DatabaseHelper.getInstance(TeamMgrActivity.this);
    	for(TeamMember p: app.getTeamMembers()){
    		p.setStatus(null);
    		dh.insertOrUpdatePassenger(p);
    	}
    	finish();
    }
    
    /**
     * Rebuilds the whole screen from the application state. It first refreshes the work-code label
     * and the services panel. When the driver has no status, it returns early and leaves the rest
     * of the views as they were. Otherwise it shows either the single-driver widget (no members)
     * or the driver header with the member list, wiring status, add-member and CAW views for the
     * visible variant.
     */
    @Override
    public void onDataChange(){

    	onWorkCodeChange(null, 0,false);
    	
    	refreshMfcService();
    	
		Typeface robotoRegularFace = Typefaces.get(getApplicationContext(), "fonts/roboto_regular.ttf");
		Typeface robotoLightItalicFace = Typefaces.get(getApplicationContext(), "fonts/roboto_lightitalic.ttf");
		DatabaseHelper dh = DatabaseHelper.getInstance(TeamMgrActivity.this);

		final MframeApplication app = (MframeApplication)getApplication();

		// getDriver() is dereferenced without a check, so a driver must already exist in the
		// application.
		Status currentStatus = app.getDriver().getStatus();

		if(currentStatus==null){
			
			
			return;
		}


		RelativeLayout driverListView = (RelativeLayout)findViewById(R.id.driverListView);
		View separator = (View)findViewById(R.id.separator3);
		ListView ls2 = (ListView)findViewById(R.id.passengerList);
		
		RelativeLayout aloneView = (RelativeLayout)findViewById(R.id.driverWidgetView);
    	
    	
    	
		TeamMember driver = app.getDriver();

		if(app.getTeamMembers()!=null){
			Log.d(TAG, "Passenger list size : "+app.getTeamMembers().size());
		}
		// A null list and an empty list are handled the same way: the team views are hidden and
		// the single-driver widget is shown.
		if(app.getTeamMembers()==null||app.getTeamMembers().size()==0){

			driverListView.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
			ls2.setVisibility(View.GONE);
			aloneView.setVisibility(View.VISIBLE);

	    	TextView driverWInfo = (TextView)findViewById(R.id.driverWInfo);
	    	driverWInfo.setTypeface(robotoRegularFace);
	    	
			Log.d(TAG,"WIDGETVIEW - set driver info to:"+driver.getFirstName()+" "+driver.getLastName()+" / ");
	    	driverWInfo.setText(
	    			driver.getFirstName()+" "+driver.getLastName());

	    	TextView driverWTxtStatus = (TextView)findViewById(R.id.driverWTxtStatus);
	    	driverWTxtStatus.setTypeface(robotoRegularFace);
	    	
	    	Log.d(TAG, "DRIVER STATUS : "+currentStatus);
			// The label prefers the mobile-worker status string id and falls back to the status's
			// own id when that is 0. For example, mwStatus id 0 with status id 42 uses 42.
			int strId = currentStatus.getMwStatus().getStrId();
			if(strId==0)
				strId =  currentStatus.getStrId();
			
	    	driverWTxtStatus.setText(
	    			MframeUtils.getStrValue(this,strId,currentStatus.getName()));

	    	ImageView statusImg = (ImageView)findViewById(R.id.imageWStatus);
	    	
	    	Log.d(TAG,"WIDGETVIEW - STATUS_IMG:"+statusImg);
	    	
            // The icon is looked up by name in the drawable resources. getIdentifier returns 0
            // when no such drawable exists, and the offline icon is used instead.
            int iconId = getResources().getIdentifier("drawable/" + currentStatus.getGraphicalSymbol(), null, getPackageName());
			if (iconId == 0)
				iconId = R.drawable.offline;
            
			Log.d(TAG,"WIDGETVIEW - CURRENT_STATUS:"+currentStatus.getStatusId());
	    	// The null checks let layouts that lack these views skip their wiring.
	    	if(statusImg!=null){
		    	statusImg.setImageDrawable(getResources().getDrawable(iconId));
		    	
				statusImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent startNewActivityOpen = new Intent();
						startNewActivityOpen.setClass(getApplicationContext(), PersonStatusActivity.class);
						Bundle bun = new Bundle();
						bun.putSerializable("person", ((MframeApplication)TeamMgrActivity.this.getApplication()).getDriver());
						// Tapping the icon opens the status screen in "auto" mode, while the panel
						// below opens it in "choose" mode. Both use request code 6, which falls
						// through to the base class result handling.
						bun.putString("mode", "auto");	
						startNewActivityOpen.putExtras(bun);
						
						startActivityForResult(startNewActivityOpen, 6);											
					}
				});

	    	}
	    	
	    	RelativeLayout layWSelStatus = (RelativeLayout)findViewById(R.id.layWSelStatus);
	    	Log.d(TAG,"layWSelStatus:"+layWSelStatus);
	    	
	    	if(layWSelStatus!=null){
				layWSelStatus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent startNewActivityOpen = new Intent();
						startNewActivityOpen.setClass(getApplicationContext(), PersonStatusActivity.class);
						Bundle bun = new Bundle();
						bun.putSerializable("person", ((MframeApplication)TeamMgrActivity.this.getApplication()).getDriver());
						bun.putString("mode", "choose");	
						startNewActivityOpen.putExtras(bun);
						
						startActivityForResult(startNewActivityOpen, 6);											
					}
				});
	    	}
		    	
	    	RelativeLayout layAddPerson = (RelativeLayout)findViewById(R.id.layAddPerson);
	    	
	        HashMap appFeatures = DatabaseHelper.getInstance(this).getAppFeatureMap();
	    	// The feature defaults to allowed when absent. INVISIBLE hides the button but keeps
	    	// its space, and the click listener is still attached below.
	    	if(!MframeUtils.evalAppFeature("allow_add_team_member", appFeatures, true)){
				layAddPerson.setVisibility(View.INVISIBLE);	    		
	    	}
	    	
			setAddPassengerFunct(layAddPerson);	    	

            // The CAW indicator shows only when sync_checkinatwork is "Y" in any case. Any driver
            // CAW status other than CAW_OK is shown as NOK.
            if (dh.getAppFeaturesValue("sync_checkinatwork").equalsIgnoreCase("Y"))  {
          	  cawLayout3.setVisibility(View.VISIBLE);
          	  if (driver.getCAWStatus() == CheckinAtWork.CAW_OK) {
          		  cawLayout3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_caw_ok));
          		  cawInfo3.setText("CAW : OK");
          	  } else {
          		  cawLayout3.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_caw_nok));
          		  cawInfo3.setText("CAW : NOK");
          	  }
            }  else {
            	cawLayout3.setVisibility(View.GONE);
          }
        	
	    	
		}else{
			
			driverListView.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			ls2.setVisibility(View.VISIBLE);

			aloneView.setVisibility(View.GONE);
	    	
	    	TextView driverInfo = (TextView)findViewById(R.id.driverInfo);
	    	driverInfo.setTypeface(robotoRegularFace);
			Log.d(TAG,"set driver info to:"+driver.getFirstName()+" "+driver.getLastName());
			driverInfo.setText(
	    			driver.getFirstName()+" "+driver.getLastName());
			driverInfo.setTypeface(robotoRegularFace);
			
			TextView driverNr = (TextView)findViewById(R.id.driverNr);
			driverNr.setTypeface(robotoRegularFace);
			driverNr.setText(
	    			driver.getCompanyNr());
			driverNr.setTypeface(robotoLightItalicFace);
			
			TextView myWorkCode = (TextView)findViewById(R.id.myWorkCode);
			myWorkCode.setTypeface(robotoRegularFace);
			myWorkCode.setText(
	    			driver.getWorkCode());

			RelativeLayout myWorkCodePanel = (RelativeLayout)findViewById(R.id.myWorkCodePanel);

			// The driver's own code panel passes true, so a code picked here does not replace the
			// default code and may open the driver's status screen.
			addWorkCodeOnClickListener(myWorkCodePanel,FinancialCodeManager.getMfcFinancialCode(this, driver.getWorkCode()),
					driver.getFcAssignmentId(),true);
			
	    	ImageView statusImg = (ImageView)findViewById(R.id.imageStatus);
	    	
	    	Log.d(TAG,"STATUS_IMG:"+statusImg);
	    	
            int iconId = getResources().getIdentifier("drawable/" + currentStatus.getGraphicalSymbol(), null, getPackageName());
			if (iconId == 0)
				iconId = R.drawable.offline;

			Log.d(TAG,"CURRENT_STATUS:"+currentStatus.getStatusId());
	    	if(statusImg!=null){
		    	statusImg.setImageDrawable(getResources().getDrawable(iconId));
		    	
				statusImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent startNewActivityOpen = new Intent();
						startNewActivityOpen.setClass(getApplicationContext(), PersonStatusActivity.class);
						Bundle bun = new Bundle();
						bun.putSerializable("person", ((MframeApplication)TeamMgrActivity.this.getApplication()).getDriver());
						bun.putString("mode", "choose");	
						startNewActivityOpen.putExtras(bun);
						
						startActivityForResult(startNewActivityOpen, 6);											
					}
				});

	    	}

			// The CAW flag is read only when the adapter is first built. Later calls just push the
			// current member list and notify, so a changed flag is not picked up until the adapter
			// is rebuilt after onDestroy.
			if(lvAdapter==null){
				Log.d(TAG,"lvAdapter is null. Create");
				ls2.setAdapter(null);
		    	lvAdapter = new TeamMemberListAdapter(this,app.getTeamMembers(),
		    			dh.getAppFeaturesValue("sync_checkinatwork").equalsIgnoreCase("Y"));
			    ls2.setAdapter(lvAdapter);
			}else{
				Log.d(TAG,"lvAdapter is not null. notifyDataSetChanged");
	        	lvAdapter.updatePassengerList(app.getTeamMembers());
				lvAdapter.notifyDataSetChanged();
			}
	
        	ImageView layAddMember = (ImageView)findViewById(R.id.imageAddMember);
	    	
			setAddPassengerFunct(layAddMember);
	    	
	    	ls2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    		
	    		@Override
	    		public void onItemClick(final AdapterView<?> myAdapter, View myView, final int pos, final long mylng) {
	    			
	                TeamMember passenger = (TeamMember) myAdapter.getAdapter().getItem(pos);
	    			// Only members with a positive id open the status screen. A null or empty work
	    			// code is sent as "" so the extra is always present.
	    			if(passenger.getId()>0){
	    				Log.d(TAG, "Click in person list : "+passenger.getId());
	    				Intent startNewActivityOpen = new Intent(TeamMgrActivity.this, PersonStatusActivity.class);
	    				Bundle bun = new Bundle();
	    				bun.putSerializable("person", passenger);
	    				bun.putString("mode", "choose");	
						if(passenger.getWorkCode()!=null&&!passenger.getWorkCode().equals("")){					
							bun.putString("workCode", passenger.getWorkCode());
						}else{
				    		bun.putString("workCode", "");
				    	}
						bun.putInt("fcAssignmentId", passenger.getFcAssignmentId());
						startNewActivityOpen.putExtras(bun);
	
						startActivityForResult(startNewActivityOpen, 6);
	    			}
	               
	    		}
	    	});
	    	

            if (dh.getAppFeaturesValue("sync_checkinatwork").equalsIgnoreCase("Y"))  {
          	  cawLayout2.setVisibility(View.VISIBLE);
          	  if (driver.getCAWStatus() == CheckinAtWork.CAW_OK) {
          		  cawLayout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_caw_ok));
          		  cawInfo2.setText("CAW : OK");
          	  } else {
          		  cawLayout2.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_caw_nok));
          		  cawInfo2.setText("CAW : NOK");
          		  
          	  }
            }  else {
            	cawLayout2.setVisibility(View.GONE);
          }


		}

    }
    
	/**
	 * Makes the view open an add-worker dialog on each click. Every click builds a new dialog,
	 * autocomplete field and adapter, and replaces the public fields. Picking a worker from the
	 * dropdown calls manualPersonAdd and closes the dialog. Cancel just closes it.
	 */
	private void setAddPassengerFunct(View v) {
		v.setOnClickListener(new View.OnClickListener() {			
				
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder checkinAlertBuilder = new AlertDialog.Builder(TeamMgrActivity.this);

				String alertText ="";

				checkinAlertBuilder.setNegativeButton(R
						.string.mf_tw_checkin_cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

				// Stored in the field so onPause can dismiss it and the dropdown selection can
				// close it.
				checkinAlert = checkinAlertBuilder.create();	

				checkinAlert.setCancelable(false);
				checkinAlert.setTitle(getResources().getString(R.string.mf_tw_checkin_manu_title));
				// alertText stays empty, so the message is exactly the resource string.
				checkinAlert.setMessage(getResources().getString(R.string.mf_tw_checkin_manu_msg)+alertText);


				LinearLayout layout = new LinearLayout(TeamMgrActivity.this); 
	            layout.setOrientation(LinearLayout.VERTICAL);


				myAutoComplete = new CustomAutoCompleteView(TeamMgrActivity.this);
				myAdapter = new ArrayAdapter<MfcMobileWorker> // chooses the dropdown layout. Can be custom made.
				(TeamMgrActivity.this, android.R.layout.simple_dropdown_item_1line, workers);
				myAutoComplete.addTextChangedListener(new AddWorkerAutoCompleteChangeListener(
						TeamMgrActivity.this, myAutoComplete, myAdapter,null));

				myAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						Log.d(TAG,"WORKER SELECTED : "+arg2);
						MfcMobileWorker selected = (MfcMobileWorker)arg0.getAdapter().getItem(arg2);

						manualPersonAdd(selected);

						checkinAlert.dismiss();
					}
				});

				myAutoComplete.setAdapter(myAdapter);
				layout.addView(myAutoComplete);

				checkinAlert.setView(layout);

		        checkinAlert.show();    				
			}
		});
	}

	/**
	 * Adds or re-checks a worker picked by hand. It loads the worker's business tier first,
	 * because new members take their company number and names from it. A non-driver worker is
	 * either updated if already a member or added as a new member with status 11, and the screen
	 * is then refreshed. When the worker is the driver, only the driver's status is updated and
	 * onDataChange is not called here.
	 */
	private void manualPersonAdd(MfcMobileWorker newWorker) {
		MframeApplication app = (MframeApplication)getApplication();
		DatabaseHelper dh = DatabaseHelper.getInstance(TeamMgrActivity.this);
		newWorker.setBusinessTier(dh.getBusinessTier(newWorker.getBusinessTierId()));

		if(app.getDriver().getMfcMobileWorkerId()!=newWorker.getMfcMobileWorkerId()){


			boolean found = false;
			for(TeamMember member:app.getTeamMembers()){

				// Members are matched by mobile-worker id. The break below stops at the first
				// match, so a later duplicate is never touched.
				if(member.getMfcMobileWorkerId()==newWorker.getMfcMobileWorkerId()){
					Log.d(TagManager.class.getSimpleName(),"Found member for tag : "+member.getFirstName()+
							" "+member.getLastName()+" "+member.getMfcMobileWorkerId());
					found = true;
					if(member.getMfcMobileWorkerId()>0){

						Log.d(TagManager.class.getSimpleName(),"member.getStatus() : "+member.getStatus());

						// Status 11 takes on the driver's current status and status 12 moves to
						// status 13. Any other status that has a mobile-worker status is cleared
						// with null. A member with no status, or no mobile-worker status, takes
						// the driver's status.
						if(member.getStatus()!=null&&member.getStatus()
								.getMwStatus()!=null){

							if(member.getStatus()!=null&&member.getStatus()
									.getStatusId()==11){

								StatusManager.updatePersonStatus(this,
										member,"",app.getDriver().getStatus());	        					

							}else if(member.getStatus()!=null&&member.getStatus()
									.getStatusId()==12){

								StatusManager.updatePersonStatus(this, 
										member,"", app.getStatus(13));        					

							}else{
								StatusManager.updatePersonStatus(this, member,"", null);
							}

						}else{
							StatusManager.updatePersonStatus(this, member,"", app.getDriver().getStatus());

						}

					}
					break;
				}
			}

			if(!found){
				// A new member inherits the default work code only when one is set, but it always
				// inherits the default fcAssignmentId, which may be 0.
				TeamMember member = new TeamMember("", newWorker.getBusinessTier().getCompanyNr());
				member.setMfcMobileWorkerId(newWorker.getMfcMobileWorkerId());
				member.setFirstName(newWorker.getBusinessTier().getFirstName());
				member.setLastName(newWorker.getBusinessTier().getLastName());

				if(((MframeApplication)getApplication()).getDefaultWorkCode()!=null){
					member.setWorkCode(app.getDefaultWorkCode().getName());
				}
				member.setFcAssignmentId(app.getDefaultFcAssignmentId());

				member.setStatus(app.getStatus(11));
				app.addPassenger(member,true);
			}

			onDataChange();
		}else{

			// Picking the driver moves status 12 to status 13 and otherwise updates with a null
			// status.
			TeamMember member = app.getDriver();

			if(member.getStatus()!=null&&member.getStatus()
					.getStatusId()==12){

				StatusManager.updatePersonStatus(this, 
						member, "", app.getStatus(13));        					

			}else{
				StatusManager.updatePersonStatus(this, member, "", null);
			}

		}
		
		
	}
	
    /**
     * Request codes 127 and 128 come from the selection activity and feed onWorkCodeChange, with
     * 127 marking the driver's code. Request code 227 updates one member's code and assignment
     * from the extras, stores the member and redraws the screen. Any other code, including the
     * status screen's 6, goes to the base class. On RESULT_OK the returned intent and its extras
     * are used without a null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG,"onActivityResult:"+resultCode);
    	if(requestCode==127||requestCode==128){
			if (resultCode == Activity.RESULT_OK) {

				Bundle b = data.getExtras();
				int fcAssignmentId = b.getInt("fcAssignmentId");
				String mfcFinancialCodeName = b.getString("mfcFinancialCodeName");
				Log.d(TAG,"onActivityResult 127/128, fcAssignmentId:"+fcAssignmentId);
				Log.d(TAG,"onActivityResult 127/128, mfcFinancialCodeName:"+mfcFinancialCodeName);
				
				onWorkCodeChange(mfcFinancialCodeName,fcAssignmentId,requestCode==127);

			}
    	}else if(requestCode==227){
			if (resultCode == Activity.RESULT_OK) {
				// A missing memberId extra defaults to 0 and is passed to getPassenger as is.
				TeamMember member = ((MframeApplication)getApplication()).getPassenger(data.getIntExtra("memberId", 0));
				member.setWorkCode(data.getStringExtra("mfcFinancialCodeName"));
				member.setFcAssignmentId(data.getIntExtra("fcAssignmentId", 0));
				DatabaseHelper.getInstance(this).insertOrUpdatePassenger(member);
				onDataChange();
			}
    	}else{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }    

	/**
	 * Detaches drawable callbacks and clears the view tree, then drops the static adapter so the
	 * next instance builds a new one tied to its own context.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Log.d(TAG, "onDestroy");
	    unbindDrawables(findViewById(R.id.mainLayout));
	    lvAdapter = null;
	}
	/**
	 * Walks the view tree depth-first. It clears each background's callback and empties every
	 * ViewGroup after its children are processed. AdapterView is skipped because its
	 * removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Back does not navigate away directly. It always shows the logoff confirmation.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG,"onBackPressed:"+doubleBackToExitPressedOnce);

    	onLogoffPressed();
    }


	/**
	 * Asks for confirmation before leaving, with a different message when members are present.
	 * Confirming sets result code 99, clears every member's status through checkout, and finishes
	 * the activity. Cancel leaves everything unchanged.
	 */
	@Override
	public void onLogoffPressed() {
   		   		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(getResources().getString(R.string.mf_tw_exit_title));

		if(((MframeApplication)getApplication()).getTeamMembers().size()>0){
			alert.setMessage(getResources().getString(R.string.mf_tw_exit_members_msg));
		}else{
			alert.setMessage(getResources().getString(R.string.mf_tw_exit_msg));
		}


		alert.setPositiveButton(R
				.string.mf_tw_exit_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				TeamMgrActivity.this.setResult(99);
				TeamMgrActivity.this.checkout();

				TeamMgrActivity.this.finish();
			}
		});
		alert.setNegativeButton(R
				.string.mf_tw_exit_cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
		
		
	}

	/**
	 * Closes an open add-worker dialog so it does not stay attached while the activity is paused.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    if(checkinAlert!=null&&checkinAlert.isShowing())
	    	checkinAlert.dismiss();
	    
	}

	/**
	 * Redraws the screen on every resume, which picks up changes made in the activities started
	 * from here.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    onDataChange();
	    
	}

	/**
	 * Turns the tag's UID bytes into an uppercase hex string with two digits per byte. For
	 * example, bytes 0x04 and 0xAB become "04AB". One fixed UID opens STXAffectTagActivity with
	 * request code 99, and every other UID goes to TagManager.nfcScanned with false.
	 */
	@Override
	protected void handleTag(Tag myTag) {

		byte[] id = myTag.getId();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < id.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending. Without it, byte 0xAB
            // (-85) would print as "ffffffab" instead of "ab".
            String hex = Integer.toHexString(0xFF & id[i]);
            if (hex.length() == 1) {
                // if half hex, we move it to a full hex with a leading 0
                hexString.append('0');
            }
            hexString.append(hex);
        }

        Log.d("Foreground dispatch", "TagManager.nfcScanned: " + hexString.toString().toUpperCase());

        if (hexString.toString().toUpperCase().equals("04564A8A973781")) {

			Intent startNewActivityOpen = new Intent(this, STXAffectTagActivity.class);

			Bundle bun = new Bundle();
			bun.putString("tagUID", hexString.toString().toUpperCase());
			startNewActivityOpen.putExtras(bun);

			startActivityForResult(startNewActivityOpen,99);
        } else {
	        TagManager.nfcScanned(this, myTag, hexString.toString().toUpperCase(),false);
        }


    	
	}
}
