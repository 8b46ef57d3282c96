/*
 * Changes a team member's status, either directly from launch extras or through a dialog where the
 * user picks a status, and then records the change. onCreate either applies a status at once or
 * builds the picker. The picker's buttons lead through isWorkCodeConflict and
 * afterStatusSelectionCheckWorkCode, which may ask for a work code first, into
 * afterStatusSelectionFinal. From there handleStatusChange reports stop/start events, updates the
 * person, timesheets and tracking, and may open a form on a work order. The fields workCode,
 * fcAssignmentId, tagId and reqPerson are read from the launch extras and shared by all of these
 * steps. The activity finishes itself on every path.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.application.WorkOrderManager;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcFinancialCode;
import com.jaltalio.mobile.android.model.MfcService;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.Status;
import com.jaltalio.mobile.android.model.TeamMember;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.timesheet.TimeSheetHelper;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.CustomAutoCompleteView;
import com.jaltalio.mobile.android.view.StatusView;
import com.jaltalio.mobile.android.view.WorkCodeAutoCompleteChangeListener;
import com.jaltalio.mobile.android.view.adapter.StatusListAdapter;
import com.jaltalio.mobile.android.view.adapter.WorkCodeListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class PersonStatusActivity extends MframeBaseActivity {
	/**
	 * Selects the onCreate branch. It stays "auto" when the intent has no extras; any mode
	 * containing "update" takes the bulk path.
	 */
	private String mode = "auto";
	/**
	 * Passed as the first argument of every MwEvent built here.
	 */
	private String tagId = "";
	/**
	 * Work code sent with events and written to the person on entering master status 13; the
	 * conflict dialog can replace it with the user's choice.
	 */
	private String workCode = "";
	/**
	 * Sent with every event. It is reset to 0 when the user picks a different work code, and
	 * filled from the application default on entering master status 13 while still 0.
	 */
	private int fcAssignmentId = 0;
	/**
	 * The person whose status is being changed. It is not read in "updateAll" mode, which targets
	 * the driver and team members instead.
	 */
	private TeamMember reqPerson;
	private ArrayAdapter codeListAdapter;
	private ArrayList<MfcService> currentMfcServiceList;
	private TextView mfcServicesTxt;
	public static ArrayAdapter passengerCodeListAdapter;
	public static ArrayList<MfcService> passengerMfcServiceList;
	public static TextView noActivityTxt;

	/**
	 * Reads the extras and picks one of several paths. The "update" modes, "definedStatus", a
	 * person with no status, and the two "auto" shortcuts each apply a status immediately and
	 * finish with RESULT_CANCELED. Every other case shows the status picker dialog, and finishing
	 * is left to its buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle b = this.getIntent().getExtras();

		Log.d("PersonStatusActivity", "In PersonStatusActivity - b:" + b);
		if(b != null)
		{
			mode = b.getString("mode");
			tagId = b.getString("tagId");
			workCode = b.getString("workCode");
			fcAssignmentId = b.getInt("fcAssignmentId");
			// In "updateAll" mode no single person is passed, so reqPerson stays null; that mode
			// returns before any code that reads reqPerson.
			if(!mode.equals("updateAll"))
				reqPerson = (TeamMember) b.getSerializable("person");
		}
		MframeApplication app = (MframeApplication) getApplication();
		Log.d("PersonStatusActivity", "mode : "+mode);
		Log.d("PersonStatusActivity", "tagId : "+tagId);
		// Matches both "update" and "updateAll". A member is moved only if its current master
		// status id equals fromStatus's status id; for example, with fromStatus id 13, only people
		// whose master status is 13 get toStatus.
		if(mode.contains("update"))
		{
			Status fromStatus = (Status) b.getSerializable("fromStatus");
			Status toStatus = (Status) b.getSerializable("toStatus");
			TeamMember driver = app.getDriver();
			if(driver.getStatus() != null && driver.getStatus().getMwStatus()!=null &&
					driver.getStatus().getMwStatus().getMasterStatusId()==fromStatus.getStatusId())
				handleStatusChange(toStatus, driver,"");
			// The driver was handled above, so this loop adds every team member. Members with no
			// status or no MwStatus are skipped.
			if(mode.equals("updateAll"))
			{
				for(TeamMember member:app.getTeamMembers())
				{
					if(member.getStatus() != null && member.getStatus().getMwStatus()!=null && 
							member.getStatus().getMwStatus().getMasterStatusId()==fromStatus.getStatusId())
						handleStatusChange(toStatus, member,"");
				}
			}
			// The work is done without showing any UI, so the activity closes immediately.
			this.setResult(RESULT_CANCELED);
			finish();
	        return;
		}


		Log.d("PersonStatusActivity", "person : "+reqPerson.getLastName()+" "+reqPerson.getFirstName());

		Status currentStatus = reqPerson.getStatus();
		Log.d("PersonStatusActivity", "currentStatus : "+currentStatus);

		if(mode.equals("definedStatus"))
		{
			// Re-reads the same extras already loaded above, then applies the caller's chosen
			// status with no dialog.
			workCode = b.getString("workCode");
			fcAssignmentId = b.getInt("fcAssignmentId");
			Status selStatus = (Status) b.getSerializable("selectedStatus");
			handleStatusChange(selStatus, reqPerson,"");
			this.setResult(RESULT_CANCELED);
			finish();
	        return;
		}

		// Applies status 12 only when the person has a mobile worker id above 0; otherwise nothing
		// changes and the activity just closes.
		if(currentStatus == null || currentStatus.getMwStatus() == null) //case of passenger with no status
		{
			if(reqPerson.getMfcMobileWorkerId() > 0)
				handleStatusChange(app.getStatus(12), reqPerson,"");
			this.setResult(RESULT_CANCELED);
			finish();
	        return;
		}

		Log.d("PersonStatusActivity", "currentStatus : "+currentStatus.getName());
		// The master id and the tap id of the current status decide the "auto" shortcuts below.
		int masterStatusId = currentStatus.getMwStatus().getMasterStatusId();
		int tapStatusId = currentStatus.getMwStatus().getTapMwStatusId();

		Log.d("PersonStatusActivity", "masterStatusId : "+masterStatusId+" - tapStatusId : "+tapStatusId);

		// First shortcut: if the current status names a tap status (id > 0) and that status has an
		// MwStatus, a tap moves the person straight to it.
		if(mode.equals("auto") && tapStatusId > 0 && app.getStatus(tapStatusId).getMwStatus() != null)
		{
			handleStatusChange(app.getStatus(tapStatusId), reqPerson,"");
			this.setResult(RESULT_CANCELED);
			finish();
		}
		else if(mode.equals("auto") && (masterStatusId == 11 || masterStatusId == 13) && app.getMwStatusCountByMasterStatusId(12) == 1 && 
				app.getStatus(12).getMwStatus() != null)
		{
			// Second shortcut: from master status 11 or 13, the person goes straight to status 12.
			// This happens only when exactly one MwStatus maps to master 12, so no choice would be
			// needed.
			handleStatusChange(app.getStatus(12), reqPerson,"");
			this.setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
			// Fallback path: a single-choice list of statuses shown inside a non-cancelable
			// dialog.
			ListView statusListView = new ListView(this);

			statusListView.setItemsCanFocus(false);
			statusListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			statusListView.setSelector(android.R.color.transparent); 

			ArrayList<Status> statusList = new ArrayList<Status>();
			
			ArrayList<Status> listAll = app.getStatusList();

			// Statuses without an MwStatus are left out. This is required because the comparator
			// and the click handlers dereference getMwStatus() without a null check.
			for(Status s:listAll)
				if(s.getMwStatus() != null)
				{
					Log.d("PersonStatusActivity", "Add new status:"+s.getName()+",MW_STATUS:"+s.getMwStatus().getMwStatusId()+", STR_ID:"+s.getMwStatus().getStrId());
					statusList.add(s);
				}

			// The order is by master status id descending, then by status level ascending.
			Collections.sort(statusList, new CustomComparator());

			// The adapter receives the person's current status id. Which rows it disables is
			// decided inside StatusListAdapter.
			final StatusListAdapter statusAdapter = new StatusListAdapter(this, statusList, reqPerson.getStatusId(), false);
			statusListView.setAdapter(statusAdapter);
			int selPosition = 0;
			// Moves the initial check to the first row the adapter reports as enabled. For
			// example, if row 0 is disabled and row 1 enabled, row 1 starts checked.
			while (!statusAdapter.isEnabled(selPosition)) {
				selPosition++;
			}
			statusListView.setItemChecked(selPosition, true);


			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(false);

			LinearLayout content = new LinearLayout(this);
			content.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
			content.setLayoutParams(p2);

			View separator = new View(this);
			separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2));
			separator.setBackgroundColor(Color.parseColor("#33B5E5"));

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1.0f);
			statusListView.setLayoutParams(p);

			content.addView(statusListView);

			// The checkbox is always created so the listeners can read isChecked(). When it is not
			// added to the layout it stays unchecked, and applyToAll is false.
			final CheckBox applyToAll = new CheckBox(this);
			// Offered only when the person is the driver and there is at least one team member.
			if(reqPerson.getMfcMobileWorkerId() == app.getDriver().getMfcMobileWorkerId() && app.getTeamMembers()!= null && app.getTeamMembers().size()>0)
			{
				applyToAll.setText(this.getResources().getString(R.string.status_applyToAll));
				LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				p3.gravity = Gravity.CENTER_HORIZONTAL;
				applyToAll.setLayoutParams(p3);
				applyToAll.setPadding(applyToAll.getPaddingLeft(), 20, applyToAll.getPaddingRight(), 20);

				DatabaseHelper dh = DatabaseHelper.getInstance(this);

				// Pre-checks the box when the "apply_status_to_all_selected" app feature is "Y".
				if(dh.getAppFeaturesValue("apply_status_to_all_selected").equals("Y"))
					applyToAll.setChecked(true);
				content.addView(separator);
				content.addView(applyToAll);
			}

			alert.setView(content);

			LinearLayout titleView = new LinearLayout(this);
			titleView.setOrientation(LinearLayout.VERTICAL);

			TextView personName = new TextView(this);
			personName.setPadding(0, 10, 0, 0);
			personName.setGravity(Gravity.CENTER_HORIZONTAL);
			personName.setText(reqPerson.getFirstName() + " " + reqPerson.getLastName());
			personName.setTextSize(25);
			personName.setTextColor(Color.WHITE);

			TextView title = new TextView(this);
			title.setPadding(0, 0, 0, 10);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setText(this.getResources().getString(R.string.status_changeStatus));
			title.setTextColor(Color.WHITE);

			titleView.addView(personName);
			titleView.addView(title);

			alert.setCustomTitle(titleView);

			// Confirm handler. It reads the checked row, then either asks for a comment first or
			// goes straight to the work-code check.
			alert.setPositiveButton(this.getResources().getString(R.string.status_change),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					Log.d("PersonStatusActivity", "statusListView.getCheckedItemPosition()"+statusListView.getCheckedItemPosition());
					final Status selStatus = (Status) statusListView.getItemAtPosition(statusListView.getCheckedItemPosition());

					{
						// Statuses flagged isAskComment open a second dialog for free text. That
						// text is passed as the comment of every event generated for this change.
						if(selStatus.getMwStatus().isAskComment())
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(PersonStatusActivity.this);
							alert.setCancelable(false);
							
							alert.setCustomTitle(new StatusView(PersonStatusActivity.this, selStatus, -1, false));
							alert.setMessage(PersonStatusActivity.this.getResources().getString(R.string.status_enter_comment));
							final EditText input = new EditText(
									getApplicationContext());
							input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
							alert.setView(input);

							alert.setPositiveButton(PersonStatusActivity.this.getResources().getString(R.string.status_change),
									new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {
										String value = input.getText().toString();
										Log.d("PersonStatusActivity", "additional comment : "+value);

										// The conflict is evaluated before
										// afterStatusSelectionCheckWorkCode runs. On conflict that
										// method shows the work-code dialog and this handler
										// returns, so the success popup is skipped.
										boolean conflict = isWorkCodeConflict(selStatus, applyToAll.isChecked());
										afterStatusSelectionCheckWorkCode(selStatus, value, applyToAll.isChecked());
										if(conflict)
											return;

										AlertDialog.Builder alert = new AlertDialog.Builder(PersonStatusActivity.this);
										alert.setCancelable(false);
										// The success popup's title depends on whether the status
										// is persistent. Tapping the popup's view or its back
										// button finishes the activity, because
										// afterStatusSelectionCheckWorkCode does not finish on the
										// comment path.
										if(selStatus.getMwStatus().getIsPersistent())
											alert.setTitle(PersonStatusActivity.this.getResources().getString(R.string.status_change_and_comment_title));
										else	
											alert.setTitle(PersonStatusActivity.this.getResources().getString(R.string.status_change_comment_title));
										View view = getLayoutInflater().inflate(R.layout.popup_success, null);
										view.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												PersonStatusActivity.this.finish();
											}
										});
										alert.setView(view);
										alert.setPositiveButton(PersonStatusActivity.this.getResources().getString(R.string.status_change_comment_back), 
						        			    new DialogInterface.OnClickListener() {
								        		    public void onClick(DialogInterface dialog, int whichButton) {
							        		    		PersonStatusActivity.this.finish();
								        		    }
						        			    });
										alert.show();
									}});

							// Cancelling the comment dialog closes the activity without any status
							// change.
							alert.setNegativeButton(PersonStatusActivity.this.getResources().getString(R.string.status_cancel),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									PersonStatusActivity.this.finish();
								}
							});

							alert.show();
						}
						else
							afterStatusSelectionCheckWorkCode(selStatus, "", applyToAll.isChecked());
					}
					
				}
			});

			// Cancelling the picker finishes with no status change.
			alert.setNegativeButton(PersonStatusActivity.this.getResources().getString(R.string.status_cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					PersonStatusActivity.this.finish();
				}
			});
			
			// The dialog is created before the item listener is attached so that the listener can
			// reach its positive button.
			final AlertDialog dialog = alert.create();
			//Selecting the status 100027 validates the dialog directly
			statusListView.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

	                Status status = ((StatusView)view).getStatus();
	                if(status.getStatusId() == 100027)
	                	dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	            }
	        });
			dialog.show();
		}
	}

	/**
	 * Returns true only if all of these hold: the new status has master id 13, apply-to-all is
	 * off, workCode is non-empty, an application default work code exists, and workCode differs
	 * from that default's name. Example: workCode "A12", default "B7", master 13, box unchecked
	 * gives true. The same inputs with the box checked, or with workCode "B7", give false.
	 */
	private boolean isWorkCodeConflict(Status selStatus, boolean applyToAll)
	{
		MframeApplication app = (MframeApplication)getApplication();
		return !(selStatus.getMwStatus().getMasterStatusId()!=13 || applyToAll
				|| workCode == null || workCode.equals("") || app.getDefaultWorkCode() == null
				|| workCode.equals(app.getDefaultWorkCode().getName()));
	}

	/**
	 * For each service in currentMfcServiceList whose parent id is above 0, loads the parent from
	 * the database and links it. The list must be non-null.
	 */
	private void fillParentServices(DatabaseHelper dh)
	{
		for(MfcService current:currentMfcServiceList)
			if(current.getParentMfcServiceId()>0)
			{
				MfcService parent = dh.getMfcService(current.getParentMfcServiceId());
				current.setParent(parent);
			}
	}

	/**
	 * Without a conflict, applies the status at once. With a conflict, opens a dialog where the
	 * user confirms or changes the work code, and the status is applied only when they validate.
	 */
	private void afterStatusSelectionCheckWorkCode(final Status selStatus, final String comment, final boolean applyToAll)
	{
		MframeApplication app = (MframeApplication)getApplication(); 
		if(!isWorkCodeConflict(selStatus, applyToAll))
		{		
			afterStatusSelectionFinal(selStatus, comment, applyToAll);
			// On the comment path the success popup is still to be shown by the caller, so
			// finishing here would close it.
			if(!selStatus.getMwStatus().isAskComment())
				finish();
			return;
		}
		else
		{
			Log.e("PersonStatusActivity", "WORK CODE CONFLICT, ASK confirmation");
			//Ask for workcode, prefill with current selection
			AlertDialog.Builder workCodeAlertBuilder = new AlertDialog.Builder(PersonStatusActivity.this);
			workCodeAlertBuilder.setCancelable(false);
			workCodeAlertBuilder.setTitle(this.getResources().getString(R.string.mf_tw_workcode_conflict_title));
			
			final LinearLayout alertContent = (LinearLayout) this.getLayoutInflater().inflate(R.layout.fin_code_conflict, null);
			// Only financial codes with a non-null, non-empty name are offered as suggestions.
			final ArrayList<MfcFinancialCode> finCodes = DatabaseHelper.getInstance(this).getDistinctMfcFinancialCodes(" where mfc.name is not null and mfc.name!=''");
			Log.d("TeamMgrActivity", "finCodes : "+finCodes.size());
            TextView label = (TextView) alertContent.findViewById(R.id.nameLabel);
            label.setText(this.getResources().getString(R.string.mf_tw_workcode_conflict_msg));
            
			final CustomAutoCompleteView workCodeInput = (CustomAutoCompleteView) alertContent.findViewById(R.id.fincodeval);

			workCodeInput.setSingleLine(true);
			
			// Die Cost code Eingabe

			final WorkCodeListAdapter adapter = new WorkCodeListAdapter(this, R.layout.fin_code_view, finCodes);
			// Suggestions are driven by WorkCodeAutoCompleteChangeListener using the
			// WorkCodeListAdapter over the distinct codes.
			workCodeInput.addTextChangedListener(new WorkCodeAutoCompleteChangeListener(this, workCodeInput, adapter, ""));
			// Replaces the field text with the picked code's name rather than keeping any partial
			// text the user typed.
			workCodeInput.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					MfcFinancialCode selected = (MfcFinancialCode) arg0.getAdapter().getItem(arg2);
					workCodeInput.setText("");
					workCodeInput.append(selected.getName());
				}
			});

			// Pre-fills the current work code while the adapter is still null. Because no
			// suggestion source is attached yet, the pre-fill cannot open a suggestion list.
			workCodeInput.append(workCode);
			workCodeInput.setAdapter((ArrayAdapter)null);
			workCodeInput.requestFocus();

			//Attach the suggestion adapter after a short delay
			Handler handler = new Handler(){
			     // Runs on the main looper about 200 ms later and attaches the real adapter to the
			     // field passed in msg.obj.
			     @Override
			     public void handleMessage(Message msg) {
			         AutoCompleteTextView autoComplView = (AutoCompleteTextView) msg.obj;
			         autoComplView.setAdapter(adapter);
			     }
			 };
			 // The message is obtained from mHandler, but sendMessageDelayed on the local handler
			 // makes that handler its target, so handleMessage above receives it.
			 Message msg = mHandler.obtainMessage();
			 msg.obj = workCodeInput;
			 handler.sendMessageDelayed(msg, 200);
			
			final MfcFinancialCode defaultWorkCode = app.getDefaultWorkCode();
			final String[] CODES;	    
		    final ListView listView;
		    TextView curLocationFinCodes = null;
		    
			// When an application default work code with a non-empty name exists, a one-row list
			// showing it is added under the input. That row gives a one-tap way to switch to the
			// default.
			if(defaultWorkCode != null && !"".equals(defaultWorkCode.getName()))
			{
				CODES = new String[ ]{defaultWorkCode.getName()};
			    
		        curLocationFinCodes = new TextView(this);
		        curLocationFinCodes.setText(this.getResources().getString(R.string.mf_tw_workcode_conflict_cur));
		        
		        listView = new ListView(this);
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String> 
				(this, R.layout.simplerow, CODES);
				listView.setAdapter(listAdapter);
				listView.setTextFilterEnabled(true); 
				
		        LinearLayout shortList = (LinearLayout) alertContent.findViewById(R.id.shortList);
				shortList.addView(curLocationFinCodes);
				shortList.addView(listView);
			}
			else
			{
				listView = null;
			}

			DialogInterface.OnClickListener o = null;
			workCodeAlertBuilder.setView(alertContent);
			// Validate: the typed code is upper-cased and stored in workCode. If it differs from
			// the previous code ignoring case, fcAssignmentId is cleared because the old
			// assignment belongs to the old code. Example: "ab1" against "AB1" keeps the id; "ab2"
			// resets it to 0.
			workCodeAlertBuilder.setPositiveButton(this.getResources().getString(R.string.mf_tw_workcode_conflict_validate), o = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					String chosen = workCodeInput.getText().toString().toUpperCase();
					if (!chosen.equalsIgnoreCase(workCode))
						fcAssignmentId = 0;
					workCode = chosen;
					Log.d("PersonStatusActivity", "Chosen workcode after conflict : "+workCode);
					
					afterStatusSelectionFinal(selStatus, comment, applyToAll);
					finish();
				}
			});
			
			// Cancelling the conflict dialog finishes the activity without applying the status.
			workCodeAlertBuilder.setNegativeButton(this.getResources().getString(R.string.mf_tw_workcode_conflict_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					PersonStatusActivity.this.finish();
				}
			});
			
			final AlertDialog workCodeAlert = workCodeAlertBuilder.create();
			
			//The custom listener is set only if there is an in-place list of current codes
			if(listView != null)
			{
				// Tapping the default-code row copies its text into the input; the user still has
				// to press validate.
				listView.setOnItemClickListener(new OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		                
		                String compString = ((TextView)view).getText().toString();
		                workCodeInput.setText(compString);
		            }
		        });
			}
			workCodeAlert.show();
		}
	}

	/**
	 * Applies the status to reqPerson. When reqPerson is the driver and apply-to-all is on, it
	 * then applies the same status and comment to each team member that has a non-null status.
	 */
	private void afterStatusSelectionFinal(final Status selStatus, final String comment, final boolean applyToAll)
	{
		Log.d("PersonStatusActivity", "afterStatusSelectionFinal : "+selStatus.getName());
		

		handleStatusChange(selStatus, reqPerson, comment);

		//Apply to all if selected
		if(reqPerson.getMfcMobileWorkerId() == ((MframeApplication)getApplication()).getDriver().getMfcMobileWorkerId() && applyToAll)
		{
			for(TeamMember member:((MframeApplication)getApplication()).getTeamMembers())
			{
				if(member.getStatus() != null)
					handleStatusChange(selStatus, member, comment);
			}
		}
	}

	/**
	 * Records one person's change from their current status to newStatus. The target is resolved
	 * to the application's own driver or passenger object, so updates land there rather than on
	 * the passed copy. Persistent statuses emit a stop event for the old status and a start event
	 * for the new one, update the stored status, timesheets and, for the driver, tracking.
	 * Non-persistent statuses emit only a start event and keep the current status.
	 */
	public void handleStatusChange(final Status newStatus, final TeamMember reqPerson, final String comment)
	{
		MframeApplication app = (MframeApplication)getApplication();		
		// Driver detection compares mobile worker ids, not object identity.
		boolean isDriver = reqPerson.getMfcMobileWorkerId() == app.getDriver().getMfcMobileWorkerId();
		// A local copy, so defaulting it below never alters the workCode field.
		String workCodeName = workCode;
		TeamMember person;
		if(isDriver)
			person = app.getDriver();
		else
			person = app.getPassenger(reqPerson.getId());
		int startEventTypeId = newStatus.getMwStatus().getStartMwEventTypeId();
		int stopEventTypeId = 0;

		Status currentStatus = null;
		boolean isCurrentBlind = false;
		boolean isNewBlind = newStatus.getMwStatus().isBlind();
		// Captured before the work code is overwritten below, so that stopping the old timesheet
		// uses the code it was started with.
		String currentWorkCode = person.getWorkCode();
		String mfcServiceListStr = "";
		
		// With no current MwStatus, stopEventTypeId stays 0, so no stop event is sent and the old
		// status counts as not blind.
		if(person.getStatus() != null && person.getStatus().getMwStatus() != null)
		{
			currentStatus = person.getStatus();
			stopEventTypeId = person.getStatus().getMwStatus().getStopMwEventTypeId();
			isCurrentBlind = person.getStatus().getMwStatus().isBlind();
		}
		
		Log.d("PersonStatusActivity", "CURRENT status stop event id : "+stopEventTypeId);
		Log.d("PersonStatusActivity", "NEW status start event id : "+startEventTypeId);
		Log.d("PersonStatusActivity", "NEW status MwStatusId : "+newStatus.getMwStatus().getMwStatusId());
		
		//Pause ongoing work orders when leaving work status
		if(currentStatus != null && currentStatus.getMwStatus().getMasterStatusId() == 13)
		{
			// Ongoing work orders are paused when leaving master status 13, but only if the
			// "wo_start_blocked_when_ongoing_tasks" feature evaluates true (default false).
			HashMap appFeatures = DatabaseHelper.getInstance(PersonStatusActivity.this).getAppFeatureMap();
			if(MframeUtils.evalAppFeature("wo_start_blocked_when_ongoing_tasks", appFeatures, false))
			{
				Log.d("PersonStatusActivity", "Leaving work status. Pause ongoing work orders");	
				ArrayList<WorkOrder> m_workOrders = WorkOrderManager.getOngoingWorkOrders(PersonStatusActivity.this);
				for(WorkOrder wo:m_workOrders)
					WorkOrderManager.pauseWorkOrder(PersonStatusActivity.this, wo);
			}
		}
		
		//Check if entering work and get service information
		Log.d("PersonStatusActivity", "IS_DRIVER? : "+isDriver);
		// Entering master status 13 fills in defaults: a default fcAssignmentId when none is set,
		// and the default work code when none is given. It then stores the result on the driver or
		// passenger.
		if(newStatus.getMwStatus().getMasterStatusId() == 13)
		{
			if (fcAssignmentId == 0 && app.getDefaultFcAssignmentId() > 0)
				fcAssignmentId = app.getDefaultFcAssignmentId();
			
			if(workCodeName == null || workCodeName.equals("")){
				if (app.getDefaultWorkCode() != null)
				{
					workCodeName = app.getDefaultWorkCode().getName();
				}
			}
			
			// The literal string "null" is normalised to empty along with a real null.
			if(workCodeName == null || "null".equals(workCodeName))
				workCodeName = "";
			// The driver's code is stored through the application. A passenger gets both the code
			// and the fcAssignmentId on their own object.
			if(isDriver)
				app.setDriverWorkCode(workCodeName);
			else {
				person.setWorkCode(workCodeName);
				person.setFcAssignmentId(fcAssignmentId);
			}
			//Get the actual service string (mfcservice)
			if(currentMfcServiceList != null && currentMfcServiceList.size() > 0)
			{
				ArrayList<Integer> selected = new ArrayList<Integer>();
				for(MfcService current : currentMfcServiceList)
					selected.add(current.getMfcServiceId());
			    // Turns a list such as [3, 7] into "3, 7" by removing the brackets from
			    // ArrayList.toString(). The string is attached only to the non-persistent event
			    // below.
			    mfcServiceListStr = selected.toString();

			    mfcServiceListStr = mfcServiceListStr.substring(1, mfcServiceListStr.length()-1);
			}
		}

		Log.d("PersonStatusActivity", "Chosen status : "+newStatus.getStatusId()+" - "+newStatus.getName());
		boolean persistent = newStatus.getMwStatus().getIsPersistent();
		
		Log.d("PersonStatusActivity", "IS_PERSISTENT? : "+persistent);	
		Location currentLocation = app.getSelectedLocation();
		
		if(persistent) //persistent
		{
			Log.d("PersonStatusActivity", "Persistent status");	

			MwEvent stopEvent=null;
			MwEvent startEvent=null;

			if(person.getMfcServiceList() != null && person.getMfcServiceList().size() > 0)
			{
				ArrayList<Integer> selected = new ArrayList<Integer>();
				for(MfcService current : person.getMfcServiceList())
					selected.add(current.getMfcServiceId());
				String listString = selected.toString();

				listString = listString.substring(1, listString.length()-1);
			}
			
			if(stopEventTypeId > 0)
			{
				// Both events are built before the status is replaced, so their last field still
				// carries the old MwStatus id next to the new one. The location id is 0 when no
				// location is selected.
				stopEvent = new MwEvent(tagId, stopEventTypeId, person.getMfcMobileWorkerId(), 0, workCodeName, fcAssignmentId, (currentLocation!=null)?currentLocation.getId():0, newStatus.getMwStatus().getMwStatusId(), (person.getStatus() != null && person.getStatus().getMwStatus() != null)?person.getStatus().getMwStatus().getMwStatusId():0, comment);
				SyncService.reportLocation(PersonStatusActivity.this, stopEvent, isCurrentBlind, true);
			}
			if(startEventTypeId > 0)
			{
				startEvent = new MwEvent(tagId, startEventTypeId, person.getMfcMobileWorkerId(), 0, workCodeName, fcAssignmentId, (currentLocation!=null)?currentLocation.getId():0, newStatus.getMwStatus().getMwStatusId(), (person.getStatus() != null && person.getStatus().getMwStatus() != null)?person.getStatus().getMwStatus().getMwStatusId():0, comment);
				SyncService.reportLocation(PersonStatusActivity.this, startEvent, isNewBlind, true);
			}
				
			// The driver's status goes through the application; a passenger's is set on the object
			// and then saved to the database below.
			if(isDriver)
				app.setCurrentStatus(newStatus);
			else
				person.setStatus(newStatus);
			
			DatabaseHelper dh = DatabaseHelper.getInstance(PersonStatusActivity.this);
			//Update passenger status in DB
			if(isDriver == false)
				dh.insertOrUpdatePassenger(person);
				
			//Workorder and timesheet section
			//Stop activity / work order / timesheet on previous task if applicable
			if(currentStatus != null && currentStatus.getMwStatus().getMasterStatusId() == 13)
			{
				// The timesheet for the old master-13 status is stopped with the work code
				// captured before this change.
				TimeSheetHelper.handleTimeSheetStopActivity(PersonStatusActivity.this, currentStatus, stopEvent, person, currentWorkCode, 0);
			}
			
			if(newStatus.getMwStatus().getMasterStatusId() == 13)
			{
				//Start new timesheet
				TimeSheetHelper.handleTimeSheetStartActivity(PersonStatusActivity.this, newStatus, startEvent, person, workCodeName, 0);
			}
	
			if(isDriver)
			{
				//Tracking frequency configuration
				int trackingFreq = newStatus.getMwStatus().getTrackingFrequency();
				// A positive frequency is saved as the "tracking_interval" parameter and tracking
				// is restarted with it. Zero or less turns tracking off.
				Log.d("PersonStatusActivity", "TRACKING_FREQUENCY : "+trackingFreq);
				if(trackingFreq>0)
				{
					dh.updateParamValue("tracking_interval", String.valueOf(trackingFreq));
					// Tracking is started with a separate MwEvent of type 1 that carries only the
					// tag and worker id.
					SyncService.activateTracking(getApplicationContext(), new MwEvent(tagId, 1, person.getMfcMobileWorkerId(), 0, "", 0, 0, 0, 0, ""), trackingFreq);
				}
				else
				{
					SyncService.deactivateTracking();
				}
				// Only the driver's change refreshes the header; every change ends with the
				// passenger broadcast below.
				app.broadcastHeaderChange();
			}
		}
		else //not persistent, only report new status
		{
			Log.d("PersonStatusActivity", "Not persistent status, no status update, generate event type id : "+newStatus.getMwStatus().getStartMwEventTypeId());
			// Nothing is reported when the status has no start event type. The person's stored
			// status is never changed on this branch.
			if(newStatus.getMwStatus().getStartMwEventTypeId() > 0)
			{
				MwEvent evt = new MwEvent(tagId, startEventTypeId, person.getMfcMobileWorkerId(), 0, workCodeName, fcAssignmentId, (currentLocation!=null)?currentLocation.getId():0, newStatus.getMwStatus().getMwStatusId(), (person.getStatus() != null && person.getStatus().getMwStatus() != null)?person.getStatus().getMwStatus().getMwStatusId():0, comment);
				evt.setMfcServiceIdList(mfcServiceListStr);
				SyncService.reportLocation(PersonStatusActivity.this, evt, isNewBlind, true);
			}
		}
	
		// The new status's start form takes priority. The old status's stop form is opened only
		// when the new one defines none.
		if(newStatus.getMwStatus().getStartFormTypeId() > 0)
		{
			//Launch new activity - we need a workorder first
			launchFormActivity(newStatus.getMwStatus().getStartFormTypeId());
		}
		else if( (currentStatus != null) && currentStatus.getMwStatus().getStopFormTypeId() > 0)
		{
			//Launch new activity - we need a workorder first
			launchFormActivity(currentStatus.getMwStatus().getStopFormTypeId());
		}
		// Sent on every path, whether or not an event or form was produced.
		app.broadcastPassengerUpdate();
	}

	/**
	 * Opens a new form of the given type on the current work order. It does nothing when no work
	 * order can be found or created.
	 */
	private void launchFormActivity(int formTypeId)
	{
		WorkOrder wo = getCurrentWorkOrder(formTypeId);
		if(wo == null)
			return;

		DatabaseHelper dh = DatabaseHelper.getInstance(PersonStatusActivity.this);
		Form currentForm = new Form();
		currentForm.setCreationDate(new Date(SyncService.getCurrentSysDate()));
		currentForm.setFormTypeId(formTypeId);
		currentForm.setFormType(dh.getFormType(currentForm.getFormTypeId()));
		currentForm.setWorkOrderId(wo.getId());
		// The id returned by the insert is cast to int and stored on the form before it becomes
		// the application's current form.
		long res = dh.insertForm(currentForm);
		currentForm.setId((int)res);
		((MframeApplication)getApplication()).setCurrentForm(currentForm);

		//Go to form context
		Intent startNewActivityOpen = new Intent(PersonStatusActivity.this, WorkOrderFormTabFragmentActivity.class);
		// The form screen reads the current form and work order set on the application above.
		startActivity(startNewActivityOpen);
	}

	/**
	 * Finds the work order for the form type's service whose reference equals the default work
	 * code's name, creating one if absent, and makes it current. Returns null when there is no
	 * default work code or its name is empty.
	 */
	private WorkOrder getCurrentWorkOrder(int formTypeId)
	{
		MframeApplication app = (MframeApplication)getApplicationContext();
		MfcFinancialCode finCode = app.getDefaultWorkCode();
		if(finCode == null || finCode.getName().equals(""))
			return null;
		DatabaseHelper dh = DatabaseHelper.getInstance(PersonStatusActivity.this);
		FormType formType = dh.getFormType(formTypeId);
		MfcService serv = dh.getMfcService(formType.getMfcServiceId());
		// Single quotes in the code name are doubled for the SQL literal; for example AB'12
		// becomes AB''12.
		WorkOrder wo = dh.getWorkOrder(" where MFC_SERVICE_ID="+formType.getMfcServiceId()+" and REF_NUMBER='"+finCode.getName().replace("'", "''")+"'"); 

		if(wo == null)
		{
			// A new order's reference is "New " plus the current time, for example "New 05/03/24
			// 14:30". Its description comes from the service's string id, with the service
			// description as fallback.
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm");
			String refNumber = "New "+formatter.format(new Date());
			
			String description = MframeUtils.getStrValue(DatabaseHelper.getInstance(PersonStatusActivity.this), serv.getStrId(), serv.getDescription());

			wo = new WorkOrder(0, 
	    			0, serv.getMfcServiceId(), new Date(), new Date(), description,
	    			refNumber, 0, 0, 0, 3, refNumber, "", 0, new Date(), 0, 0, 0, "", 0, 0, "", "");
			dh.insertWorkOrder(wo);
			Log.d("WorkOrderListActivity", "New work order created, id : : "+wo.getId());
		}
		// An existing or newly created order becomes the application's current work order before
		// it is returned.
		app.setCurrentWorkOrder(wo);
	
		return wo;
	}

	/**
	 * Orders statuses with higher master status ids first; for example, a master 13 status sorts
	 * before a master 11 one.
	 */
	public class CustomComparator implements Comparator<Status> {

		@Override
		public int compare(Status s1, Status s2)
		{
			if(s1.getMwStatus().getMasterStatusId() > s2.getMwStatus().getMasterStatusId())
				return -1;
			if(s1.getMwStatus().getMasterStatusId() < s2.getMwStatus().getMasterStatusId())
				return 1;
			// Within the same master id, the lower status level comes first. Equal levels return
			// -1 instead of 0.
			if(s1.getMwStatus().getActualStatusLevel() > s2.getMwStatus().getActualStatusLevel())
				return 1;
			return -1;
		}

	}


}
