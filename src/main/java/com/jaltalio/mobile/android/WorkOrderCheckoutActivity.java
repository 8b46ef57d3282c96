/*
 * Runs the final review and submission of the application's current form. It shows the form
 * read-only, collects technician and customer signatures and customer contact details, and then
 * submits. onCreate either builds a per-section review for a few form types or validates the form
 * generically; for quick-checkout or one-shot services it can skip the review and go straight to a
 * dialog, a signature screen or submission. Dialog buttons and child activities report back
 * through onActivityResult, where location, quick-signature and some customer-signature results
 * lead to checkout followed by afterCheckoutSuccess. The current form and work order are read from
 * the application object at each use, and signature bitmaps arrive through static fields of the
 * signature activities.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.application.StatusManager;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.fragments.WorkOrderFormFragment;
import com.jaltalio.mobile.android.location.LocationService;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormSection;
import com.jaltalio.mobile.android.model.MwEvent;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.timesheet.TimeSheetHelper;
import com.jaltalio.mobile.android.util.MframeUtils;
import com.jaltalio.mobile.android.view.MFPictureView;
import com.jaltalio.mobile.android.view.bemaintenance.BMActivityView;
import com.jaltalio.mobile.android.view.bemaintenance.BMMaterialView;
import com.jaltalio.mobile.android.view.model.MFPicture;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMActivity;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The caller can read the outcome from the result code. It is 2 after a finished checkout or after
 * an incomplete section was reported, and 3 after failed validation or a declined confirmation. It
 * is 99 when a child activity returned 99. Other exits, such as the back key, finish without
 * setting a result.
 */
public class WorkOrderCheckoutActivity extends MframeBaseActivity {

	/**
	 * Request codes passed to startActivityForResult and dispatched on in onActivityResult.
	 * SIGN_ACTIVITY and CUST_SIGN_ACTIVITY also serve as the type argument of getSignatureLayout,
	 * which passes the technician one straight on as a request code, so all four values must stay
	 * distinct.
	 */
	final int SIGN_ACTIVITY = 2;
	final int CUST_SIGN_ACTIVITY = 3;
	final int LOCATION_VALIDATION = 4;
	final int QUICK_SIGN_ACTIVITY = 5;
	
