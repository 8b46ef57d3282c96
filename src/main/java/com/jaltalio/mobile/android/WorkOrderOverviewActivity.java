/*
 * Builds the overview screen for the application's current work order entirely in code. It shows a
 * clickable summary that opens the description, then reference, start-time and vehicle lines, a
 * contact block, and action rows for navigation, attached documents and forms. The work order is
 * read from MframeApplication. When it is missing or has no service, the activity finishes. Forms
 * chosen here reach the next screen through setCurrentForm on the application, not through intent
 * extras. onActivityResult either passes result codes 2 and 99 up or relaunches this screen so it
 * is rebuilt from the current state.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.BusinessTier;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.MfcCustomer;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.view.WorkOrderView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WorkOrderOverviewActivity extends MframeBaseActivity {

	/**
	 * Used as the log tag only where stored forms are matched against form types; other log calls
	 * pass literal tags.
	 */
	private static String TAG = WorkOrderOverviewActivity.class.getName();
	/**
	 * Holds the work order's own address, or the location's full address when that one is null or
	 * empty. The navigation click listener reads this field at click time rather than a copy.
	 */
	private String address = "";
	/**
	 * Overwritten by whichever business tier's phone was shown last; in this class it is only
	 * tested for null before adding the phone line.
	 */
	private String phone = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        
        setContentView(R.layout.work_order_overview);

		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		fillHeader(header);
        fillMainMenu(5);
        
		LinearLayout container = (LinearLayout) findViewById(R.id.overviewLayout1);
		
		// Declared final because several click listeners below capture it. The return after
		// finish() matters because finish() does not stop onCreate, so without it the null work
		// order would be dereferenced below.
		final WorkOrder workOrder = ((MframeApplication) getApplication()).getCurrentWorkOrder();
		if( workOrder == null ) {
			Log.d( "WOOverviewActivity", "WorkOrder is null, finish activity" );
			finish();
			return;
		}
		
		// Without a service the else branch at the end finishes the activity, so no partial screen
		// is shown.
		if (workOrder != null && workOrder.getMfcService() != null) {
			final LinearLayout topLinearLayout = new LinearLayout(
					getApplicationContext());
			topLinearLayout.setOrientation(LinearLayout.VERTICAL);
			topLinearLayout.setPadding(0, 0, 0, 15);
			
			final WorkOrderView taskView = new WorkOrderView(
					getApplicationContext(), "");

			taskView.populateFrom(this, workOrder);
			taskView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog is built on the activity rather than the application context,
					// because a dialog needs an activity window to attach to.
					AlertDialog.Builder alert = new AlertDialog.Builder(
							WorkOrderOverviewActivity.this);

					// Not cancelable, so back or an outside touch does not close it; only the
					// button does. The button's empty listener is enough because the dialog
					// dismisses itself after a button click.
					alert.setCancelable(false);
					alert.setTitle(getResources().getString(
							R.string.wo_description_pop_title));
					alert.setMessage(workOrder.getDescription());

					alert.setPositiveButton(getResources().getString(
							R.string.wo_description_pop_back),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					// Skips showing the dialog while the activity is finishing, since a dialog
					// shown on a finishing activity has no valid window to attach to.
					if( !WorkOrderOverviewActivity.this.isFinishing() ) {
						alert.show();
					}
				}
			});

			topLinearLayout.addView(taskView);

			// The reference line appears only when the reference is neither null nor empty.
			if (workOrder.getRefNumber() != null
					&& !workOrder.getRefNumber().equals("")) {
				TextView refTextView = new TextView(this);
				refTextView.setText(getResources().getString(R.string.wo_ref)
						+ " " + workOrder.getRefNumber());
				refTextView.setTextAppearance(getApplicationContext(),
						R.style.formSectionTitle);
				refTextView.setPadding(5, 5, 0, 5);

				topLinearLayout.addView(refTextView);
			}

			// statusId is read once here and reused later to pick the action rows. The start line
			// needs both a start time and one of statuses 3, 4, 23, 25 or 8, so a start time alone
			// with status 5 shows nothing.
			int statusId = workOrder.getWomStatus();
			if (workOrder.getRepStartTime() != null
					&& (statusId == 3 || statusId == 4 || statusId == 23
							|| statusId == 25 || statusId == 8)) {
				// Pattern gives day/month/year with a 24-hour clock and seconds, in the device's
				// default locale and time zone.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm:ss");

				TextView textViewStatus = new TextView(this);
				textViewStatus.setText(getResources().getString(
						R.string.wo_started_on)
						+ " " + formatter.format(workOrder.getRepStartTime()));
				textViewStatus.setTextAppearance(getApplicationContext(),
						R.style.formSectionTitle);
				textViewStatus.setPadding(5, 5, 0, 5);
				topLinearLayout.addView(textViewStatus);
			}
			
			if( workOrder.getMfcVehicle() != null ) {
				TextView refTextView = new TextView(this);
				refTextView.setText(getResources().getString(R.string.wo_vehicle)
						+ " " + workOrder.getMfcVehicle().getFullName());
				refTextView.setTextAppearance(getApplicationContext(),
						R.style.formSectionTitle);
				refTextView.setPadding(5, 5, 0, 5);

				topLinearLayout.addView(refTextView);
			}
			
			// The two flags decide whether contactLayout is attached. businessTierExists also
			// decides whether the fallback block built from the work order's own business tier is
			// added.
			boolean businessTierExists = false;
			boolean locationExists = false;
			
			LinearLayout contactLayout = new LinearLayout(getApplicationContext());
			contactLayout.setOrientation(LinearLayout.VERTICAL);
			contactLayout.setGravity(Gravity.LEFT);
			contactLayout.setPadding(0,20,0,0);
			
			TextView textViewContact = new TextView(this);
			textViewContact.setText(getResources().getString(R.string.wo_contact_info));
			textViewContact.setTextAppearance(getApplicationContext(),R.style.formSectionTitle);
			textViewContact.setPadding(5, 5, 0, 5);
			contactLayout.addView(textViewContact);
			
			MfcCustomer cust = workOrder.getMfcCustomer();
			Log.d("WorkOrderListActivity", "WO CUST : " + cust);
			// The customer's company name and number go into contactLayout but set neither flag.
			// If they are the only contact data, the block is built and then not attached.
			if (cust != null && cust.getBusinessTier() != null)  {
				// company name and reference
				TextView textView = new TextView(this);
				textView.setPadding(5, 5, 0, 5);
				textView.setText(getResources().getString(R.string.wo_contact_cname) + cust.getBusinessTier().getCompanyName());
				contactLayout.addView(textView);

				TextView textView2 = new TextView(this);
				textView2.setPadding(5, 5, 0, 5);
				textView2.setText(getResources().getString(R.string.wo_contact_cref) + cust.getBusinessTier().getCompanyNr());
				contactLayout.addView(textView2);
			}
			
			// Starts from the work order's own address; the location's address is used below only
			// when this one is null or empty.
			address = workOrder.getAddress();
			
			Location location = workOrder.getLocation();
			Log.d("WorkOrderListActivity", "WO LOCATION : " + location);
			if( location != null ) {
				Log.d("SyncTask","Location bt : " + location.getBusinessTierId() + "/" + location.getBusinessTier());
				BusinessTier bt = location.getBusinessTier();
				if(  bt != null ) {
					businessTierExists = true;
					
					// contact name
					TextView textView = new TextView(this);
					textView.setPadding(5, 5, 0, 5);
					textView.setText(getResources().getString(R.string.wo_contact_fname) + bt.getFirstName());
					contactLayout.addView(textView);

					TextView textView2 = new TextView(this);
					textView2.setPadding(5, 5, 0, 5);
					textView2.setText(getResources().getString(R.string.wo_contact_lname) + bt.getLastName());
					contactLayout.addView(textView2);

					// contact phone
					phone = bt.getPhone();
					// Only null is filtered, so an empty phone string still adds a phone line with
					// just the label.
					if( phone != null ) {
						TextView textView4 = new TextView(this);
						textView4.setPadding(5, 5, 0, 5);
						textView4.setText(getResources().getString(R.string.wo_contact_phone) + bt.getPhone());
						contactLayout.addView(textView4);
					}
				}
				
				// add address
				if( location.getFullAddress() != null && (address == null || address.equals(""))) {
					address = location.getFullAddress();
				}
			}
			
			// locationExists becomes true for any non-empty address, including the work order's
			// own address when there is no Location at all.
			if( address != null && !address.equals("")) {
				locationExists = true;
				TextView textView3 = new TextView(this);
				textView3.setPadding(5, 5, 0, 5);
				textView3.setText(getResources().getString(R.string.wo_contact_address) + address);
				contactLayout.addView(textView3);
			}
			
			// dont show contact widget if no data exists
			if( businessTierExists || locationExists ) {
				topLinearLayout.addView(contactLayout);
			}
			
			// location has no business tier: use the work order's one
			if( !businessTierExists && workOrder.getBusinessTierId() > 0 ) {
				BusinessTier bt = workOrder.getBusinessTier();
				LinearLayout reqLayout = new LinearLayout(getApplicationContext());
				reqLayout.setOrientation(LinearLayout.VERTICAL);
				reqLayout.setGravity(Gravity.LEFT);
				reqLayout.setPadding(0,20,0,0);
				
				TextView textViewReq = new TextView(this);
				textViewReq.setText(getResources().getString(R.string.wo_contact_info));
				textViewReq.setTextAppearance(getApplicationContext(),R.style.formSectionTitle);
				textViewReq.setPadding(5, 5, 0, 5);
				reqLayout.addView(textViewReq);
				
				// contact name
				TextView textView = new TextView(this);
				textView.setPadding(5, 5, 0, 5);
				textView.setText(getResources().getString(R.string.wo_contact_fname) + bt.getFirstName());
				reqLayout.addView(textView);

				TextView textView2 = new TextView(this);
				textView2.setPadding(5, 5, 0, 5);
				textView2.setText(getResources().getString(R.string.wo_contact_lname) + bt.getLastName());
				reqLayout.addView(textView2);

				// contact phone
				phone = bt.getPhone();
				if( phone != null ) {
					TextView textView4 = new TextView(this);
					textView4.setPadding(5, 5, 0, 5);
					textView4.setText(getResources().getString(R.string.wo_contact_phone) + bt.getPhone());
					reqLayout.addView(textView4);
				}
				topLinearLayout.addView(reqLayout);
			}
			
			// The navigation row exists only when some non-empty address was found above.
			if( address != null && !address.equals("")) {
				View navigateLayout = LayoutInflater.from(this).inflate(
						R.layout.action_layout, null);
				navigateLayout.setPadding(0, 20, 0, 20);

				ImageView navlogo = (ImageView) navigateLayout
						.findViewById(R.id.actionImage);
				navlogo.setImageDrawable(getApplicationContext()
						.getResources().getDrawable(
								R.drawable.action_navigatetodest));

				TextView navtext = (TextView) navigateLayout
						.findViewById(R.id.text);
				navtext.setText(getResources().getString(R.string.wo_act_navigate));

				navigateLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundResource(R.drawable.list_selector_even);

						// The package lookup only writes a debug line when it succeeds; a missing
						// package is caught and navigation proceeds either way.
						try {
							getPackageManager().getApplicationInfo("net.osmand", 0);
							boolean isOsmandInstalled = true;
							Log.d("WorkOrderMenuActivity", "isOsmandInstalled:" + isOsmandInstalled);
						} catch (PackageManager.NameNotFoundException ne) {
							// OsmAnd is not installed
						}

						try {
							// The address is sent as a free-text query in a geo: URI, so
							// ACTION_VIEW goes to whatever installed app handles that scheme.
							// finish() runs only when starting it does not throw;
							// ActivityNotFoundException is logged and the screen stays.
							String uri = "geo:0,0?q=" + address;

							Intent startNewActivityOpen = new Intent(
									android.content.Intent.ACTION_VIEW, Uri
											.parse(uri));
							startActivityForResult(startNewActivityOpen, 0);
							finish();
						} catch( ActivityNotFoundException afne ) {
							Log.e("WorkOrderMenuActivity", "Navigation failed", afne );
						}
					}
				});
				topLinearLayout.addView(navigateLayout);
			}
			
			
			
			// The attached-documents row is always added. Opening it does not finish this
			// activity, so returning lands back here through onActivityResult.
			View docsLayout = LayoutInflater.from(this).inflate(
					R.layout.action_layout, null);
			docsLayout.setPadding(0, 20, 0, 20);

			ImageView doclogo = (ImageView) docsLayout
					.findViewById(R.id.actionImage);
			doclogo.setImageDrawable(getApplicationContext()
					.getResources().getDrawable(
							R.drawable.action_attached_docs));

			TextView doctext = (TextView) docsLayout
					.findViewById(R.id.text);
			doctext.setText(getResources().getString(
					R.string.wo_act_attachedDoc));

			docsLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					v.setBackgroundResource(R.drawable.list_selector_even);
					Intent startNewActivityOpen = new Intent(
							WorkOrderOverviewActivity.this,
							AttachedDocExtListActivity.class);
					startActivityForResult(startNewActivityOpen, 0);
				}
			});
			topLinearLayout.addView(docsLayout);

			View actionLayout = LayoutInflater.from(this).inflate(
					R.layout.action_layout, null);
			actionLayout.setPadding(0, 20, 0, 20);

			ImageView logo = (ImageView) actionLayout
					.findViewById(R.id.actionImage);
			logo.setImageDrawable(getApplicationContext().getResources()
					.getDrawable(R.drawable.action_options));

			TextView text = (TextView) actionLayout
					.findViewById(R.id.text);
			
			// Form types for the service are loaded once per onCreate. The status 23/3 branch
			// below iterates this list, while the status 1/2/7 branch queries the types again.
			final ArrayList<FormType> formTypes = 
					DatabaseHelper.getInstance(this).getFormTypes( workOrder.getMfcServiceId() );
			
			// Exactly one of three behaviours is wired to the action row. More than one form type
			// wins over status: a service with two types and status 32 gets the edit behaviour,
			// not the menu. Otherwise statuses 1, 2, 7 and 32 open the menu, and every other
			// status opens the form list.
			if( formTypes.size() > 1 ) {
				text.setText(getResources().getString(R.string.wo_act_edit));

				actionLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundResource(R.drawable.list_selector_even);

						try {
							DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderOverviewActivity.this);
							
							// see what forms were added for this WO so far
							ArrayList<Form> m_storedForms = dh.getForms( workOrder.getId() );				
							
							int statusId = workOrder.getWomStatus();
							// For statuses 1, 2 and 7, an existing form is resumed or a new one is
							// started. Only the first stored form is used; its field data is
							// loaded and attached before it becomes the current form.
							if( statusId == 1 || statusId == 2 || statusId == 7 ) {
								if( m_storedForms.size() > 0 ) {
									Log.d( "WorkOrderMenuActivity", "Found forms in database for WO:" + m_storedForms.size() );
									Form storedForm = m_storedForms.get(0);
		
									// load form data
									ArrayList<FormData> fdList = dh.getFormDatas( storedForm.getId() );
									Log.d( "WorkOrderMenuActivity", "Found form datas:" + fdList.size() );
									for( FormData fd : fdList ) {
										Log.d( "WorkOrderMenuActivity", "Found form data:" + fd.getFieldName() + " - " +  fd.getFieldData() );
									}				
									storedForm.setFormDatas(fdList);
		
									((MframeApplication) WorkOrderOverviewActivity.this.getApplication()).setCurrentForm( storedForm );
		
									Intent startNewActivityOpen = new Intent(
											WorkOrderOverviewActivity.this,
											WorkOrderFormTabFragmentActivity.class);
									Bundle bun = new Bundle();
									bun.putString("mode", "editwo");
									startNewActivityOpen.putExtras(bun);
									startActivityForResult(startNewActivityOpen, 0);
									finish();
		
								} else {
		
									// With no stored form, a new unsaved form of the first form
									// type is made current. This path does not call finish(), and
									// if the re-query returns no types nothing happens.
									ArrayList<FormType> m_formTypes = dh.getFormTypes(workOrder.getMfcServiceId());
		
									if (m_formTypes.size() > 0) {
										Form currentForm = createNewForm(m_formTypes.get(0));
										((MframeApplication) WorkOrderOverviewActivity.this.getApplication()).setCurrentForm(currentForm);
										Intent startNewActivityOpen = new Intent(
												WorkOrderOverviewActivity.this,
												WorkOrderFormTabFragmentActivity.class);
										Bundle bun = new Bundle();
										bun.putString("mode", "editwo");
										startNewActivityOpen.putExtras(bun);
										startActivityForResult(startNewActivityOpen, 0);								
									}
		
								}
							} else if( (statusId == 23 || statusId == 3) && !workOrder.getMfcService().isOneShot() ) {
								// open the first form type that has not been submitted yet
								for (FormType type : formTypes) {
									boolean isSubmitted = false;
									Form existingForm = null;
									// Every stored form is checked, so if several forms share a
									// type, existingForm ends up as the last match. One matching
									// form with a submit date marks the whole type as submitted.
									for( Form form : m_storedForms ) {
										if( form.getFormTypeId() == type.getFormTypeId()) {
											Log.d(TAG,"Form type:"+type.getName()+" has already been submitted" );
											existingForm = form;
											if( form.getSubmitDate() != null ) {
												isSubmitted = true;												
											}
										}
									}
									if( isSubmitted ) {
										continue;
									}
									
									
									if( existingForm != null ) {									
										((MframeApplication) WorkOrderOverviewActivity.this.getApplication()).setCurrentForm(existingForm);
									} else {
										((MframeApplication) WorkOrderOverviewActivity.this.getApplication()).setCurrentForm(createNewForm(type));
									}
									
									// Unlike the other form paths, this intent carries no "mode"
									// extra and this activity is not finished.
									Intent startNewActivityOpen = new Intent(WorkOrderOverviewActivity.this,
											WorkOrderFormTabFragmentActivity.class);
									startActivityForResult(startNewActivityOpen, 0);
									break;
								}
							} else {
								Intent startNewActivityOpen = new Intent(
										WorkOrderOverviewActivity.this,
										WorkOrderFormListActivity.class);
								startActivityForResult(startNewActivityOpen, 0);
								finish();
							}
						} catch (ActivityNotFoundException e) {
							Log.e("WOrderOverviewActivity",
									"Call WorkOrderFormTabFragmentActivity failed",
									e);
						}

					}
				});
			} else if( statusId == 1 || statusId == 2 || statusId == 7 || statusId == 32) {
				text.setText(getResources().getString(R.string.wo_act_act));

				actionLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundResource(R.drawable.list_selector_even);

						try {

							Intent startNewActivityOpen = new Intent(
									WorkOrderOverviewActivity.this,
									WorkOrderMenuActivity.class);
							startActivityForResult(startNewActivityOpen, 0);
						} catch (ActivityNotFoundException e) {
							Log.e("WOrderOverviewActivity",
									"Call WorkOrderMenuActivity failed", e);
						}

					}
				});
			} else {
				
				// Picks the "view" label for status 4, or for status 5 when at least one form was
				// sent or is waiting to be sent; every other status gets the plain form label. The
				// click behaviour is the same either way.
				if( statusId == 4 || (statusId == 5 && 
					(workOrder.getFormsSent() > 0 || workOrder.getFormsToSend() > 0)) ) {
					text.setText(getResources().getString(R.string.wo_act_form_view));
				} else {
					text.setText(getResources().getString(R.string.wo_act_form));
				}

				actionLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundResource(R.drawable.list_selector_even);

						try {
							// Only the first click, while no start time exists, marks the work
							// order as started. The time comes from SyncService's clock. Status 23
							// goes on the mobile worker record, which is saved on its own; without
							// one, status 3 goes on the work order. The work order is saved in
							// both cases, and later clicks skip this block.
							if( workOrder.getRepStartTime() == null ) {
								DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderOverviewActivity.this);
								
								workOrder.setRepStartTime(new Date(SyncService.getCurrentSysDate()));
								if( workOrder.getWoMobileWorker() != null ) {
									workOrder.getWoMobileWorker().setStatusId(23);
									dh.updateWoMobileWorker(workOrder.getWoMobileWorker());
								} else {
									workOrder.setStatusId(3);
								}
								
								// store the info on WO
								dh.updateWorkOrder(workOrder, 0);
							}
							
							Intent startNewActivityOpen = new Intent(
									WorkOrderOverviewActivity.this,
									WorkOrderFormListActivity.class);
							startActivityForResult(startNewActivityOpen, 0);
							finish();
						} catch (ActivityNotFoundException e) {
							Log.e("WOrderOverviewActivity",
									"Call WorkOrderMenuActivity failed", e);
						}

					}
				});
			}
			topLinearLayout.addView(actionLayout);
			// a started work order reaches its menu too (checkout)
			if( statusId == 23 || statusId == 3 || statusId == 25 ) {
				View menuLayout = LayoutInflater.from(this).inflate(R.layout.action_layout, null);
				menuLayout.setPadding(0, 20, 0, 20);
				((ImageView) menuLayout.findViewById(R.id.actionImage)).setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.action_options));
				((TextView) menuLayout.findViewById(R.id.text)).setText(getResources().getString(R.string.wo_act_act));
				menuLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivityForResult(new Intent(WorkOrderOverviewActivity.this, WorkOrderMenuActivity.class), 0);
					}
				});
				topLinearLayout.addView(menuLayout);
			}
			// The whole built tree is attached once, after every row has been added in display
			// order.
			container.addView(topLinearLayout);
		} else {
			finish();
		}
		
	}
	
	/**
	 * Builds an unsaved form whose creation date comes from SyncService's clock and which carries
	 * both the type id and the type object. It is not written to the database here; callers hand
	 * it on through setCurrentForm.
	 */
	private Form createNewForm( FormType ft ) {
		Form newForm = new Form();
		newForm.setCreationDate(new Date(SyncService.getCurrentSysDate()));
		newForm.setFormTypeId(ft.getFormTypeId());
		newForm.setFormType(ft);		
		return newForm;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("WOrderOverviewActivity", "onActivityResult:" + resultCode);
		// Result codes 2 and 99 are passed up unchanged and this screen closes, so a chain of
		// screens can unwind back to the caller.
		if (resultCode == 2) {
			setResult(2);
			finish();
		} else if( resultCode == 99 ) {
			setResult(99);
			finish();
		} else {
			// Any other result, including a plain back press that returns 0, relaunches this
			// activity with its own intent and finishes the current one. onCreate then rebuilds
			// every row from the application's current work order, picking up status changes made
			// by the child screen.
			startActivityForResult(getIntent(), 0);
			finish();
		}
	}

}
