/*
 * Builds and saves the screen for one section of a maintenance form. The section is the one held
 * by BeMaintenanceFormRegieActivity, and its id (1 to 4) picks the layout. Widgets are filled from
 * the current form's FormData records, found by field-type id, and fall back to work-order values
 * when nothing is stored. Sections 2 and 4 keep editable lists of activities and materials in
 * fields, changed through edit, delete and add dialogs. Pressing back on a form with no submit
 * date shows a progress dialog while a worker thread runs genFormData to write everything back to
 * the FormData list and the database; the handler then closes the screen.
 */
package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.AttachedDoc;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormSection;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.view.adapter.bemaintenance.BMMaterialListAdapter;
import com.jaltalio.mobile.android.view.adapter.bemaintenance.BMPersonActivityListAdapter;
import com.jaltalio.mobile.android.view.bemaintenance.BMActivityView;
import com.jaltalio.mobile.android.view.bemaintenance.BMMaterialView;
import com.jaltalio.mobile.android.view.model.MFAudio;
import com.jaltalio.mobile.android.view.model.MFPicture;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMActivity;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMMaterial;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Implements Runnable so that onBackPressed can run the save in run() on its own thread while the
 * UI shows a progress dialog.
 */
public class BeMaintenanceFormRegieSectionActivity extends
		MframeBaseActivity implements Runnable {

	/**
	 * Assigned only in onBackPressed when the form is unsubmitted, and dismissed by the handler
	 * once the save thread has finished.
	 */
	private ProgressDialog pd;

	/**
	 * Section 2 rows. The list is replaced when the section is built and shared with lvAdapter.
	 * The dialogs add and remove rows, and genFormData rewrites them to storage.
	 */
	private ArrayList<BMActivity> activities = new ArrayList<BMActivity>();
	/**
	 * Section 4 rows, shared with matAdapter in the same way that activities is shared with
	 * lvAdapter.
	 */
	private ArrayList<BMMaterial> materials = new ArrayList<BMMaterial>();
	/**
	 * Created only when section 4 is built and null for the other sections, which is why the
	 * material dialogs check it before use.
	 */
	private CheckBox noMaterial;

	private BMPersonActivityListAdapter lvAdapter;
	private BMMaterialListAdapter matAdapter;
	/**
	 * The section 1 date field; the date dialog's callback writes the chosen date back into it.
	 */
	private EditText mDateDisplay;
	/**
	 * Built after the field's click listener is set, which works because the listener reads this
	 * field only when a tap happens.
	 */
	private DatePickerDialog dateDlg;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads a static section that BeMaintenanceFormRegieActivity must have set before this
		// activity starts.
		FormSection currentSection = BeMaintenanceFormRegieActivity
				.getCurrentSection();
		setTitle(currentSection.getName());
		Form currentForm = ((MframeApplication) getApplication())
				.getCurrentForm();
		ArrayList<FormData> formDatas = currentForm.getFormDatas();

		View sectionView;
		// A form with a submit date is treated as submitted, so its section is built read-only.
		if (currentForm.getSubmitDate() != null) {
			sectionView = genSectionUI(currentSection, formDatas, true);
		} else
			sectionView = genSectionUI(currentSection, formDatas, false);

		setContentView(sectionView);

		// The header can only be found after setContentView has attached the section layout.
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header);
		fillHeader(headerView);
		
	}

	final int PICTURE_ACTIVITY = 1;
	final int SIGN_ACTIVITY = 2;

	/**
	 * Inflates the layout for the section id, fills it from formDatas and wires the listeners. An
	 * id other than 1 to 4 leaves root null. Sections 2 and 4 catch any exception while building
	 * their list, log it and show a toast, then still return the inflated layout.
	 */
	protected View genSectionUI(FormSection currentSection,
			ArrayList<FormData> formDatas, boolean readOnly) {

		View root = null;
		EditText currentField;
		CheckBox currentCheckBox;

		WorkOrder wo = ((MframeApplication) getApplication())
				.getCurrentWorkOrder();

		if (currentSection.getFormSectionId() == 1) {

			root = LayoutInflater.from(this).inflate(
					R.layout.bemaintenance_regie_s1, null);

			currentField = (EditText) root.findViewById(R.id.bemaintS1_1Val);
			// A stored value wins. An empty string means nothing is stored, and the customer's
			// company name is used instead, but only when each link in the chain is non-null.
			String custName = getFromFormData(formDatas, 24);
			if (custName.equals("") && wo.getMfcCustomer() != null
					&& wo.getMfcCustomer().getBusinessTier() != null)
				custName = wo.getMfcCustomer().getBusinessTier().getCompanyName();
			currentField.setText(custName);

			currentField = (EditText) root.findViewById(R.id.bemaintS1_2Val);
			String custAddr = getFromFormData(formDatas, 25);
			Location loc = wo.getLocation();
			// Same fallback pattern: the work-order location's full address fills the field when
			// nothing is stored.
			if (custAddr.equals("") && loc != null && loc.getFullAddress() != null)
				custAddr = loc.getFullAddress();
			currentField.setText(custAddr);

			currentField = (EditText) root.findViewById(R.id.bemaintS1_3Val);
			String custContact = getFromFormData(formDatas, 26);
			// The fallback joins the location contact's first and last name with a space, and is
			// used only when a last name is present.
			if (custContact.equals("") && loc != null && loc.getBusinessTier() != null && loc.getBusinessTier().getLastName() != null)
				custContact = loc.getBusinessTier().getFirstName() + " " + loc.getBusinessTier().getLastName();
			currentField.setText(custContact);

			currentField = (EditText) root.findViewById(R.id.bemaintS1_4Val);
			// Restricts typing in this field to digits.
			currentField.setKeyListener(DigitsKeyListener.getInstance());
			currentField.setText(getFromFormData(formDatas, 27));

			mDateDisplay = (EditText) root.findViewById(R.id.bemaintS1_5Val);
			String value = getFromFormData(formDatas, 28);
			// Enabled but not focusable, so a tap shows no keyboard and goes to the click listener
			// that opens the date dialog.
			mDateDisplay.setEnabled(true);
			mDateDisplay.setFocusable(false);

			// Today's date in dd/MM/yyyy is the default shown when no date is stored; for example,
			// day 5 of March gives "05/03/" followed by the four-digit year.
			CharSequence strDate = DateFormat.format("dd/MM/yyyy", new Date()
					.getTime());

			mDateDisplay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("MFSelectDate", "open date selector");
					dateDlg.show();
				}
			});

			// The dialog always opens on today's date, even when the field shows a stored date.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());

			Log.d("MFSelectDate", "Date value : " + value);
			if (value != null && !value.equals(""))
				mDateDisplay.setText(value);
			else
				mDateDisplay.setText(strDate);

			// The picker's month is zero-based, and Time.set(monthDay, month, year) takes the same
			// zero-based month. The millis are then formatted back to dd/MM/yyyy, the same format
			// the default uses.
			dateDlg = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Time chosenDate = new Time();
							chosenDate.set(dayOfMonth, monthOfYear, year);
							long dtDob = chosenDate.toMillis(true);
							CharSequence strDate = DateFormat.format(
									"dd/MM/yyyy", dtDob);
							mDateDisplay.setText(strDate);
						}
					}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
							.get(Calendar.DAY_OF_MONTH));
			dateDlg.setMessage(getResources().getString(
					R.string.wo_dynaform_date_selector));

			// Stored value first, otherwise the customer's company number.
			currentField = (EditText) root.findViewById(R.id.bemaintS1_7Val);
			String custRef = getFromFormData(formDatas, 30);
			if (custRef.equals("") && wo.getMfcCustomer() != null && wo.getMfcCustomer().getBusinessTier() != null)
				custRef = wo.getMfcCustomer().getBusinessTier().getCompanyNr();
			currentField.setText(custRef);

			currentField = (EditText) root.findViewById(R.id.bemaintS1_8Val);
			String requestFrom = getFromFormData(formDatas, 31);
			// Stored value first, otherwise the location contact's first and last name.
			if (requestFrom.equals("") && wo.getLocation() != null && wo.getLocation().getBusinessTier() != null)
				requestFrom = wo.getLocation().getBusinessTier().getFirstName() + " " + wo.getLocation().getBusinessTier().getLastName();
			currentField.setText(requestFrom);

			currentCheckBox = (CheckBox) root.findViewById(R.id.chk1);
			// Only the exact string "true" checks the box, which matches the
			// String.valueOf(boolean) that genFormData writes. A missing record gives "" and
			// leaves the box unchecked.
			currentCheckBox.setChecked(Boolean.valueOf(getFromFormData(formDatas, 32).equals("true")));

			currentCheckBox = (CheckBox) root.findViewById(R.id.chk2);
			currentCheckBox.setChecked(Boolean.valueOf(getFromFormData(formDatas, 33).equals("true")));

			currentCheckBox = (CheckBox) root.findViewById(R.id.chk3);
			currentCheckBox.setChecked(Boolean.valueOf(getFromFormData(formDatas, 34).equals("true")));

			currentCheckBox = (CheckBox) root.findViewById(R.id.chk4);
			currentCheckBox.setChecked(Boolean.valueOf(getFromFormData(formDatas, 35).equals("true")));

			// A null key listener stops typing while keeping the text visible, and the checkboxes
			// stop taking clicks.
			if (readOnly) {
				View view;
				EditText field;

				field = (EditText) root.findViewById(R.id.bemaintS1_1Val);
				field.setKeyListener(null);
				field = (EditText) root.findViewById(R.id.bemaintS1_2Val);
				field.setKeyListener(null);
				field = (EditText) root.findViewById(R.id.bemaintS1_3Val);
				field.setKeyListener(null);
				field = (EditText) root.findViewById(R.id.bemaintS1_4Val);
				field.setKeyListener(null);
				field = (EditText) root.findViewById(R.id.bemaintS1_5Val);
				field.setKeyListener(null);
				field = (EditText) root.findViewById(R.id.bemaintS1_7Val);
				field.setKeyListener(null);
				field = (EditText) root.findViewById(R.id.bemaintS1_8Val);
				field.setKeyListener(null);

				view = (CheckBox) root.findViewById(R.id.chk1);
				view.setClickable(false);
				view = (CheckBox) root.findViewById(R.id.chk2);
				view.setClickable(false);
				view = (CheckBox) root.findViewById(R.id.chk3);
				view.setClickable(false);
				view = (CheckBox) root.findViewById(R.id.chk4);
				view.setClickable(false);
			}
		} else if (currentSection.getFormSectionId() == 2) {

			root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);

			LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);

			ListView ls2;
			RelativeLayout poolLayout;

			// Any failure below is logged and shown as a toast, and the inflated layout is still
			// returned without the list attached.
			try {

				poolLayout = new RelativeLayout(this);

				ls2 = new ListView(this);
				ls2.setAdapter(null);

				// A fresh list on each build, so rows come only from the records in formDatas.
				activities = new ArrayList<BMActivity>();
				for (FormData formData : formDatas) {
					if (formData.getFormTypeFieldId() == 36) {
						BMActivity activity;
						Log.d("BeMaintenanceSectionActivity",
								"found activity formdata:"
										+ formData.getFieldData());
						// The -1 limit keeps trailing empty pieces, so "a;b;;;;" splits into 6
						// parts instead of 2 and can still pass the length check.
						String[] strings = formData.getFieldData().split(";",
								-1);
						Log.d("BeMaintenanceSectionActivity", "split length:"
								+ strings.length);
						// Records that do not split into exactly six parts are skipped without
						// notice. genFormData later deletes every field-36 record and writes back
						// only the parsed rows.
						if (strings.length == 6) {
							activity = new BMActivity(strings);
							activities.add(activity);
						}
					}
				}
				Log.d("BeMaintenanceSectionActivity",
						"activities size : " + activities.size());
				// The adapter holds the same list object, so additions made in
				// createOrEditActivity appear after notifyDataSetChanged.
				lvAdapter = new BMPersonActivityListAdapter(this, activities);
				// A read-only form gets neither the row-click menu nor the add button.
				if (!readOnly) {
					ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The handler treats each row view as a BMActivityView and takes the
							// row's object from it, so an edit changes the object in place.
							final BMActivity activity = ((BMActivityView) view)
									.getActivity();
							final int idx = position;

							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The positive button edits the row in place (isnew false);
									// the negative button deletes it.
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										BeMaintenanceFormRegieSectionActivity.this
												.createOrEditActivity(activity,
														false);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										// Removes the row from memory only; the database follows
										// when genFormData rewrites all activity records on save.
										BeMaintenanceFormRegieSectionActivity.this.activities
												.remove(idx);
										BeMaintenanceFormRegieSectionActivity.this.lvAdapter
												.updateActivityList(BeMaintenanceFormRegieSectionActivity.this.activities);
										BeMaintenanceFormRegieSectionActivity.this.lvAdapter
												.notifyDataSetChanged();
										break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(BeMaintenanceFormRegieSectionActivity.this);
							builder.setMessage(getResources().getString(R.string.wo_bem_regie_list_el_action))
									.setPositiveButton(getResources().getString(R.string.wo_bem_regie_list_el_edit), dialogClickListener)
									.setNegativeButton(getResources().getString(R.string.wo_bem_regie_list_el_delete), dialogClickListener)
									.show();
						}
					});

					LayoutInflater inflater = (LayoutInflater) getSystemService
							(Context.LAYOUT_INFLATER_SERVICE);
					// Because the root passed in is non-null, inflate attaches the button layout
					// to poolLayout and returns poolLayout itself. The background, title lookup
					// and click listener below therefore apply to that container.
					View view = inflater.inflate(R.layout.add_btn_bottom, poolLayout);
					view.setBackgroundResource(R.drawable.list_selector_even);
					TextView text = (TextView) view.findViewById(R.id.title);
					text.setText(getResources().getString(
							R.string.wo_bem_regie_s2_add));

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							v.setBackgroundResource(R.drawable.list_selector_even);
							// A blank BMActivity joins the list only after its dialog passes
							// validation.
							BeMaintenanceFormRegieSectionActivity.this.createOrEditActivity(new BMActivity(), true);
						}
					});

				}
				// The adapter is set once the listeners are in place; the list then goes into the
				// shared container.
				ls2.setAdapter(lvAdapter);
				poolLayout.addView(ls2);
				container.addView(poolLayout);

			} catch (Exception e) {
				Log.e("BeMaintenanceFormRegieSectionActivity", "Error:", e);
				Toast.makeText(this, "Error : " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}

		} else if (currentSection.getFormSectionId() == 3) {

			root = LayoutInflater.from(this).inflate(
					R.layout.bemaintenance_regie_s3, null);

			currentCheckBox = (CheckBox) root.findViewById(R.id.chk1);
			currentCheckBox.setChecked(Boolean.valueOf(getFromFormData(formDatas, 40).equals("true")));

			currentField = (EditText) root.findViewById(R.id.bemaintS3_1Val);
			String remark = getFromFormData(formDatas, 37);
			// An empty stored remark falls back to the work order's description.
			if (remark.equals(""))
				remark = ((MframeApplication) getApplication()).getCurrentWorkOrder().getMframeDescription();
			currentField.setText(remark);

			if (readOnly) {
				View view;
				EditText field;

				field = (EditText) root.findViewById(R.id.bemaintS3_1Val);
				field.setKeyListener(null);

				view = (CheckBox) root.findViewById(R.id.chk1);
				view.setClickable(false);
			}

		} else if (currentSection.getFormSectionId() == 4) {

			// Reuses the section 2 list layout for materials.
			root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);

			LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);

			ListView ls2;
			RelativeLayout poolLayout;

			try {

				poolLayout = new RelativeLayout(this);

				ls2 = new ListView(this);
				ls2.setAdapter(null);

				materials = new ArrayList<BMMaterial>();
				for (FormData formData : formDatas) {
					if (formData.getFormTypeFieldId() == 38) {
						BMMaterial material;
						Log.d("BeMaintenanceSectionActivity","found material formdata:"
										+ formData.getFieldData());
						String[] strings = formData.getFieldData().split(";",
								-1);
						Log.d("BeMaintenanceSectionActivity", "split length:"
								+ strings.length);
						// Material records must split into exactly four parts; any other record is
						// skipped.
						if (strings.length == 4) {
							material = new BMMaterial(strings);
							materials.add(material);
						}
					}
				}
				Log.d("BeMaintenanceSectionActivity",
						"materials size : " + materials.size());
				matAdapter = new BMMaterialListAdapter(this, materials);
				if (!readOnly) {
					ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							final BMMaterial material = ((BMMaterialView) view)
									.getMaterial();
							final int idx = position;

							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										BeMaintenanceFormRegieSectionActivity.this
												.createOrEditMaterial(material,
														false);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										BeMaintenanceFormRegieSectionActivity.this.materials
												.remove(idx);
										BeMaintenanceFormRegieSectionActivity.this.matAdapter
												.updateMaterialList(BeMaintenanceFormRegieSectionActivity.this.materials);
										// Deleting the last material shows the no-material option
										// again, unchecked.
										if (BeMaintenanceFormRegieSectionActivity.this.materials
												.size() == 0
												&& BeMaintenanceFormRegieSectionActivity.this.noMaterial != null) {
											BeMaintenanceFormRegieSectionActivity.this.noMaterial.setVisibility(View.VISIBLE);
											BeMaintenanceFormRegieSectionActivity.this.noMaterial.setChecked(false);
										}

										BeMaintenanceFormRegieSectionActivity.this.matAdapter.notifyDataSetChanged();
										break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(BeMaintenanceFormRegieSectionActivity.this);
							builder.setMessage(getResources().getString(R.string.wo_bem_regie_list_el_action))
									.setPositiveButton(getResources().getString(R.string.wo_bem_regie_list_el_edit), dialogClickListener)
									.setNegativeButton(getResources().getString(R.string.wo_bem_regie_list_el_delete), dialogClickListener)
									.show();
						}
					});

					LayoutInflater inflater = (LayoutInflater) getSystemService
							(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.add_btn_bottom, poolLayout);
					view.setBackgroundResource(R.drawable.list_selector_even);
					TextView text = (TextView) view.findViewById(R.id.title);
					text.setText(getResources().getString(
							R.string.wo_bem_regie_s4_add));

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							v.setBackgroundResource(R.drawable.list_selector_even);
							BeMaintenanceFormRegieSectionActivity.this.createOrEditMaterial(new BMMaterial(), true);
						}
					});

				}

				// Created for editable and read-only forms alike; its state is stored as "true" or
				// "false" under field 42.
				noMaterial = new CheckBox(this);
				noMaterial.setText(getResources().getString(R.string.wo_bem_regie_s4_nomat));
				noMaterial.setChecked(Boolean.valueOf(getFromFormData(formDatas, 42).equals("true")));
				// The "no material" option is hidden while materials are listed
				if (materials.size() > 0)
					noMaterial.setVisibility(View.INVISIBLE);
				poolLayout.addView(noMaterial);

				ls2.setAdapter(matAdapter);
				poolLayout.addView(ls2);
				container.addView(poolLayout);

			} catch (Exception e) {
				Log.e("BeMaintenanceFormRegieSectionActivity", "Error:", e);
				Toast.makeText(this, "Error : " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}

		return root;
	}

	/**
	 * Shows a dialog built from the activity's own UI, which only its buttons can close. OK copies
	 * the input into the object and validates it. A non-empty message reopens this dialog for the
	 * same object with an error alert; an empty one keeps the row.
	 */
	private void createOrEditActivity(final BMActivity activity,
			final boolean isnew) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(getResources().getString(
				R.string.wo_bem_regie_s2_add_title));

		alert.setView(activity.genUI(this, isnew));

		alert.setPositiveButton(getResources().getString(
				R.string.wo_bem_regie_s2_add_add),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("BeMaintenanceSectionActivity", "new BMActivity");

						activity.fillFromUI();

						String validation = activity.validate();
						if (!validation.equals("")) {
							// The form dialog is reopened before the error alert is shown, so the
							// alert sits on top and closing it returns to the form.
							BeMaintenanceFormRegieSectionActivity.this
									.createOrEditActivity(activity, isnew);

							AlertDialog.Builder alert = new AlertDialog.Builder(BeMaintenanceFormRegieSectionActivity.this);

							alert.setCancelable(false);
							alert.setTitle(getResources().getString(R.string.wo_bem_regie_s2_add_error));
							alert.setMessage(validation);

							alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s2_add_error_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											});

							alert.show();
						} else {
							// Only new rows are appended; an edited row is already the object held
							// in the list.
							if (isnew)
								activities.add(activity);
							BeMaintenanceFormRegieSectionActivity.this.lvAdapter
									.notifyDataSetChanged();
						}
					}
				});

		alert.setNegativeButton(getResources().getString(
				R.string.wo_bem_regie_s2_add_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

	/**
	 * Works the same way as createOrEditActivity, but for materials, and it also keeps the
	 * no-material option in step with the list.
	 */
	private void createOrEditMaterial(final BMMaterial material,
			final boolean isnew) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setCancelable(false);
		alert.setTitle(getResources().getString(
				R.string.wo_bem_regie_s4_add_title));

		// Unlike the activity UI, the material UI does not take the new-or-edit flag.
		alert.setView(material.genUI(this));

		alert.setPositiveButton(getResources().getString(
				R.string.wo_bem_regie_s4_add_add),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("BeMaintenanceSectionActivity", "new BMActivity");

						material.fillFromUI();

						String validation = material.validate();
						if (!validation.equals("")) {
							BeMaintenanceFormRegieSectionActivity.this.createOrEditMaterial(material, isnew);

							AlertDialog.Builder alert = new AlertDialog.Builder(BeMaintenanceFormRegieSectionActivity.this);

							alert.setCancelable(false);
							alert.setTitle(getResources().getString(R.string.wo_bem_regie_s4_add_error));
							alert.setMessage(validation);

							alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s4_add_error_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											});

							alert.show();
						} else {
							if (isnew)
								materials.add(material);
							// Once a material exists, the no-material option is hidden and
							// cleared, so it cannot contradict the list.
							if (BeMaintenanceFormRegieSectionActivity.this.materials.size() > 0
									&& BeMaintenanceFormRegieSectionActivity.this.noMaterial != null) {
								BeMaintenanceFormRegieSectionActivity.this.noMaterial.setVisibility(View.INVISIBLE);
								BeMaintenanceFormRegieSectionActivity.this.noMaterial.setChecked(false);
							}

							BeMaintenanceFormRegieSectionActivity.this.matAdapter.notifyDataSetChanged();
						}
					}
				});

		alert.setNegativeButton(getResources().getString(
				R.string.wo_bem_regie_s4_add_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

	/**
	 * Scans every record without stopping, so if several share the field-type id, the last one
	 * wins. It returns "" when none matches, which the callers treat as not yet stored.
	 */
	private String getFromFormData(ArrayList<FormData> formDatas,
			int formFieldTypeId) {
		String value = "";
		for (FormData formData : formDatas) {
			if (formData.getFormTypeFieldId() == formFieldTypeId)
				value = formData.getFieldData();
		}
		return value;
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and can close the
	 * dialog and finish after the worker thread's message arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		Log.d("BeMaintenanceSectionActivity", "ONBACKPRESSED");
		Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
		// Only unsubmitted forms are saved; a submitted form just closes.
		if (currentForm.getSubmitDate() == null) {
			// Indeterminate and not cancelable, so the user cannot leave before the save thread
			// signals.
			pd = ProgressDialog.show(
							BeMaintenanceFormRegieSectionActivity.this,
							getResources().getString(R.string.wo_dynaform_storewait_title),
							getResources().getString(R.string.wo_dynaform_storewait_message),
							true, false);
			// Runs this activity's run() off the main thread.
			Thread thread = new Thread(BeMaintenanceFormRegieSectionActivity.this);
			thread.start();
		} else
			finish();
	}

	@Override
	public void run() {
		// Saves first, then signals the handler to close the progress dialog and the screen.
		genFormData();
		handler.sendEmptyMessage(0);
	}

	/**
	 * Writes the current section back into the form's FormData list and the database. It reads
	 * widgets by id, and those ids exist only in the layout of the section that was built.
	 */
	public void genFormData() {

		FormSection currentSection = BeMaintenanceFormRegieActivity
				.getCurrentSection();
		Form currentForm = ((MframeApplication) getApplication())
				.getCurrentForm();
		ArrayList<FormData> formDatas = currentForm.getFormDatas();

		if (currentSection.getFormSectionId() == 1) {

			EditText s1_1 = (EditText) findViewById(R.id.bemaintS1_1Val);
			// Each call updates any record with this field-type id, or inserts a new one, using
			// the widget's current text.
			createOrUpdateFormData(formDatas, currentForm.getId(), 24, s1_1.getText().toString());
			EditText s1_2 = (EditText) findViewById(R.id.bemaintS1_2Val);
			createOrUpdateFormData(formDatas, currentForm.getId(), 25, s1_2.getText().toString());
			EditText s1_3 = (EditText) findViewById(R.id.bemaintS1_3Val);
			createOrUpdateFormData(formDatas, currentForm.getId(), 26, s1_3.getText().toString());
			EditText s1_4 = (EditText) findViewById(R.id.bemaintS1_4Val);
			createOrUpdateFormData(formDatas, currentForm.getId(), 27, s1_4.getText().toString());
			EditText s1_5 = (EditText) findViewById(R.id.bemaintS1_5Val);
			createOrUpdateFormData(formDatas, currentForm.getId(), 28, s1_5.getText().toString());
			EditText s1_7 = (EditText) findViewById(R.id.bemaintS1_7Val);
			createOrUpdateFormData(formDatas, currentForm.getId(), 30, s1_7.getText().toString());
			EditText s1_8 = (EditText) findViewById(R.id.bemaintS1_8Val);
			createOrUpdateFormData(formDatas, currentForm.getId(), 31, s1_8.getText().toString());

			CheckBox chk1 = (CheckBox) findViewById(R.id.chk1);
			// Booleans are stored as "true" or "false", the form that genSectionUI reads back.
			createOrUpdateFormData(formDatas, currentForm.getId(), 32, String.valueOf(chk1.isChecked()));
			CheckBox chk2 = (CheckBox) findViewById(R.id.chk2);
			createOrUpdateFormData(formDatas, currentForm.getId(), 33, String.valueOf(chk2.isChecked()));
			CheckBox chk3 = (CheckBox) findViewById(R.id.chk3);
			createOrUpdateFormData(formDatas, currentForm.getId(), 34, String.valueOf(chk3.isChecked()));
			CheckBox chk4 = (CheckBox) findViewById(R.id.chk4);
			createOrUpdateFormData(formDatas, currentForm.getId(), 35, String.valueOf(chk4.isChecked()));

		} else if (currentSection.getFormSectionId() == 2) {

			// List sections are replaced wholesale: every stored record of the type is deleted,
			// then one is inserted per in-memory row. Edits, deletions and order are kept, and
			// records that failed to parse are dropped.
			deleteFormData(formDatas, 36);
			Log.d("BeMaintenanceSectionActivity", "activities size : " + activities.size());
			for (BMActivity activity : activities)
				createFormData(formDatas, activity.genFormData(36), currentForm.getId());

		} else if (currentSection.getFormSectionId() == 3) {

			CheckBox chk1 = (CheckBox) findViewById(R.id.chk1);
			createOrUpdateFormData(formDatas, currentForm.getId(), 40, String.valueOf(chk1.isChecked()));
			
			EditText s3_1 = (EditText) findViewById(R.id.bemaintS3_1Val);
			createOrUpdateFormData(formDatas, currentForm.getId(), 37, s3_1.getText().toString());

			// Section 3 also brings the form's attached-document records in line with its pictures
			// and audio comments.
			storeAttachedDocs();
		} else if (currentSection.getFormSectionId() == 4) {
			deleteFormData(formDatas, 38);
			Log.d("BeMaintenanceSectionActivity","materials size : " + materials.size());
			for (BMMaterial material : materials)
				createFormData(formDatas, material.genFormData(38), currentForm.getId());
			// noMaterial was created when section 4 was built, so it is available here.
			createOrUpdateFormData(formDatas, currentForm.getId(), 42, String.valueOf(noMaterial.isChecked()));
		}
	}

	/**
	 * Every record with a matching field-type id gets the value and is written. For example, two
	 * stored records with id 27 both receive the new text. If none matches, a record with an empty
	 * field name is appended to the list and inserted.
	 */
	private void createOrUpdateFormData(ArrayList<FormData> formDatas,
			int formId, int formFieldTypeId, String value) {
		FormData formData;
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		boolean exists = false;
		for (FormData formData2 : formDatas) {
			if (formData2.getFormTypeFieldId() == formFieldTypeId) {
				exists = true;
				formData2.setFieldData(value);
				dh.updateFormData(formData2);
			}
		}
		if (!exists) {
			formData = new FormData();
			formData.setFormTypeFieldId(formFieldTypeId);
			formData.setFieldName("");
			formData.setFieldData(value);
			formDatas.add(formData);
			// The form id must be set before the insert.
			formData.setFormId(formId);
			long res2 = dh.insertFormData(formData);
			Log.e("BeMaintenanceSectionActivity-createOrUpdateFormData",
					"insert FormData res: " + res2);
		}
	}
	
	/**
	 * Sets the form id and inserts the record. The returned row id is stored on the object, cast
	 * to int, so that deleteFormData can later remove it by id; the record is then added to the
	 * list.
	 */
	private void createFormData(ArrayList<FormData> formDatas, FormData formData,
			int formId) {
		formData.setFormId(formId);
		int formDataId = (int)DatabaseHelper.getInstance(this).insertFormData(formData);
		formData.setId(formDataId);
		formDatas.add(formData);
	}
	
	/**
	 * Deletes each matching record from the database by its id and from the list.
	 */
	private void deleteFormData(ArrayList<FormData> formDatas, int formTypeFieldId) {
		FormData formData;
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		Log.e("BeMaintenanceSectionActivity-deleteFormData",
				"List size before: " + formDatas.size());
		Iterator<FormData> iter = formDatas.iterator();
		while (iter.hasNext()) {
			formData = iter.next();
			if (formData.getFormTypeFieldId() == formTypeFieldId) {
				dh.deleteFormData(formData.getId());
				// Removing through the iterator keeps the loop valid; calling formDatas.remove
				// here would make the next step throw a ConcurrentModificationException.
				iter.remove();
			}
		}
		Log.e("BeMaintenanceSectionActivity-deleteFormData",
				"List size after: " + formDatas.size());
	}

	/**
	 * Rebuilds the form's attached documents. Every earlier document not named as a signature is
	 * deleted, and then a fresh record is inserted for each current picture and audio comment. For
	 * example, an old record at path p1 that a picture still uses is deleted with deleteFile false
	 * and then inserted again for p1.
	 */
	protected void storeAttachedDocs() {
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		Form currentForm = ((MframeApplication) getApplication())
				.getCurrentForm();

		// Delete all previous non-signature docs; files still used by a picture or audio comment are kept
		ArrayList<AttachedDoc> formAttachedDocs = dh.getFormAttachedDocs(currentForm.getId());
		for (AttachedDoc doc : formAttachedDocs) {
			boolean deleteFile = true;
			// The test matches "signature" anywhere in the name, and those documents are neither
			// deleted nor reinserted.
			if (doc.getName().contains("signature")) {
				// signatures are left untouched
			} else {
				for (MFPicture picture : currentForm.getPictures()) {
					if (picture.getPath().equals(doc.getFilePath()))
						deleteFile = false;
				}
				for (MFAudio audio : currentForm.getAudiocomments()) {
					if (audio.getPath().equals(doc.getFilePath()))
						deleteFile = false;
				}
				// deleteFile stays true only when no current picture or audio comment uses the
				// document's path.
				dh.deleteAttachedDoc(doc.getId(), deleteFile);
			}
		}
		for (MFPicture picture : currentForm.getPictures()) {
			AttachedDoc doc = new AttachedDoc();
			doc.setWorkOrderId(currentForm.getWorkOrderId());
			doc.setFormId(currentForm.getId());
			// "picture" and "audio" do not contain "signature", so the next call deletes and
			// rewrites these records as well.
			doc.setName("picture");
			doc.setDescription(picture.getComment());
			doc.setFilePath(picture.getPath());

			long res3 = dh.insertAttachedDoc(doc);
			Log.e("WorkOrderFormActivity-storeForm", "insert AttachedDoc res: " + res3);
		}
		for (MFAudio audio : currentForm.getAudiocomments()) {
			AttachedDoc doc = new AttachedDoc();
			doc.setWorkOrderId(currentForm.getWorkOrderId());
			doc.setFormId(currentForm.getId());
			doc.setName("audio");
			doc.setFilePath(audio.getPath());

			long res3 = dh.insertAttachedDoc(doc);
			Log.e("WorkOrderFormActivity-storeForm", "insert AttachedDoc res: " + res3);
		}
	}

}