	/**
	 * Preview images inside the two signature rows. They are assigned only by getSignatureLayout,
	 * so they stay null on any path that never builds those rows. onActivityResult redraws into
	 * them after a new signature is stored.
	 */
	private ImageView techSignature;
	private ImageView custSignature;
	/**
	 * Checkbox that toggles the validation remark, created only for the section-based form types.
	 * Locals with the same name in genSectionUI and completeCustomerInfo shadow this field inside
	 * those methods.
	 */
	private CheckBox r3;


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.wo_checkout_title));


		try {

			//  Form status stuff
			Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();
			// Without a current form there is nothing to review, so the activity closes before any
			// layout is set and without a result code.
			if(currentForm == null) {
				Log.d("WOCheckoutActivity", "Form is null, finish activity");
				finish();
				return;
			}

			// The container is assigned only where the scrollable layout is inflated. Everything
			// after the branch below adds views to it, so a path that reaches the picture section
			// must have set it.
			LinearLayout container = null;

			int formType = currentForm.getFormTypeId();

			// Form types 2, 3, 4 and 484 get a per-section review built from the sections that the
			// helpers report as checked. Every other type goes through generic preparation and
			// validation in the else branch.
			if(formType==2 || formType==3 
					|| formType==4 || formType==484) {

				// Each branch calls a static getCheckedSections helper on a different activity
				// class. The outer condition guarantees exactly one of these four branches runs,
				// so the empty initial list is always replaced.
				ArrayList<FormSection> sections = new ArrayList<FormSection>();
				if(currentForm.getFormTypeId()==2)
					sections = BeMaintenanceFormRegieActivity.getCheckedSections(this, currentForm);
				else if(currentForm.getFormTypeId()==3)
					sections = BeMaintenanceFormCombustionActivity.getCheckedSections(this, currentForm);
				else if(currentForm.getFormTypeId()==4)
					sections = BeMaintenanceFormForfaitActivity.getCheckedSections(this, currentForm);
				else if(currentForm.getFormTypeId()==484)
					sections = OCEFormSAVActivity.getCheckedSections(this, currentForm);

				// This layout provides linearLayout1 as the container, a header view for
				// fillHeader, and scrollLayout1, which onActivityResult later scrolls to the
				// bottom.
				setContentView(R.layout.base_layout_scrollable);
				container = (LinearLayout) findViewById(R.id.linearLayout1);

				TextView formTitle = (TextView) getLayoutInflater().inflate(R.layout.form_title, null);
				formTitle.setText(currentForm.getFormType().getName());
				container.addView(formTitle);

				this.fillHeader((RelativeLayout) findViewById(R.id.header));

				//load generic sections
				for(FormSection sec : sections) {

					// AlertDialog.show does not block, so the loop keeps building the remaining
					// sections behind the dialog, and each unfilled section opens a dialog of its
					// own. The dialog cannot be cancelled; its only button sets result 2 and
					// closes the activity.
					if(!sec.isFilled()) {
						//show notice
						AlertDialog.Builder alert = new AlertDialog.Builder(this);
						alert.setCancelable(false);
						alert.setTitle(getResources().getString(R.string.wo_checkout_incomplete_title));
						alert.setMessage(getResources().getString(R.string.wo_checkout_incomplete_message));
						alert.setPositiveButton(getResources().getString(R.string.wo_checkout_incomplete_back),
								new DialogInterface.OnClickListener(){									
							public void onClick(DialogInterface dialog, int whichButton) {
								setResult(2);
								finish();
							}}
								);
						alert.show();
					}

					LinearLayout formSectionTitle = (LinearLayout) getLayoutInflater().inflate(R.layout.section_title, null);
					TextView formSectionTitleText = (TextView) formSectionTitle.findViewById(R.id.title);
					// The prefix "> " is prepended to the section name, so a section called Tasks
					// shows as "> Tasks".
					formSectionTitleText.setText("> "+sec.getName());
					container.addView(formSectionTitle);

					// Form type 484 sections are drawn by genSectionUIOCE and all others by
					// genSectionUI. Both builders receive the full form data list and pick their
					// own field ids.
					if(currentForm.getFormTypeId()==484) {
						container.addView(genSectionUIOCE(sec, currentForm.getFormDatas()));
						continue;
					}else {
						container.addView(genSectionUI(sec, currentForm.getFormDatas()));

						continue;
					}
				}

			} else {
				//for other forms.. go longway
				DatabaseHelper dh = DatabaseHelper.getInstance(this);
				// The form is prepared through the fragment's static helper before validation, so
				// the checks below see the prepared data.
				WorkOrderFormFragment.prepareForm(currentForm, dh, true);
				// check validity
				String message = "\n\n";
				// The message is seeded with two newlines and passed to validate. Only a null
				// return counts as valid. Any non-null string, even the unchanged seed, is
				// appended to the notice text, and the activity closes with result 3 when the
				// button is pressed.
				message = currentForm.validate(this, message);
				Log.d("WOCheckoutActivity", "Validity check passed");

				if(message!=null) {
					//show notice
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setCancelable(false);
					alert.setTitle(getResources().getString(R.string.wo_checkout_incomplete_title));
					alert.setMessage(getResources().getString(R.string.wo_checkout_incomplete_message)+message);
					alert.setPositiveButton(getResources().getString(R.string.wo_checkout_incomplete_back),
							new DialogInterface.OnClickListener(){									
						public void onClick(DialogInterface dialog, int whichButton) {
							setResult(3);
							finish();
						}}
							);
					alert.show();
					return;
				} else {
					// Quick checkout never shows the review screen. Without the customer-info flag
					// the form is submitted immediately. With it, the customer dialog decides
					// whether a customer signature is requested before submitting.
					if(((MframeApplication)getApplication()).getCurrentWorkOrder().getMfcService().isQuickCheckout()) {
						if(!((MframeApplication)getApplication()).getCurrentWorkOrder().getMfcService().isAskCustomerInfo()) {
							//complete checkout right away
							checkout(null);
							afterCheckoutSuccess();
						} else {
							completeCustomerInfo();
						}
					} else {

						// oneshot option
						if( ((MframeApplication)getApplication()).getCurrentWorkOrder().getMfcService().isOneShot()) {
							// One-shot services branch on form type. Type 444 opens the customer
							// dialog, 446 asks for confirmation, 505 opens the signature screen
							// with QUICK_SIGN_ACTIVITY, and any other type is submitted at once.
							// All four then return, so no content view is set.
							if (currentForm.getFormTypeId() == 444) {
								completeCustomerInfo();
							} else if (currentForm.getFormTypeId() == 446) {
								askConfirmation();
							} else if(currentForm.getFormTypeId()==505) {
								Intent startNewActivityOpen = new Intent(this, SignatureActivity.class);
								startActivityForResult(startNewActivityOpen, QUICK_SIGN_ACTIVITY);
							} else {
								//complete checkout right away
								checkout(null);
								afterCheckoutSuccess();
							}
							// short circuit checkout activity
							return;
						}else {
							// normal checkout, build & draw ui
							setContentView(R.layout.base_layout_scrollable);
							container = (LinearLayout) findViewById(R.id.linearLayout1);

							TextView formTitle = (TextView) getLayoutInflater().inflate(R.layout.form_title, null);
							formTitle.setText(currentForm.getFormType().getName());
							container.addView(formTitle);

							this.fillHeader((RelativeLayout) findViewById(R.id.header));

							//load generic sections
							container.addView( WorkOrderFormFragment.genFormUI(currentForm, this));
						}
					}

					Log.d("WOCheckoutActivity", "Add view done");	
				}
			}

			// Attached pictures are listed under their own title after the form content, one
			// picture view per entry.
			if(currentForm.getPictures().size()>0) {
				LinearLayout formSectionTitle = (LinearLayout) getLayoutInflater().inflate(R.layout.section_title, null);
				TextView formSectionTitleText = (TextView) formSectionTitle.findViewById(R.id.title);
				formSectionTitleText.setText(getResources().getString(R.string.wo_checkout_pictures));
				container.addView(formSectionTitle);
				for(MFPicture picture : currentForm.getPictures()) {
					container.addView(new MFPictureView(this, picture));
				}
			}


			// A form that already has a submit date is shown read-only. checkout sets that date,
			// so reopening a submitted form shows stored signatures instead of the signature and
			// submit rows.
			boolean readOnly = (currentForm.getSubmitDate()!=null);


			// validation fields:
			if(formType==2 || formType==3 
					|| formType==4 || formType==484) {
				LinearLayout formSectionTitle = (LinearLayout) getLayoutInflater().inflate(R.layout.checkout_validation_title, null);
				TextView formSectionTitleText = (TextView) formSectionTitle.findViewById(R.id.title);
				formSectionTitleText.setText(getResources().getString(R.string.wo_checkout_validation_title));
				container.addView(formSectionTitle);	

				// The remark starts with the default no-remark text. In read-only mode it is
				// replaced with the value of field 39, which checkout writes from this same
				// EditText. The null key listener then blocks typing.
				remark = new EditText(this);
				remark.setText(getResources().getString(R.string.wo_checkout_validation_noremark));
				if(readOnly) {	
					remark.setText(this.getFromFormData(currentForm.getFormDatas(), 39));
					remark.setKeyListener(null);
				}
				r3 = new CheckBox(this);
				r3.setText("Remarques?");
				if(readOnly) {
					r3.setClickable(false);
					if(remark.getText().equals(getResources().getString(R.string.wo_checkout_validation_noremark)))
						r3.setChecked(true);
				} else {
					// Checking the box clears the remark so the technician can type one.
					// Unchecking puts the default no-remark text back. checkout saves whatever
					// text is present at that moment.
					r3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(isChecked) {
								remark.setText("");
							}else {
								remark.setText(getResources().getString(R.string.wo_checkout_validation_noremark));
							}
						}
					});
				}
				container.addView(r3);
				container.addView(remark);	
			}			

			// Editable forms get a technician signature row, a customer signature row and a submit
			// row. Read-only forms instead show whichever stored signature documents exist, as
			// picture views built from their file paths.
			if(!readOnly) {
				container.addView(getSignatureLayout(SIGN_ACTIVITY,getResources().getString(R.string.wo_checkout_validation_sign)));
				container.addView(getSignatureLayout(CUST_SIGN_ACTIVITY,getResources().getString(R.string.wo_checkout_validation_cust_sign)));
				container.addView(getCheckoutLayout());
			} else {
				if(currentForm.getCheckoutSignature()!=null) 
					container.addView(new MFPictureView(this, new MFPicture(MFPicture.TYPE_SIGNATURE, currentForm.getCheckoutSignature().getFilePath())));
				if(currentForm.getCheckoutCustomerSignature()!=null) 
					container.addView(new MFPictureView(this, new MFPicture(MFPicture.TYPE_SIGNATURE, currentForm.getCheckoutCustomerSignature().getFilePath())));
			}

		} catch(Exception e) {
			// Only the log records a failure here; the user sees the partly built screen.
			Log.e("WOCheckoutActivity", e.getMessage(), e);
		}
	}


	@Override
	public void onBackPressed() {
		Log.d("CheckoutActivity", "ONBACKPRESSED");
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==99) {
			setResult(99);
			finish();
		} else if(requestCode==LOCATION_VALIDATION) {
			// A positive result from the location check carries a Location in the "location"
			// extra. That fix is passed to checkout, which then takes its branch that stores the
			// event and hands the fix to LocationService. A non-positive result still submits,
			// only without a fix.
			if(resultCode>0) {
				Location loc = (Location)data.getExtras().get("location");
				Log.d("CheckoutActivity", "Location validated:"+loc.getLatitude()+"/"+loc.getLongitude());
				// set value to true to indicate location update OK

				Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();
				// Field 2005 records that the location was validated. An existing row is updated.
				// Otherwise a new row named "locationupdate" is inserted into the database and
				// also added to the in-memory list, so later lookups on the form see it.
				FormData formData = currentForm.getFormData(2005);
				if(formData!=null) {
					formData.setFieldData("true");
					DatabaseHelper.getInstance(this).updateFormData(formData);
				}else {
					// create new for data
					formData = new FormData();
					formData.setFormId(currentForm.getId());
					formData.setFormTypeFieldId(2005);
					formData.setFieldName("locationupdate");
					formData.setFieldData("true");
					currentForm.getFormDatas().add(formData);
					DatabaseHelper.getInstance(this).insertFormData(formData);
				}

				checkout(loc);
				afterCheckoutSuccess();
			} else {
				Log.d("CheckoutActivity", "Location validation skipped");
				checkout(null);
				afterCheckoutSuccess();
			}
		} else if(requestCode==QUICK_SIGN_ACTIVITY) {

			Log.d("CheckoutActivity", "onActivityResult from Signature V2 Activity :" + resultCode);
			Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();
			Log.d("CheckoutActivity", "SignatureGestureActivity.signBitmap:" + SignatureActivity.signBitmap);

			// The quick path reads the bitmap left in SignatureActivity.signBitmap, stores it as a
			// file, records it as the technician signature document, and submits. A cancelled
			// result or a missing bitmap closes the activity without submitting.
			if(resultCode>0 && SignatureActivity.signBitmap !=null) {
				DatabaseHelper dh = DatabaseHelper.getInstance(this);
				AttachedDoc doc = new AttachedDoc();
				doc.setWorkOrderId(currentForm.getWorkOrderId());
				doc.setFormId(currentForm.getId());
				doc.setName("tech_signature");
				doc.setDescription("checkout tech signature");

				String filePath = setSignBmp(SignatureActivity.signBitmap, "tech_signature");
				Log.d("WOCheckoutActivity", "Signature Bitmap filePath : " + filePath);
				doc.setFilePath(filePath);

				dh.insertAttachedDoc(doc);
				currentForm.setCheckoutSignature(doc);
				checkout(null);
				afterCheckoutSuccess();
			} else {
				finish();
			}
		} else {
			Log.d("CheckoutActivity", "onActivityResult: request="+requestCode+", result="+resultCode);
			// Only a positive result from one of the two signature pads is processed. The bitmap
			// comes from the static field SignatureGestureActivity.signBitmap, and each branch
			// also requires it to be non-null.
			if((requestCode==SIGN_ACTIVITY || requestCode==CUST_SIGN_ACTIVITY) && resultCode>0) {
				DatabaseHelper dh = DatabaseHelper.getInstance(this);
				if(requestCode==SIGN_ACTIVITY && SignatureGestureActivity.signBitmap!=null) {
					// The technician signature is replaced rather than added. The previous
					// attached document is deleted first, so the form keeps one checkout signature
					// document. The new file path then feeds both the database row and the
					// preview.
					Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();

					// remove previous doc from db
					if(currentForm.getCheckoutSignature()!=null)
						dh.deleteAttachedDoc(currentForm.getCheckoutSignature().getId(), true);

					AttachedDoc doc = new AttachedDoc();
					doc.setWorkOrderId(currentForm.getWorkOrderId());
					doc.setFormId(currentForm.getId());
					doc.setName("tech_signature");
					doc.setDescription("checkout tech signature");

					// setSignBmp writes the bitmap to storage and returns the file path that the
					// attached document points to.
					String filePath = setSignBmp(SignatureGestureActivity.signBitmap, "tech_signature");

					Log.d("WOCheckoutActivity", "Signature Bitmap filePath : " + filePath);

					doc.setFilePath(filePath);
					dh.insertAttachedDoc(doc);
					currentForm.setCheckoutSignature(doc);

					genSignatureImage(((MframeApplication)getApplication()).getCurrentForm().getCheckoutSignature(), techSignature);
				} else if(requestCode==CUST_SIGN_ACTIVITY  && SignatureGestureActivity.signBitmap!=null) {

					Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();

					// remove previous doc from db
					if(currentForm.getCheckoutCustomerSignature()!=null)
						dh.deleteAttachedDoc(currentForm.getCheckoutCustomerSignature().getId(), true);

					// The customer signature follows the same replace pattern as the technician
					// signature, under the name "signature" and a customer description.
					AttachedDoc doc = new AttachedDoc();
					doc.setWorkOrderId(currentForm.getWorkOrderId());
					doc.setFormId(currentForm.getId());
					doc.setName("signature");
					doc.setDescription("checkout customer signature");
					doc.setFilePath(setSignBmp(SignatureGestureActivity.signBitmap, "signature"));
					dh.insertAttachedDoc(doc);
					currentForm.setCheckoutCustomerSignature(doc);

					// In one-shot and quick-checkout modes the customer signature is the last
					// step, so checkout runs at once and the method returns without redrawing the
					// preview.
					if(((MframeApplication)getApplication()).getCurrentWorkOrder().getMfcService().isOneShot() ||
							((MframeApplication)getApplication()).getCurrentWorkOrder().getMfcService().isQuickCheckout()) {
						checkout(null);
						afterCheckoutSuccess();
						return;
					}

					genSignatureImage(((MframeApplication)getApplication()).getCurrentForm().getCheckoutCustomerSignature(), custSignature);
				}

				// The shared bitmap is recycled and cleared after use, so a later result cannot
				// store the same image again. The null checks above depend on this reset.
				if(SignatureGestureActivity.signBitmap!=null) {
					SignatureGestureActivity.signBitmap.recycle();
					SignatureGestureActivity.signBitmap = null;
				}
			} else {
				// A cancelled result in one-shot mode closes the activity, because that mode
				// returned from onCreate before building a review screen to come back to.
				if(((MframeApplication)getApplication()).getCurrentWorkOrder().getMfcService().isOneShot()) {
					finish();
					return;
				}
			}

			/* scroll to bottom */
			ScrollView container = (ScrollView) findViewById(R.id.scrollLayout1);

			// The scroll is posted so it runs after the new views are laid out. findViewById
			// returns null when no scrollable layout was set, as on the one-shot path, and the
			// null check skips the scroll then.
			if(container!=null) {
				container.post(new Runnable(){
					public void run() {
						ScrollView container = (ScrollView) findViewById(R.id.scrollLayout1);
						container.fullScroll(View.FOCUS_DOWN);
						
					}
				});
			}
		}

	}

	/**
	 * These lists hold the rows parsed by the list sections of genSectionUI and genSectionUIOCE.
	 * Each such section replaces the list, so the field holds only the last section parsed.
	 * checkout builds its own local list instead.
	 */
	private ArrayList<BMActivity> activities = new ArrayList<BMActivity>();
	private ArrayList<BMMaterial> materials = new ArrayList<BMMaterial>();

	/**
	 * Order matters here. The remark and submit date are saved before the checkout event is
	 * created, statuses are written after it, and updateCurrentWorkOrder runs after all status
	 * writes. A null location records the event without a fix; a non-null one stores the event and
	 * passes it to LocationService.
	 */
	private void checkout(Location location) {
		WorkOrder workOrder = ((MframeApplication)getApplication()).getCurrentWorkOrder();

		Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();

		DatabaseHelper dh = DatabaseHelper.getInstance(this);

		// The remark view exists only on the section-based path. There its text is written to
		// field 39, which the read-only view reads back.
		if(remark!=null) {
			dh.createOrUpdateFormData(currentForm.getFormDatas(), currentForm.getId(), 39, remark.getText().toString());
		}

		MframeApplication app = ((MframeApplication)getApplication());
		com.jaltalio.mobile.android.model.Location currentLocation = app.getSelectedLocation();

		// The submit date comes from SyncService.getCurrentSysDate. Once it is persisted by
		// updateForm, the form opens read-only next time.
		currentForm.setSubmitDate(new Date(SyncService.getCurrentSysDate()));

		dh.updateForm(currentForm);

		// send event
		MwEvent fevt;
		// Both branches build the same event with code 8: the driver's worker id, the selected
		// location id or 0 when none is selected, the form id, the work order id and, when
		// present, the assignment id. Without a fix, the event is passed to
		// SyncService.reportLocation.
		if(location==null) {
			fevt = new MwEvent("", 8, app.getDriver().getMfcMobileWorkerId(), 0, "", 0, (currentLocation!=null ? currentLocation.getId() : 0), 0, 0, "");
			// add formId:
			fevt.setFormId(currentForm.getId());
			fevt.setWorkOrderId(workOrder.getId());
			if(workOrder.getWoMobileWorker()!=null)
				fevt.setWoMobileWorkerId(workOrder.getWoMobileWorker().getId());
			SyncService.reportLocation(this, fevt, false, true);
		} else {
			// With a fix, one timestamp is used as both creation date and GPS date. The event is
			// inserted into the database first, then given to LocationResult.gotLocation together
			// with the Location.
			long date = SyncService.getCurrentSysDate();
			fevt = new MwEvent("", 8, app.getDriver().getMfcMobileWorkerId(), 0, "", 0, (currentLocation!=null ? currentLocation.getId() : 0), 0, 0, "");
			// add formId:
			fevt.setFormId(currentForm.getId());
			fevt.setWorkOrderId(workOrder.getId());
			if(workOrder.getWoMobileWorker()!=null)
				fevt.setWoMobileWorkerId(workOrder.getWoMobileWorker().getId());
			fevt.setCreationDate(date); //set to now
			dh.insertMwEvent(fevt);

			fevt.setGpsDate(date);

			LocationService.LocationResult result = new LocationService.LocationResult(this);
			result.gotLocation(location, fevt);
		}

		// update wo status
		if(workOrder.getMfcServiceId() == 11082) {
			// Service 11082 maps form types 525, 527, 528 and 529 to their own status ids, applied
			// to the work order and to the assignment when one exists. Any other form type changes
			// no status, but both records are still written below.
			if(currentForm.getFormTypeId() == 525) {
				String task = currentForm.getValue(2065);
				// substring needs field 2065 to be present and to contain a semicolon. A value
				// without one makes indexOf return -1, and substring then throws.
				String taskId = task.substring(0, task.indexOf(";"));
				workOrder.setStatusId(100100);
				if(workOrder.getWoMobileWorker()!=null) {
					workOrder.getWoMobileWorker().setStatusId(100100);
				}
			}else if(currentForm.getFormTypeId() == 527) {
				workOrder.setStatusId(100081);
				if(workOrder.getWoMobileWorker()!=null) {
					workOrder.getWoMobileWorker().setStatusId(100081);
				}
			}else if(currentForm.getFormTypeId() == 528) {
				workOrder.setStatusId(100082);
				if(workOrder.getWoMobileWorker()!=null) {
					workOrder.getWoMobileWorker().setStatusId(100082);
				}
			}else if(currentForm.getFormTypeId() == 529) {
				workOrder.setStatusId(100083);
				if(workOrder.getWoMobileWorker()!=null) {
					workOrder.getWoMobileWorker().setStatusId(100083);
				}
			}
			
			dh.updateWorkOrder(workOrder, 0);
			if(workOrder.getWoMobileWorker()!=null)
				dh.updateWoMobileWorker(workOrder.getWoMobileWorker());
		} else if(workOrder.getMfcServiceId()== 10802) {
			// Service 10802 updates only one record. With an assignment, its status becomes 24.
			// Without one, the work order's status becomes 4.
			if(workOrder.getWoMobileWorker()!=null) {
				workOrder.getWoMobileWorker().setStatusId(24);
				dh.updateWoMobileWorker(workOrder.getWoMobileWorker());
			}else {
				workOrder.setStatusId(4);
				dh.updateWorkOrder(workOrder, 0);
			}
		} else {
			// default: finished
			if(workOrder.getWoMobileWorker()!=null &&
					dh.getAppFeaturesValue("wo_checkout_auto_stop").equalsIgnoreCase("Y")) {
				// Other services take the first matching case of three. If auto-stop is "Y" and an
				// assignment exists, the assignment gets 24 and a code 7 event is reported.
				// Otherwise, an assignment not already at 24 gets 8. Otherwise, the work order
				// gets 5 unless it already has it. Example: an assignment at 24 with auto-stop off
				// falls through to the work-order case.
				workOrder.getWoMobileWorker().setStatusId(24);
				dh.updateWoMobileWorker(workOrder.getWoMobileWorker());


				// event
				MwEvent evt = new MwEvent("", 7, app.getDriver().getMfcMobileWorkerId(), 0, "", 0, (currentLocation!=null ? currentLocation.getId() : 0), 0, 0, "");
				evt.setWorkOrderId(workOrder.getId());
				if(workOrder.getWoMobileWorker()!=null)
					evt.setWoMobileWorkerId(workOrder.getWoMobileWorker().getId());
				SyncService.reportLocation(this, evt, false, true);
			}
			else if(workOrder.getWoMobileWorker()!=null && workOrder.getWoMobileWorker().getStatusId() != 24) {
				workOrder.getWoMobileWorker().setStatusId(8);
				dh.updateWoMobileWorker(workOrder.getWoMobileWorker());
			}
			else if(workOrder.getStatusId() != 5){
				workOrder.setStatusId(5);
				dh.updateWorkOrder(workOrder, 0);
			}


			// The app-feature map is read again here, so the stop-work link uses the current
			// feature values, with false when the feature is absent.
			HashMap appFeatures = dh.getAppFeatureMap();
			// stop work status when the work order is done, if the feature is enabled
			if(MframeUtils.evalAppFeature("link_stop_wo_stop_work", appFeatures, false) 
					&& ((MframeApplication)getApplication()).getDriver().getStatus().getMwStatus().getMasterStatusId()==13) {
				// The financial code name is looked up only when the work order has an assignment
				// id above 0; otherwise an empty string is passed. The status change is attempted
				// only while the driver's master status id is 13.
				String finCodeStr = "";
				if(workOrder.getFcAssignmentId() > 0) {
					finCodeStr = dh.getMfcFinancialCode(dh.getFcAssignmentByMframeId(workOrder.getFcAssignmentId()).getMfcFinancialCodeId()).getName();
				}
				StatusManager.handleStatusChange(this, ((MframeApplication)getApplicationContext()).getStatus(12), ((MframeApplication)getApplication()).getDriver(), "", finCodeStr, workOrder.getFcAssignmentId(),"");
			}
		}

		((MframeApplication)getApplication()).updateCurrentWorkOrder();

		// save activities as timesheets after signature
		if(workOrder.getMfcServiceId()==81) {

			// Service 81 turns activity rows into timesheets after submission. Form type 2 reads
			// field 36 and type 4 reads field 56, the same ids the review sections parse. Other
			// form types yield no rows.
			int formTypeId = currentForm.getFormType().getFormTypeId();

			ArrayList<BMActivity> activities = new ArrayList<BMActivity>();
			for(FormData formData : currentForm.getFormDatas()) {
				if((formTypeId==2 && formData.getFormTypeFieldId()==36)
						|| (formTypeId==4 && formData.getFormTypeFieldId()==56)) {
					Log.d("WOCheckoutActivity", "found activity formdata:"+formData.getFieldData());
					// The limit -1 keeps trailing empty fields. "a;b;;;;" gives 6 parts and is
					// accepted, while a plain split would drop the trailing empties and leave 2.
					// Rows that do not have exactly 6 parts are skipped without notice.
					String[] strings = formData.getFieldData().split(";",-1);
					Log.d("WOCheckoutActivity", "split length:"+strings.length);
					if(strings.length==6) {
						BMActivity activity = new BMActivity(strings);
						activities.add(activity);
					}
				}
			}

			// create activities as timesheets:
			for(BMActivity act : activities) {
				// Each parsed activity becomes one timesheet for this work order through
				// TimeSheetHelper.
				TimeSheetHelper.createFromBMActivity(this, dh , workOrder, act);
			}
		}

	}


	/* 
	 * Generate UI for section
	 */
	protected View genSectionUI(FormSection currentSection, ArrayList<FormData> formDatas) {


		// Section ids 1 to 8 each build a read-only view. 1 and 5 share the s1 layout over fields
		// 24–35 and 44–55; 2 and 8 list activities from fields 36 and 56; 4 and 7 list materials
		// from 38 and 58; 3 and 6 show fields 40/37 and 60/57. Any other id leaves root null, and
		// the header lookup below then throws.
		ViewGroup root = null;

		if(currentSection.getFormSectionId() == 1) {
			root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s1, null);
			EditText s1_1 = (EditText) root.findViewById(R.id.bemaintS1_1Val);
			s1_1.setText(this.getFromFormData(formDatas, 24));
			// A null key listener keeps the value visible but stops typing into it. Every text
			// field in these sections ends with a null listener, including s1_4 after its digits
			// listener.
			s1_1.setKeyListener(null);
			EditText s1_2 = (EditText) root.findViewById(R.id.bemaintS1_2Val);
			s1_2.setText(this.getFromFormData(formDatas, 25));
			s1_2.setKeyListener(null);
			EditText s1_3 = (EditText) root.findViewById(R.id.bemaintS1_3Val);
			s1_3.setText(this.getFromFormData(formDatas, 26));
			s1_3.setKeyListener(null);
			EditText s1_4 = (EditText) root.findViewById(R.id.bemaintS1_4Val);
			s1_4.setKeyListener(DigitsKeyListener.getInstance());
			s1_4.setText(this.getFromFormData(formDatas, 27));
			s1_4.setKeyListener(null);
			EditText s1_5 = (EditText) root.findViewById(R.id.bemaintS1_5Val);
			s1_5.setText(this.getFromFormData(formDatas, 28));
			s1_5.setKeyListener(null);
			EditText s1_7 = (EditText) root.findViewById(R.id.bemaintS1_7Val);
			s1_7.setText(this.getFromFormData(formDatas, 30));
			s1_7.setKeyListener(null);
			EditText s1_8 = (EditText) root.findViewById(R.id.bemaintS1_8Val);
			s1_8.setText(this.getFromFormData(formDatas, 31));
			s1_8.setKeyListener(null);

			// A checkbox is ticked only when the stored text is exactly "true". A missing field
			// gives "", so it stays unticked. setClickable(false) stops the user from toggling it.
			CheckBox r1 = (CheckBox) root.findViewById(R.id.chk1);
			r1.setChecked(Boolean.valueOf(this.getFromFormData(formDatas, 32).equals("true")));
			r1.setClickable(false);
			CheckBox r2 = (CheckBox) root.findViewById(R.id.chk2);
			r2.setChecked(Boolean.valueOf(this.getFromFormData(formDatas, 33).equals("true")));
			r2.setClickable(false);
			CheckBox r3 = (CheckBox) root.findViewById(R.id.chk3);
			r3.setChecked(Boolean.valueOf(this.getFromFormData(formDatas, 34).equals("true")));
			r3.setClickable(false);
			CheckBox r4 = (CheckBox) root.findViewById(R.id.chk4);
			r4.setChecked(Boolean.valueOf(this.getFromFormData(formDatas, 35).equals("true")));
			r4.setClickable(false);

		} else if(currentSection.getFormSectionId() == 2) {
			root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);
			LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);
			try {
				// activity list
				activities = new ArrayList<BMActivity>();
				for(FormData formData : formDatas) {
					if(formData.getFormTypeFieldId()==36) {
						Log.d("WOCheckoutActivity", "found activity formdata:"+formData.getFieldData());
						String[] strings = formData.getFieldData().split(";",-1);
						Log.d("WOCheckoutActivity", "split length:"+strings.length);
						if(strings.length==6) {
							BMActivity activity = new BMActivity(strings);
							activities.add(activity);
						}
					}
				}
				Log.d("WOCheckoutActivity", "activities size : " + activities.size());
				//set items
				for(BMActivity activity : activities) {
					BMActivityView view = new BMActivityView(this);
					view.populateFrom(this, activity);
					container.addView(view);
				}


			} catch(Exception e) {
				Log.e("WOCheckoutActivity", "Error:", e);
			}

		} else if(currentSection.getFormSectionId() == 3) {
			root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s3, null);
			CheckBox r1 = (CheckBox) root.findViewById(R.id.chk1);
			r1.setChecked(Boolean.valueOf(this.getFromFormData(formDatas, 40).equals("true")));
			r1.setClickable(false);
			EditText s3_1 = (EditText) root.findViewById(R.id.bemaintS3_1Val);
			Log.d("WOCheckoutActivity", "Remark value : " + this.getFromFormData(formDatas, 37));
			s3_1.setText(this.getFromFormData(formDatas, 37));
			s3_1.setKeyListener(null);

		} else if(currentSection.getFormSectionId() == 4) {
			// Material sections reuse the s2 list layout. Each row must split into exactly 4
			// parts, again with the limit -1 so empty trailing parts count.
			root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);
			LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);
			try {
				// material list
				materials = new ArrayList<BMMaterial>();
				for(FormData formData : formDatas) {
					if(formData.getFormTypeFieldId()==38) {
						Log.d("WOCheckoutActivity", "found material formdata:"+formData.getFieldData());
						String[] strings = formData.getFieldData().split(";",-1);
						Log.d("WOCheckoutActivity", "split length:"+strings.length);
						if(strings.length==4) {
							BMMaterial material = new BMMaterial(strings);
							materials.add(material);
						}
					}
				}
				Log.d("WOCheckoutActivity", "materials size : " + materials.size());

				//set items
				for(BMMaterial material : materials) {
					BMMaterialView view = new BMMaterialView(this);
					view.populateFrom(this, material);
					container.addView(view);
				}

				// With no valid material rows, a single placeholder text view is added so the
				// section is not blank.
				if(materials.size()==0) {
					TextView noMat = new TextView(this);
					noMat.setText("Pas de matériel");
					container.addView(noMat);
				}

			}catch(Exception e) {
				Log.e("WOCheckoutActivity", "Error:", e);
			}




		} else if(currentSection.getFormSectionId() == 5) {
			root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s1, null);
			EditText s1_1 = (EditText) root.findViewById(R.id.bemaintS1_1Val);
			s1_1.setText(this.getFromFormData(formDatas, 44));
			s1_1.setKeyListener(null);
			EditText s1_2 = (EditText) root.findViewById(R.id.bemaintS1_2Val);
			s1_2.setText(this.getFromFormData(formDatas, 45));
			s1_2.setKeyListener(null);
			EditText s1_3 = (EditText) root.findViewById(R.id.bemaintS1_3Val);
			s1_3.setText(this.getFromFormData(formDatas, 46));
			s1_3.setKeyListener(null);
			EditText s1_4 = (EditText) root.findViewById(R.id.bemaintS1_4Val);
			s1_4.setKeyListener(DigitsKeyListener.getInstance());
			s1_4.setText(this.getFromFormData(formDatas, 47));
			s1_4.setKeyListener(null);
			EditText s1_5 = (EditText) root.findViewById(R.id.bemaintS1_5Val);
			s1_5.setText(this.getFromFormData(formDatas, 48));
			s1_5.setKeyListener(null);
			EditText s1_7 = (EditText) root.findViewById(R.id.bemaintS1_7Val);
			s1_7.setText(this.getFromFormData(formDatas, 50));
			s1_7.setKeyListener(null);
			EditText s1_8 = (EditText) root.findViewById(R.id.bemaintS1_8Val);
			s1_8.setText(this.getFromFormData(formDatas, 51));
			s1_8.setKeyListener(null);

			CheckBox r1 = (CheckBox) root.findViewById(R.id.chk1);
			r1.setChecked(Boolean.valueOf(this.getFromFormData(formDatas, 52).equals("true")));
			r1.setClickable(false);
			CheckBox r2 = (CheckBox) root.findViewById(R.id.chk2);
			r2.setChecked(Boolean.valueOf(this.getFromFormData(formDatas, 53).equals("true")));
			r2.setClickable(false);
			CheckBox r3 = (CheckBox) root.findViewById(R.id.chk3);
			r3.setChecked(Boolean.valueOf(this.getFromFormData(formDatas, 54).equals("true")));
			r3.setClickable(false);
			CheckBox r4 = (CheckBox) root.findViewById(R.id.chk4);
			r4.setChecked(Boolean.valueOf(this.getFromFormData(formDatas, 55).equals("true")));
			r4.setClickable(false);


		} else if(currentSection.getFormSectionId() == 8) {
			root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);
			LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);
			try {
				// activity list
				activities = new ArrayList<BMActivity>();
				for(FormData formData : formDatas) {
					if(formData.getFormTypeFieldId()==56) {
						Log.d("WOCheckoutActivity", "found activity formdata:"+formData.getFieldData());
						String[] strings = formData.getFieldData().split(";",-1);
						Log.d("WOCheckoutActivity", "split length:"+strings.length);
						if(strings.length==6) {
							BMActivity activity = new BMActivity(strings);
							activities.add(activity);
						}
					}
				}
				Log.d("WOCheckoutActivity", "activities size : " + activities.size());
				//set items
				for(BMActivity activity : activities) {
					BMActivityView view = new BMActivityView(this);
					view.populateFrom(this, activity);
					container.addView(view);
				}


			} catch(Exception e) {
				Log.e("WOCheckoutActivity", "Error:", e);
			}

		} else if(currentSection.getFormSectionId() == 6) {
			root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s3, null);
			CheckBox r1 = (CheckBox) root.findViewById(R.id.chk1);
			r1.setChecked(Boolean.valueOf(this.getFromFormData(formDatas, 60).equals("true")));
			r1.setClickable(false);
			EditText s3_1 = (EditText) root.findViewById(R.id.bemaintS3_1Val);
			Log.d("WOCheckoutActivity", "Remark value : " + this.getFromFormData(formDatas, 57));
			s3_1.setText(this.getFromFormData(formDatas, 57));
			s3_1.setKeyListener(null);

		} else if(currentSection.getFormSectionId() == 7) {
			root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);
			LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);
			try {
				// material list
				materials = new ArrayList<BMMaterial>();
				for(FormData formData : formDatas) {
					if(formData.getFormTypeFieldId()==58) {
						Log.d("WOCheckoutActivity", "found material formdata:"+formData.getFieldData());
						String[] strings = formData.getFieldData().split(";",-1);
						Log.d("WOCheckoutActivity", "split length:"+strings.length);
						if(strings.length==4) {
							BMMaterial material = new BMMaterial(strings);
							materials.add(material);
						}
					}
				}
				Log.d("WOCheckoutActivity", "materials size : " + materials.size());

				//set items
				for(BMMaterial material : materials) {
					BMMaterialView view = new BMMaterialView(this);
					view.populateFrom(this, material);
					container.addView(view);
				}

				if(materials.size()==0) {
					TextView noMat = new TextView(this);
					noMat.setText("Pas de matériel");
					container.addView(noMat);
				}

			}catch(Exception e) {
				Log.e("WOCheckoutActivity", "Error:", e);
			}


		} 

		// If the inflated layout contains a header view, it is detached from its parent, so the
		// section does not show a header of its own inside the review.
		View header = root.findViewById(R.id.header);
		if(header!=null) {
			((ViewGroup)header.getParent()).removeView(header);	
		}

		return root;
	}

	/**
	 * Handles section ids 1 to 4 of form type 484. Any other id leaves root null, and the header
	 * lookup below then throws after the log line. Section 1 falls back to work-order customer and
	 * location data for empty fields; 2 and 3 parse activity and material rows; 4 fills three
	 * fixed spinners.
	 */
	protected View genSectionUIOCE(FormSection currentSection, ArrayList<FormData> formDatas) {

		Log.d("WOCheckoutActivity", "genSectionUIOCE : " + currentSection.getName());

		View root = null;

		WorkOrder wo = ((MframeApplication)getApplication()).getCurrentWorkOrder();

		if(currentSection.getFormSectionId() == 1) {
			root = LayoutInflater.from(this).inflate(R.layout.oce_sav_s1, null);
			EditText s1_1 = (EditText) root.findViewById(R.id.oceS1_1Val);

			// An empty field 1943 falls back to the company number of the customer's business
			// tier, but only when both the customer and its tier exist. Otherwise the field stays
			// empty.
			String custRef = this.getFromFormData(formDatas, 1943);
			if(custRef.equals("")) {
				if(wo.getMfcCustomer()!=null && wo.getMfcCustomer().getBusinessTier()!=null)
					custRef = wo.getMfcCustomer().getBusinessTier().getCompanyNr();
			}

			s1_1.setText(custRef);

			EditText s1_2 = (EditText) root.findViewById(R.id.oceS1_2Val);
			s1_2.setText(this.getFromFormData(formDatas, 1942));

			EditText s1_3 = (EditText) root.findViewById(R.id.oceS1_3Val);
			String custName = this.getFromFormData(formDatas, 1941);
			if(custName.equals("")) {
				if(wo.getMfcCustomer()!=null && wo.getMfcCustomer().getBusinessTier()!=null)
					custName = wo.getMfcCustomer().getBusinessTier().getCompanyName();
			}

			s1_3.setText(custName);

			com.jaltalio.mobile.android.model.Location loc = wo.getLocation();

			EditText s1_4 = (EditText) root.findViewById(R.id.oceS1_4Val);
			// An empty contact field is filled as "first last" from the location's business tier,
			// but only when the location, its tier and the last name are non-null.
			String custContact = this.getFromFormData(formDatas, 1925);
			if(custContact.equals("")) {
				if(loc!=null && loc.getBusinessTier()!=null && loc.getBusinessTier().getLastName()!=null)
					custContact = loc.getBusinessTier().getFirstName() + " " + loc.getBusinessTier().getLastName();
			}
			s1_4.setText(custContact);   

			EditText s1_5 = (EditText) root.findViewById(R.id.oceS1_5Val);
			EditText s1_6 = (EditText) root.findViewById(R.id.oceS1_6Val);
			EditText s1_7 = (EditText) root.findViewById(R.id.oceS1_7Val);
			EditText s1_8 = (EditText) root.findViewById(R.id.oceS1_8Val);
			EditText s1_9 = (EditText) root.findViewById(R.id.oceS1_9Val);
			EditText s1_10 = (EditText) root.findViewById(R.id.oceS1_10Val);
			EditText s1_11 = (EditText) root.findViewById(R.id.oceS1_11Val);

			s1_5.setText(this.getFromFormData(formDatas, 1939));
			s1_6.setText(this.getFromFormData(formDatas, 1938));
			s1_7.setText(this.getFromFormData(formDatas, 1937));
			s1_8.setText(this.getFromFormData(formDatas, 1936));
			s1_9.setText(this.getFromFormData(formDatas, 1935));
			s1_10.setText(this.getFromFormData(formDatas, 1934));
			s1_11.setText(this.getFromFormData(formDatas, 1933));

			s1_1.setKeyListener(null);
			s1_2.setKeyListener(null);
			s1_3.setKeyListener(null);
			s1_4.setKeyListener(null);
			s1_5.setKeyListener(null);
			s1_6.setKeyListener(null);
			s1_7.setKeyListener(null);
			s1_8.setKeyListener(null);
			s1_9.setKeyListener(null);
			s1_10.setKeyListener(null);
			s1_11.setKeyListener(null);
		} else if(currentSection.getFormSectionId() == 2) {
			root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);
			LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);
			try {
				// activity list
				activities = new ArrayList<BMActivity>();
				for(FormData formData : formDatas) {
					// Activity rows for this form type come from field 1944 and must split into
					// exactly 6 parts, as in genSectionUI.
					if(formData.getFormTypeFieldId()==1944) {
						Log.d("OCESectionActivity", "found activity formdata:"+formData.getFieldData());
						String[] strings = formData.getFieldData().split(";",-1);
						Log.d("OCESectionActivity", "split length:"+strings.length);
						if(strings.length==6) {
							BMActivity activity = new BMActivity(strings);
							activities.add(activity);
						}
					}
				}
				//set items
				for(BMActivity activity : activities) {
					BMActivityView view = new BMActivityView(this);
					view.populateFrom(this, activity);
					container.addView(view);
				}
			} catch(Exception e) {
				Log.e("OCESectionActivity", "Error:", e);
			}

		} else if(currentSection.getFormSectionId() == 3) {
			root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);
			LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);
			try {
				// material list
				materials = new ArrayList<BMMaterial>();
				for(FormData formData : formDatas) {
					if(formData.getFormTypeFieldId()==1929) {
						Log.d("OCESectionActivity", "found material formdata:"+formData.getFieldData());
						String[] strings = formData.getFieldData().split(";",-1);
						Log.d("OCESectionActivity", "split length:"+strings.length);
						if(strings.length==4) {
							BMMaterial material = new BMMaterial(strings);
							materials.add(material);
						}
					}
				}

				//set items
				for(BMMaterial material : materials) {
					BMMaterialView view = new BMMaterialView(this);
					view.populateFrom(this, material);
					container.addView(view);
				}

				if(materials.size()==0) {
					TextView noMat = new TextView(this);
					noMat.setText("Pas de matériel");
					container.addView(noMat);
				}

			}catch(Exception e) {
				Log.e("OCESectionActivity", "Error:", e);
			}

		} else if(currentSection.getFormSectionId() == 4) {
			root = LayoutInflater.from(this).inflate(R.layout.oce_sav_s2, null);
			EditText s2_1 = (EditText) root.findViewById(R.id.oceS2_1Val);
			s2_1.setText(this.getFromFormData(formDatas, 1932));
			EditText s2_2 = (EditText) root.findViewById(R.id.oceS2_2Val);
			s2_2.setText(this.getFromFormData(formDatas, 1931));
			EditText s2_3 = (EditText) root.findViewById(R.id.oceS2_3Val);
			s2_3.setText(this.getFromFormData(formDatas, 1930));

			Spinner s4 = (Spinner) root.findViewById(R.id.oceS2_4Val);
			// Each spinner has a fixed list of choices and is set to the index whose text equals
			// the stored value. With no match, it keeps the adapter's first item. All three are
			// disabled further down, so they only display the value.
			String[] arraySpinner = new String[] {
					"6%", "21%"
			};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner);
			s4.setAdapter(adapter);
			String s4data = this.getFromFormData(formDatas, 1928);
			// The loop has no break, so if two entries matched, the later index would win.
			for(int i=0;i<arraySpinner.length;i++) {

				if(arraySpinner[i].equals(s4data)) {
					s4.setSelection(i);
				}
			}

			Spinner s5 = (Spinner) root.findViewById(R.id.oceS2_5Val);
			String[] arraySpinner2 = new String[] {
					"Terminé", "Prendre nouveau RDV" 
			};
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner2);
			s5.setAdapter(adapter2);   
			String s5data = this.getFromFormData(formDatas, 1927);
			for(int i=0;i<arraySpinner2.length;i++) {
				if(arraySpinner2[i].equals(s5data)) {
					s5.setSelection(i);   
				}
			}

			Spinner s6 = (Spinner) root.findViewById(R.id.oceS2_6Val);
			String[] arraySpinner3 = new String[] {
					"Devis à remettre", "test"
			};
			ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arraySpinner3);
			s6.setAdapter(adapter3);
			String s6data = this.getFromFormData(formDatas, 1926);
			for(int i=0;i<arraySpinner3.length;i++) {
				if(arraySpinner3[i].equals(s6data)) {
					s6.setSelection(i);
				}
			}

			s2_1.setKeyListener(null);
			s2_2.setKeyListener(null);
			s2_3.setKeyListener(null);
			s4.setEnabled(false);
			s5.setEnabled(false);
			s6.setEnabled(false);
		}

		Log.d("WOCheckoutActivity", "genSectionUIOCE returns : " + root);
		// The header is removed the same way as in genSectionUI. This lookup is also where an
		// unhandled section id fails, because root is still null.
		View header = root.findViewById(R.id.header);
		if(header!=null) {
			((ViewGroup)header.getParent()).removeView(header);	
		}

		return root;
	}


	/**
	 * A linear scan that keeps overwriting, so the last row with the id wins. Example: rows for 39
	 * holding "a" and then "b" give "b". No match returns "", which callers rely on when they call
	 * equals on the result.
	 */
	private String getFromFormData(ArrayList<FormData> formDatas, int formFieldTypeId) {
		String value = "";
		for(FormData formData : formDatas) {
			if(formData.getFormTypeFieldId()==formFieldTypeId) {
				value = formData.getFieldData();
			}
		}
		return value;
	}


	/**
	 * Builds one tappable signature row. The type picks the action and the preview field. type is
	 * final because the click listener captures it. A customer tap opens the customer dialog
	 * first; a technician tap opens the signature pad with the type as request code.
	 */
	protected View getSignatureLayout(final int type, String label) {
		RelativeLayout signLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.action_layout, null);
		ImageView logo = (ImageView) signLayout.findViewById(R.id.actionImage);
		logo.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.form_sign));
		TextView text = (TextView) signLayout.findViewById(R.id.text);
		text.setText(label);

		signLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// highlight click
				v.setBackgroundResource(R.drawable.list_selector_even);

				// Customer signatures always pass through completeCustomerInfo, which saves name
				// and email and then decides whether to request the signature at all.
				if(type==CUST_SIGN_ACTIVITY) {
					completeCustomerInfo();
				} else {
					Intent startNewActivityOpen = new Intent(WorkOrderCheckoutActivity.this, SignatureGestureActivity.class);
					startActivityForResult(startNewActivityOpen, type);
				}
			}
		});

		Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();

		Log.e("WOCheckoutActivity", "SIGNATURE TYPE : " + type);

		// The preview ImageView is stored in the field matching the type, so onActivityResult can
		// redraw it. A signature saved earlier is shown right away when the row is built.
		if(type==SIGN_ACTIVITY) {
			techSignature = (ImageView) signLayout.findViewById(R.id.actionSign);
			Log.d("WOCheckoutActivity", "currentForm.getCheckoutSignature() : " + currentForm.getCheckoutSignature());
			if(currentForm.getCheckoutSignature()!=null)
				genSignatureImage(currentForm.getCheckoutSignature(),techSignature);
		} else if(type==CUST_SIGN_ACTIVITY) {
			custSignature = (ImageView) signLayout.findViewById(R.id.actionSign);
			Log.d("WOCheckoutActivity", "currentForm.getCheckoutCustomerSignature() : " + currentForm.getCheckoutCustomerSignature());
			if(currentForm.getCheckoutCustomerSignature()!=null)
				genSignatureImage(currentForm.getCheckoutCustomerSignature(),custSignature);
		}

		return signLayout;
	}

	/**
	 * Created only on the section-based path and null otherwise; checkout tests it for null before
	 * saving field 39.
	 */
	private EditText remark;


	/**
	 * Ask for customer information (customer name + email) if flag is active 
	 */

	private void completeCustomerInfo() {
		// Builds a non-cancelable dialog with name and email fields and two checkboxes. On OK it
		// saves fields 72 and 73, then requests a customer signature or submits. Cancel closes the
		// activity only in one-shot or quick mode; otherwise the dialog just closes over the
		// review screen.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(getResources().getString(R.string.wo_checkout_validation_cust_title));

		LinearLayout custView = new LinearLayout(this);
		custView.setOrientation(LinearLayout.VERTICAL);

		WorkOrder wo = ((MframeApplication)getApplication()).getCurrentWorkOrder();

		// The location is final so the checkbox listeners can reuse it to restore the default name
		// and email when a box is unticked.
		final com.jaltalio.mobile.android.model.Location loc = wo.getLocation();

		TextView labelView = new TextView(this);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		labelView.setLayoutParams(labelParams);
		labelView.setText(getResources().getString(R.string.wo_checkout_validation_cust_name));
		labelView.setTextAppearance(this, R.style.formElementLabel);

		final EditText custName = new EditText(this);

		// This local checkbox shadows the field of the same name. The OK handler reads this one to
		// decide whether a signature is requested.
		final CheckBox r3 = new CheckBox(this);
		r3.setText(getResources().getString(R.string.wo_checkout_validation_cust_nocust));
		r3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking fills the name field with the checkbox's own label text and disables it.
				// Unticking clears it and refills it from the location's business tier when a last
				// name exists.
				if(isChecked) {
					custName.setText(getResources().getString(R.string.wo_checkout_validation_cust_nocust));
					custName.setEnabled(false);
				}else {
					custName.setText("");
					// reset
					if(loc!=null && loc.getBusinessTier()!=null && loc.getBusinessTier().getLastName()!=null)
						custName.setText( loc.getBusinessTier().getFirstName() + " " + loc.getBusinessTier().getLastName() );

					custName.setEnabled(true);
				}
			}
		});


		TextView labelView2 = new TextView(this);
		labelView2.setLayoutParams(labelParams);
		labelView2.setText(getResources().getString(R.string.wo_checkout_validation_cust_email));
		labelView2.setTextAppearance(this, R.style.formElementLabel);

		final EditText custEmail = new EditText(this);
		custEmail.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		final CheckBox r4 = new CheckBox(this);
		r4.setText(getResources().getString(R.string.wo_checkout_validation_cust_nomail));
		r4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking fills the email from the app feature default_checkout_customer_email, or
				// from the checkbox label when that feature is empty. Unticking tries the
				// location's tier email first, then the work order's tier email, and otherwise
				// leaves the field empty.
				if(isChecked) {

					//get default from app features
					String defaultEmail = DatabaseHelper.getInstance(WorkOrderCheckoutActivity.this).getAppFeaturesValue("default_checkout_customer_email");
					if(defaultEmail.equals("")) {
						custEmail.setText(getResources().getString(R.string.wo_checkout_validation_cust_nomail));
					} else {

						custEmail.setText(defaultEmail);	
					}

					custEmail.setEnabled(false);
				}else {
					custEmail.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					custEmail.setText("");

					// reset
					if(loc!=null && loc.getBusinessTier()!=null && loc.getBusinessTier().getEmail()!=null && !loc.getBusinessTier().getEmail().equals(""))
						custEmail.setText( loc.getBusinessTier().getEmail() );
					else if(wo.getBusinessTier()!=null && wo.getBusinessTier().getEmail()!=null && !wo.getBusinessTier().getEmail().equals(""))
						custEmail.setText( wo.getBusinessTier().getEmail() );

					custEmail.setEnabled(true);
				}
			}
		});

		// Stored values for fields 72 and 73 are loaded first. If a field appears more than once,
		// its last row wins.
		Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();
		for(FormData fd : currentForm.getFormDatas()) {

			Log.e("Checkout", "fd.getFormTypeFieldId():"+fd.getFormTypeFieldId()+" - "+fd.getFieldData());

			if(fd.getFormTypeFieldId() == 72) {
				custName.setText(fd.getFieldData());
			} else if(fd.getFormTypeFieldId() == 73) {
				custEmail.setText(fd.getFieldData());
			}
		}

		custView.addView(labelView);
		custView.addView(custName);
		custView.addView(r3);
		custView.addView(labelView2);
		custView.addView(custEmail);
		custView.addView(r4);

		// set customer values if possible:
		if(loc!= null && loc.getBusinessTier()!=null && loc.getBusinessTier().getLastName()!=null) {
			// The location tier fills only fields that are still empty, so stored values from
			// fields 72 and 73 take precedence over it.
			if(custName.getText().length()==0)
				custName.setText( loc.getBusinessTier().getFirstName() + " " + loc.getBusinessTier().getLastName() );
			if(custEmail.getText().length()==0)
				custEmail.setText( loc.getBusinessTier().getEmail() );

		}

		alert.setView(custView);		

		// Both fields are saved whatever the checkboxes show. A customer signature is requested
		// only when the no-customer box is unticked and the service asks for a signature; in every
		// other case the form is submitted directly.
		alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s4_add_error_ok),
				new DialogInterface.OnClickListener(){									
			public void onClick(DialogInterface dialog, int whichButton) {

				Form currentForm  =  ((MframeApplication)getApplication()).getCurrentForm();
				DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderCheckoutActivity.this);

				dh.createOrUpdateFormData(currentForm.getFormDatas(), currentForm.getId(), 72, custName.getText().toString());
				dh.createOrUpdateFormData(currentForm.getFormDatas(), currentForm.getId(), 73, custEmail.getText().toString());

				// The pad's result comes back as CUST_SIGN_ACTIVITY. In one-shot or quick mode
				// that branch submits the form.
				if(!r3.isChecked() && ((MframeApplication)getApplication()).getCurrentWorkOrder().getMfcService().isAskSignature()) {
					Intent startNewActivityOpen = new Intent(WorkOrderCheckoutActivity.this, SignatureGestureActivity.class);
					startActivityForResult(startNewActivityOpen, CUST_SIGN_ACTIVITY);
				} else {
					//complete checkout right away
					checkout(null);
					afterCheckoutSuccess();
				}	
			}}
				);

		alert.setNegativeButton(getResources().getString(R.string.wo_bem_regie_s4_add_cancel),
				new DialogInterface.OnClickListener(){									
			public void onClick(DialogInterface dialog, int whichButton) {
				// Outside one-shot and quick modes the cancel button only closes the dialog,
				// leaving the review screen open.
				if( ((MframeApplication)getApplication()).getCurrentWorkOrder().getMfcService().isOneShot() || ((MframeApplication)getApplication()).getCurrentWorkOrder().getMfcService().isQuickCheckout() )
					finish();
			}}
				);


		alert.show();			

	}



	/**
	 * Ask for confirmation if flag is active 
	 */

	private void askConfirmation() {
		// Confirmation dialog used by one-shot form type 446. Going ahead either starts a location
		// check or submits at once. Going back sets result 3 and closes the activity.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(getResources().getString(R.string.wo_checkout_val_title));
		alert.setMessage(getResources().getString(R.string.wo_checkout_val_message));

		alert.setPositiveButton(getResources().getString(R.string.wo_checkout_val_go),
				new DialogInterface.OnClickListener(){									
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				DatabaseHelper dh = DatabaseHelper.getInstance(WorkOrderCheckoutActivity.this);
				boolean checkLocation = false;
				int locationId = 0;
				Log.e("WorkOrderCheckout", "check_location_coordinates_on_form_submit:"+dh.getAppFeaturesValue("check_location_coordinates_on_form_submit"));
				// The location check runs only when this app feature equals "Y", ignoring case.
				// Otherwise checkLocation stays false and the form is submitted directly.
				if(dh.getAppFeaturesValue("check_location_coordinates_on_form_submit").equalsIgnoreCase("Y")) {
					Log.e("WorkOrderCheckout","check_location_coordinates_on_form_submit:true");
					// check location
					Form currentForm = ((MframeApplication)getApplication()).getCurrentForm();
					for(FormData data : currentForm.getFormDatas()) {
						if(data.getFormTypeFieldId()==1946) {
							Log.e("WorkOrderCheckout","1946:"+data.getFieldData());
							// A plain split drops trailing empty parts. "x;" gives length 1 and no
							// check, while "x;17" gives length 2 and location id 17. A second part
							// that is not numeric makes Integer.valueOf throw.
							String[] values = data.getFieldData().split(";");
							Log.e("WorkOrderCheckout","values:"+values.length);
							if(values.length>1 && !values[1].equals("0") && !values[1].equals("")) {
								// check location
								checkLocation = true;
								locationId = Integer.valueOf(values[1]);
							}
						}
					}						
				}

				// When several 1946 rows qualify, the last one's id is used.
				// CheckLocationActivity's result arrives in onActivityResult as
				// LOCATION_VALIDATION, which submits either way.
				if(checkLocation) {
					checkLocation(locationId);
				} else {
					checkout(null);
					afterCheckoutSuccess();
				}
			}}
				);

		alert.setNegativeButton(getResources().getString(R.string.wo_checkout_val_back),
				new DialogInterface.OnClickListener(){									
			public void onClick(DialogInterface dialog, int whichButton) {
				setResult(3);
				finish();
			}}
				);


		alert.show();			

	}

	/**
	 * Passes the location id under "locationId" to CheckLocationActivity. The result is handled by
	 * the LOCATION_VALIDATION branch of onActivityResult.
	 */
	private void checkLocation(int locationId) {
		Intent startNewActivityOpen = new Intent(this, CheckLocationActivity.class);
		Bundle bun = new Bundle();
		bun.putInt("locationId", locationId); 
		startNewActivityOpen.putExtras(bun);
		startActivityForResult(startNewActivityOpen, LOCATION_VALIDATION);

	}

	/**
	 * Generate signature image
	 */

	private void genSignatureImage(AttachedDoc signature, ImageView image) {
		// A sample size of 16 decodes at 1/16 of the width and height, so a 1600x800 signature
		// becomes 100x50. RGB_565 uses 2 bytes per pixel, which keeps the preview small.
		int sampleSize = 16;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize = sampleSize;

		String fname = new File(signature.getFilePath()).getAbsolutePath();
		Log.e("MFPictureView", "bitmap:"+fname);
		// decodeFile returns null when the file cannot be read or decoded. The ImageView is left
		// unchanged in that case.
		Bitmap bmp = BitmapFactory.decodeFile(signature.getFilePath(), opts);
		Log.e("MFPictureView", "bitmap:"+signature.getFilePath()+" - "+bmp);

		if(bmp!=null) {

			image.setImageBitmap(bmp);

		}
	}


	/**
	 * Generate checkout button
	 */
	protected View getCheckoutLayout() {
		// Submit row for the editable review. The tap passes a null location, so checkout records
		// its event without a fix, and the success dialog follows.
		View checkoutLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.action_layout, null);
		ImageView logo = (ImageView) checkoutLayout.findViewById(R.id.actionImage);
		logo.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.form_send));
		TextView text = (TextView) checkoutLayout.findViewById(R.id.text);
		text.setText(getResources().getString(R.string.wo_checkout_checkout));

		checkoutLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//complete checkout
				checkout(null);
				//show notice
				afterCheckoutSuccess();

			}
		});

		return checkoutLayout;
	}

	/**
	 * Non-cancelable dialog shown after each call to checkout in this class. Its button sets
	 * result 2 and closes the activity, which is how the caller learns that submission finished.
	 */
	private void afterCheckoutSuccess() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(getResources().getString(R.string.wo_checkout_done_title));
		alert.setMessage(getResources().getString(R.string.wo_checkout_done_message));
		alert.setPositiveButton(getResources().getString(R.string.wo_checkout_done_back),
				new DialogInterface.OnClickListener(){									
			public void onClick(DialogInterface dialog, int whichButton) {
				setResult(2);
				finish();
			}}
				);


		alert.show();
	}

	/**
	 * Stores the bitmap with MframeUtils.storePicture under the app storage path and returns the
	 * resulting file path. A null bitmap returns null, which the callers then set as the
	 * document's file path.
	 */
	public String setSignBmp(Bitmap newBmp, String comment) {

		Log.d("WOCheckoutActivity", "setSignBmp: " + newBmp + " - " + comment);

		if(newBmp != null) {

			Log.d("CheckoutActivity", "Store bitmap");

			String res = MframeUtils.storePicture(newBmp, MframeUtils.MFRAME_STORAGE_PATH);

			return res;
		}

		return null;
	}
}
