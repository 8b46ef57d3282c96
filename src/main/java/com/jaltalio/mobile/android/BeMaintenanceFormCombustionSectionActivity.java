/*
 * Edits one section of a maintenance form held by the application. It picks the section's layout
 * by its numeric id (1 to 4) and fills it from the form's FormData records, which are keyed by a
 * field type id. Sections 2 and 4 show editable lists of BMActivity and BMMaterial entries, each
 * stored as one semicolon-separated FormData record per entry; edits go through modal dialogs and
 * change only the in-memory lists. Nothing is written while the user edits: pressing back on an
 * unsubmitted form runs genFormData on a worker thread, which writes the screen values and lists
 * back to both the form's list and the database, then a Handler on the UI thread closes the
 * progress dialog and the screen. A form with a submit date is shown read-only and closed without
 * saving.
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
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormSection;
import com.jaltalio.mobile.android.view.adapter.bemaintenance.BMMaterialListAdapter;
import com.jaltalio.mobile.android.view.adapter.bemaintenance.BMPersonActivityListAdapter;
import com.jaltalio.mobile.android.view.bemaintenance.BMActivityView;
import com.jaltalio.mobile.android.view.bemaintenance.BMMaterialView;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMActivity;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMMaterial;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class BeMaintenanceFormCombustionSectionActivity extends WorkOrderFormActivity implements Runnable
{

	/**
	 * Working copy of the section 2 entries; genSectionUI replaces it with entries parsed from
	 * field 36 and genFormData writes it back as one record per entry, so list order becomes
	 * stored order.
	 */
	private ArrayList<BMActivity> activities;
	private BMPersonActivityListAdapter lvAdapter;
	/**
	 * Working copy of the section 4 entries, parsed from and written back to field 38 the same way
	 * as activities.
	 */
	private ArrayList<BMMaterial> materials;
	private BMMaterialListAdapter matAdapter;
	/**
	 * Section 1 date field, kept as a field because the date picker callback created further down
	 * writes its text.
	 */
	private EditText mDateDisplay;
	private DatePickerDialog dateDlg;


	private ProgressDialog pd;
	/**
	 * Section 4 "no material" checkbox, built in code rather than inflated, so genFormData reads
	 * it through this field; it is null until section 4 is built, which the list dialogs check
	 * before touching it.
	 */
	private CheckBox noMaterial;

	public BeMaintenanceFormCombustionSectionActivity()
	{
		super();

		this.activities = new ArrayList<BMActivity>();
		this.materials = new ArrayList<BMMaterial>();

	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FormSection currentSection = BeMaintenanceFormCombustionActivity.getCurrentSection();
		setTitle(currentSection.getName());
		Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
		ArrayList<FormData> formDatas = currentForm.getFormDatas();
		// A submit date marks the form as already sent, so its section is built read-only.
		if (currentForm.getSubmitDate() != null)
		{
			setContentView(genSectionUI(currentSection, formDatas, true));
		} else
		{
			setContentView(genSectionUI(currentSection, formDatas, false));
		}
		// fillHeader looks up R.id.header, which only exists once setContentView has installed the
		// generated layout.
		fillHeader((RelativeLayout) findViewById(R.id.header));
	}
	
	final int PICTURE_ACTIVITY = 1;
	final int SIGN_ACTIVITY = 2;

	/**
	 * Builds the view for sections 1 to 4 and returns null for any other id; read-only mode strips
	 * key listeners and clicks from the widgets instead of disabling them.
	 */
	protected View genSectionUI(FormSection currentSection, ArrayList<FormData> formDatas, final boolean readOnly)
	{
		View root = null;
		if (currentSection.getFormSectionId() == 1)
		{
			root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s1, null);
			EditText s1_1 = (EditText) root.findViewById(R.id.bemaintS1_1Val);
			s1_1.setText(getFromFormData(formDatas, 24));
			EditText s1_2 = (EditText) root.findViewById(R.id.bemaintS1_2Val);
			s1_2.setText(getFromFormData(formDatas, 25));
			EditText s1_3 = (EditText) root.findViewById(R.id.bemaintS1_3Val);
			s1_3.setText(getFromFormData(formDatas, 26));
			EditText s1_4 = (EditText) root.findViewById(R.id.bemaintS1_4Val);
			// DigitsKeyListener.getInstance() with no arguments accepts only the digits 0 to 9, so
			// no sign or decimal point can be typed.
			s1_4.setKeyListener(DigitsKeyListener.getInstance());
			s1_4.setText(getFromFormData(formDatas, 27));
			mDateDisplay = (EditText) root.findViewById(R.id.bemaintS1_5Val);
			String value = getFromFormData(formDatas, 28);
			mDateDisplay.setEnabled(true);
			// Enabled but not focusable, so a tap fires the click listener below instead of
			// opening the keyboard; the text changes only through the date picker.
			mDateDisplay.setFocusable(false);

			// Today's date as dd/MM/yyyy, used as the default when field 28 is empty.
			CharSequence strDate = DateFormat.format("dd/MM/yyyy", new Date().getTime());
			
			mDateDisplay.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					Log.d("MFSelectDate", "open date selector");
					// dateDlg is assigned further down in this same branch, before any click can
					// happen, so it is set by the time this runs.
					dateDlg.show();
				}
			});

			// The picker always opens at today's date, not at the date already shown in the field.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			Log.d("MFSelectDate", "Date value : " + value);
			if (value != null && !value.equals(""))
			{
				mDateDisplay.setText(value);
			} else
			{
				mDateDisplay.setText(strDate);
			}

			dateDlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					Time chosenDate = new Time();
					// Both DatePicker and Time number months from 0, so monthOfYear passes through
					// unchanged; the result uses the same dd/MM/yyyy format that is stored as
					// field 28.
					chosenDate.set(dayOfMonth, monthOfYear, year);
					long dtDob = chosenDate.toMillis(true);
					CharSequence strDate = DateFormat.format("dd/MM/yyyy", dtDob);
					mDateDisplay.setText(strDate);
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dateDlg.setMessage(getResources().getString(R.string.wo_dynaform_date_selector));
			
			EditText s1_7 = (EditText) root.findViewById(R.id.bemaintS1_7Val);
			s1_7.setText(getFromFormData(formDatas, 30));
			EditText s1_8 = (EditText) root.findViewById(R.id.bemaintS1_8Val);
			s1_8.setText(getFromFormData(formDatas, 31));

			CheckBox r1 = (CheckBox) root.findViewById(R.id.chk1);
			// A box is checked only when the stored text is exactly "true"; a missing field reads
			// as "" and leaves it unchecked, and genFormData stores String.valueOf(isChecked()),
			// so the round trip matches.
			r1.setChecked(Boolean.valueOf(getFromFormData(formDatas, 32).equals("true")));
			CheckBox r2 = (CheckBox) root.findViewById(R.id.chk2);
			r2.setChecked(Boolean.valueOf(getFromFormData(formDatas, 33).equals("true")));
			CheckBox r3 = (CheckBox) root.findViewById(R.id.chk3);
			r3.setChecked(Boolean.valueOf(getFromFormData(formDatas, 34).equals("true")));
			CheckBox r4 = (CheckBox) root.findViewById(R.id.chk4);
			r4.setChecked(Boolean.valueOf(getFromFormData(formDatas, 35).equals("true")));

			if (readOnly)
			{
				// Removing the key listeners blocks typing while the stored text stays visible.
				s1_1.setKeyListener(null);
				s1_2.setKeyListener(null);
				s1_3.setKeyListener(null);
				s1_4.setKeyListener(null);
				mDateDisplay.setKeyListener(null);
				s1_7.setKeyListener(null);
				s1_8.setKeyListener(null);

				r1.setClickable(false);
				r2.setClickable(false);
				r3.setClickable(false);
				r4.setClickable(false);
			}

		} else if (currentSection.getFormSectionId() == 2)
		{
			root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);
			LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);
			try
			{
				RelativeLayout poolLayout = new RelativeLayout(this);

				ListView ls2 = new ListView(this);

				ls2.setAdapter(null);
				activities = new ArrayList<BMActivity>();
				for (FormData formData : formDatas)
				{
					if (formData.getFormTypeFieldId() == 36)
					{
						Log.d("BeMaintenanceSectionActivity", "found activity formdata:" + formData.getFieldData());
						// A limit of -1 keeps trailing empty fields, so an entry with blank last
						// columns still splits into all its parts; for example "a;b;;;;" gives 6
						// parts here but only 2 without the limit.
						String[] strings = formData.getFieldData().split(";", -1);
						Log.d("BeMaintenanceSectionActivity", "split length:" + strings.length);
						// Records without exactly six parts are skipped here, and since
						// genFormData deletes every field 36 record before rewriting the list,
						// they are gone after the next save.
						if (strings.length == 6)
						{
							BMActivity activity = new BMActivity(strings);
							activities.add(activity);
						}
					}
				}
				Log.d("BeMaintenanceSectionActivity", "activities size : " + activities.size());
				
				lvAdapter = new BMPersonActivityListAdapter(this, activities);
				if (!readOnly)
				{
					ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						// position is captured final so the delete choice removes the row that was
						// tapped; the tapped view is cast to BMActivityView, so the adapter has to
						// produce that view type.
						public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
						{

							final BMActivity activity = ((BMActivityView) view).getActivity();

							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									int idx = position;
									switch (which)
									{
										case DialogInterface.BUTTON_POSITIVE:
											// Edits the same object that is already in the list,
											// so no re-insertion is needed.
											createOrEditActivity(activity, false);
											
											break;

										case DialogInterface.BUTTON_NEGATIVE:

											// Removes by position, then hands the updated list to
											// the adapter and redraws.
											activities.remove(idx);
											lvAdapter.updateActivityList(activities);
											lvAdapter.notifyDataSetChanged();
											break;
									}
								}
							};
							AlertDialog.Builder builder = new AlertDialog.Builder(BeMaintenanceFormCombustionSectionActivity.this);
							builder.setMessage(getResources().getString(R.string.wo_bem_regie_list_el_action))
									.setPositiveButton(getResources().getString(R.string.wo_bem_regie_list_el_edit), dialogClickListener)
									.setNegativeButton(getResources().getString(R.string.wo_bem_regie_list_el_delete), dialogClickListener).show();

						}

					});
					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// With a non-null root, inflate attaches the layout to poolLayout and returns
					// poolLayout itself, so the background, the title lookup and the click
					// listener below all apply to poolLayout.
					View view = layoutInflater.inflate(R.layout.add_btn_bottom, poolLayout);
					view.setBackgroundResource(R.drawable.list_selector_even);
					TextView text = (TextView) view.findViewById(R.id.title);
					text.setText(getResources().getString(R.string.wo_bem_regie_s2_add));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v)
						{
							v.setBackgroundResource(R.drawable.list_selector_even);
							// A fresh, empty entry joins the list only if its dialog is confirmed
							// and passes validation.
							createOrEditActivity(new BMActivity(), true);

						}

					});
				}
				
				// The adapter is attached in both modes; read-only mode only leaves out the item
				// click listener and the add button.
				ls2.setAdapter(lvAdapter);

				poolLayout.addView(ls2);

				container.addView(poolLayout);

			} catch (Exception e)
			{
				// Any failure while building the list is logged and shown as a toast, and root is
				// still returned with whatever was added before the error.
				Log.e("BeMaintenanceFormCombustionSectionActivity", "Error:", e);
				Toast.makeText(BeMaintenanceFormCombustionSectionActivity.this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}

		}else if (currentSection.getFormSectionId() == 3)
		{
			// Section 3 holds one checkbox (field 40) and a remark text (field 37).
			root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s3, null);
			CheckBox r1 = (CheckBox) root.findViewById(R.id.chk1);
			r1.setChecked(Boolean.valueOf(getFromFormData(formDatas, 40).equals("true")));
			EditText s3_1 = (EditText) root.findViewById(R.id.bemaintS3_1Val);
			Log.d("BeMaintenanceSectionActivity","Remark value : " + getFromFormData(formDatas, 37));
			s3_1.setText(getFromFormData(formDatas, 37));
			
			if (readOnly)
			{
				s3_1.setKeyListener(null);
				r1.setClickable(false);
			}

		} else if (currentSection.getFormSectionId() == 4)
		{
			// Section 4 reuses the section 2 layout and list structure, with materials read from
			// field 38 at four parts per record.
			root = LayoutInflater.from(this).inflate(R.layout.bemaintenance_regie_s2, null);
			LinearLayout container = (LinearLayout) root.findViewById(R.id.listLayout);
			try
			{
				RelativeLayout poolLayout = new RelativeLayout(this);

				ListView ls2 = new ListView(this);

				ls2.setAdapter(null);
				materials = new ArrayList<BMMaterial>();
				for (FormData formData : formDatas)
				{
					if (formData.getFormTypeFieldId() == 38)
					{
						Log.d("BeMaintenanceSectionActivity", "found material formdata:" + formData.getFieldData());
						String[] strings = formData.getFieldData().split(";", -1);
						Log.d("BeMaintenanceSectionActivity", "split length:" + strings.length);
						// Only four-part records are kept; others are skipped and disappear when
						// field 38 is rewritten on save.
						if (strings.length == 4)
						{
							BMMaterial material = new BMMaterial(strings);
							materials.add(material);
						}
					}
				}
				Log.d("BeMaintenanceSectionActivity", "materials size : " + materials.size());

				matAdapter = new BMMaterialListAdapter(this, materials);
				if (!readOnly)
				{
					ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
						{

							final BMMaterial material = ((BMMaterialView) view).getMaterial();

							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									int idx = position;
									switch (which)
									{
										case DialogInterface.BUTTON_POSITIVE:
											createOrEditMaterial(material, false);
											break;

										case DialogInterface.BUTTON_NEGATIVE:

											materials.remove(idx);
											matAdapter.updateMaterialList(materials);
											// Deleting the last material brings the "no material"
											// option back, unchecked, so the user has to choose it
											// again.
											if(materials.size() == 0 && noMaterial != null)
											{
												noMaterial.setVisibility(View.VISIBLE);
												noMaterial.setChecked(false);
											}
											matAdapter.notifyDataSetChanged();
											
											break;
									}
								}
							};
							AlertDialog.Builder builder = new AlertDialog.Builder(BeMaintenanceFormCombustionSectionActivity.this);
							builder.setMessage(getResources().getString(R.string.wo_bem_regie_list_el_action))
									.setPositiveButton(getResources().getString(R.string.wo_bem_regie_list_el_edit), dialogClickListener)
									.setNegativeButton(getResources().getString(R.string.wo_bem_regie_list_el_delete), dialogClickListener).show();

						}

					});
					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = layoutInflater.inflate(R.layout.add_btn_bottom, poolLayout);
					view.setBackgroundResource(R.drawable.list_selector_even);
					TextView text = (TextView) view.findViewById(R.id.title);
					text.setText(getResources().getString(R.string.wo_bem_regie_s4_add));
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v)
						{
							v.setBackgroundResource(R.drawable.list_selector_even);
							createOrEditMaterial(new BMMaterial(), true);

						}

					});
				}
				// Created after the listeners above, which only read the field when clicked, so
				// they see this checkbox.
				noMaterial = new CheckBox(this);
				noMaterial.setText(getResources().getString(R.string.wo_bem_regie_s4_nomat));
				noMaterial.setChecked(Boolean.valueOf(getFromFormData(formDatas, 42).equals("true")));
				// the "no material" option is hidden while materials are listed
				if(materials.size() > 0)
				{
					// INVISIBLE rather than GONE, so the checkbox keeps its space in the layout.
					noMaterial.setVisibility(View.INVISIBLE);
				}
				poolLayout.addView(noMaterial);
				ls2.setAdapter(matAdapter);

				poolLayout.addView(ls2);

				container.addView(poolLayout);

			} catch (Exception e)
			{
				Log.e("BeMaintenanceFormCombustionSectionActivity", "Error:", e);
				Toast.makeText(BeMaintenanceFormCombustionSectionActivity.this, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}

		}
		return root;
	}
	
	/**
	 * Shows a non-cancelable dialog built by the entry's own genUI; on confirm the entry reads its
	 * fields back and validates, where an empty string means valid, and isnew decides whether a
	 * valid entry is appended.
	 */
	private void createOrEditActivity(final BMActivity activity, final boolean isnew)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);

		alert.setTitle(getResources().getString(R.string.wo_bem_regie_s2_add_title));
		alert.setView(activity.genUI(this, isnew));
		alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s2_add_add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Log.d("BeMaintenanceSectionActivity", "new BMActivity");
				activity.fillFromUI();
				String validation = activity.validate();
				if (!validation.equals(""))
				{
					// On a validation failure the editor is reopened for the same object and the
					// error alert is shown after it, so the alert sits on top and the editor is
					// back when the alert is dismissed.
					createOrEditActivity(activity, isnew);
					AlertDialog.Builder alert = new AlertDialog.Builder(BeMaintenanceFormCombustionSectionActivity.this);
					alert.setCancelable(false);
					alert.setTitle(getResources().getString(R.string.wo_bem_regie_s2_add_error));
					alert.setMessage(validation);
					alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s2_add_error_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton)
						{}
					});
					alert.show();
				} else
				{
					// Edited entries are already in the list and were changed in place by
					// fillFromUI, so only new ones are appended; either way the adapter redraws.
					if (isnew)
					{
						activities.add(activity);
					}
					lvAdapter.notifyDataSetChanged();
				}
			}
		});
		alert.setNegativeButton(getResources().getString(R.string.wo_bem_regie_s2_add_cancel), new DialogInterface.OnClickListener() {
			// Cancel leaves the list untouched, so a new entry is simply dropped.
			public void onClick(DialogInterface dialog, int whichButton)
			{}
		});
		alert.show();
	}
	
	/**
	 * Same confirm, validate and reopen flow as createOrEditActivity, applied to materials; genUI
	 * here takes no isnew flag.
	 */
	private void createOrEditMaterial(final BMMaterial material, final boolean isnew)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);

		alert.setTitle(getResources().getString(R.string.wo_bem_regie_s4_add_title));
		alert.setView(material.genUI(this));
		alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s4_add_add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Log.d("BeMaintenanceSectionActivity", "new BMActivity");
				material.fillFromUI();
				String validation = material.validate();
				if (!validation.equals(""))
				{
					createOrEditMaterial(material, isnew);
					AlertDialog.Builder alert = new AlertDialog.Builder(BeMaintenanceFormCombustionSectionActivity.this);
					alert.setCancelable(false);
					alert.setTitle(getResources().getString(R.string.wo_bem_regie_s4_add_error));
					alert.setMessage(validation);
					alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s4_add_error_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton)
						{}
					});
					alert.show();
				} else
				{
					if (isnew)
					{
						materials.add(material);						
					}
					// A material saved through this dialog hides the "no material" option and
					// clears it, so the two cannot both be set from here.
					if(materials.size() > 0 && noMaterial != null)
					{
						noMaterial.setVisibility(View.INVISIBLE);
						noMaterial.setChecked(false);
					}
					matAdapter.notifyDataSetChanged();
				}
			}

		});
		alert.setNegativeButton(getResources().getString(R.string.wo_bem_regie_s4_add_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{}
		});
		alert.show();
	}
	
	/**
	 * Linear scan that keeps the last matching record, so with duplicates the latest in list order
	 * wins; returns "" when no record has the id.
	 */
	private String getFromFormData(ArrayList<FormData> formDatas, int formFieldTypeId)
	{
		String value = "";
		for (FormData formData : formDatas)
		{
			if (formData.getFormTypeFieldId() == formFieldTypeId)
			{
				value = formData.getFieldData();
			}
		}
		return value;
	}
	
	@Override
	public void onBackPressed()
	{
		Log.d("BeMaintenanceSectionActivity", "ONBACKPRESSED");
		MframeApplication app = (MframeApplication) getApplication();
		Form currentForm = app.getCurrentForm();
		// Only unsubmitted forms are saved; the progress dialog is indeterminate and not
		// cancelable, so the user waits for the save to finish.
		if (currentForm.getSubmitDate() == null)
		{

			pd = ProgressDialog.show(this, getResources().getString(R.string.wo_dynaform_storewait_title), getResources().getString(
					R.string.wo_dynaform_storewait_message), true, false);
			Thread thread = new Thread(this);
			// The save runs on this new thread through run(); closing the screen is left to
			// handler once it completes.
			thread.start();
		} else
			finish();

	}

	/**
	 * Runs on the worker thread; the empty message hands control back to the UI thread, where the
	 * progress dialog is dismissed and the activity finished.
	 */
	public void run()
	{
		genFormData();
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread constructing the
	 * activity; it ignores the message content.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			pd.dismiss();
			finish();
		}
	};

	/**
	 * Writes the current section back, choosing fields by section id the same way genSectionUI
	 * does; views are found with findViewById, so the layout built in onCreate must still be the
	 * content view.
	 */
	public void genFormData()
	{
		FormSection currentSection = BeMaintenanceFormCombustionActivity.getCurrentSection();
		Form currentForm = ((MframeApplication) getApplication()).getCurrentForm();
		ArrayList<FormData> formDatas = currentForm.getFormDatas();

		if (currentSection.getFormSectionId() == 1)
		{
			// Fields 24 to 28 and 30 to 35 mirror exactly what genSectionUI reads for section 1.
			EditText s1_1 = (EditText) findViewById(R.id.bemaintS1_1Val);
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
			createOrUpdateFormData(formDatas, currentForm.getId(), 32, String.valueOf(chk1.isChecked()));
			CheckBox chk2 = (CheckBox) findViewById(R.id.chk2);
			createOrUpdateFormData(formDatas, currentForm.getId(), 33, String.valueOf(chk2.isChecked()));
			CheckBox chk3 = (CheckBox) findViewById(R.id.chk3);
			createOrUpdateFormData(formDatas, currentForm.getId(), 34, String.valueOf(chk3.isChecked()));
			CheckBox chk4 = (CheckBox) findViewById(R.id.chk4);
			createOrUpdateFormData(formDatas, currentForm.getId(), 35, String.valueOf(chk4.isChecked()));

		} else if (currentSection.getFormSectionId() == 2)
		{
			// Replace-all: every stored field 36 record is deleted, then one is inserted per
			// current activity, so deletions and edits from the dialogs reach the database.
			deleteFormData(formDatas, 36);
			Log.d("BeMaintenanceSectionActivity", "activities size : " + activities.size());
			for (BMActivity activity : activities)
			{
				createFormData(formDatas, activity.genFormData(36), currentForm.getId());
			}
		}
		else if (currentSection.getFormSectionId() == 3)
		{
			CheckBox chk1 = (CheckBox) findViewById(R.id.chk1);
			createOrUpdateFormData(formDatas, currentForm.getId(), 40, String.valueOf(chk1.isChecked()));
			EditText s3_1 = (EditText) findViewById(R.id.bemaintS3_1Val);
			createOrUpdateFormData(formDatas, currentForm.getId(), 37, s3_1.getText().toString());
			
			// Runs only for section 3, after its two fields are written.
			storeAttachedDocs();
		}
		else if (currentSection.getFormSectionId() == 4)
		{
			deleteFormData(formDatas, 38);
			Log.d("BeMaintenanceSectionActivity", "materials size : " + materials.size());
			for (BMMaterial material : materials)
			{
				createFormData(formDatas, material.genFormData(38), currentForm.getId());
			}
			// Field 42 is saved even while the checkbox is hidden, using whatever checked state it
			// holds.
			createOrUpdateFormData(formDatas, currentForm.getId(), 42, String.valueOf(noMaterial.isChecked()));
		}
	}

	/**
	 * Updates every record with the field id, in memory and in the database, so duplicates stay
	 * equal; only when none exists does it build a new record with an empty field name, add it to
	 * the list and insert it.
	 */
	private void createOrUpdateFormData(ArrayList<FormData> formDatas, int formId, int formFieldTypeId, String value)
	{
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		boolean exists = false;
		for (FormData formData : formDatas)
		{
			if (formData.getFormTypeFieldId() == formFieldTypeId)
			{
				exists = true;
				formData.setFieldData(value);
				dh.updateFormData(formData);

			}
		}
		if (!exists)
		{
			FormData formData = new FormData();
			formData.setFormTypeFieldId(formFieldTypeId);
			formData.setFieldName("");
			formData.setFieldData(value);
			formDatas.add(formData);

			// The form id is set before the insert so the new row is tied to this form.
			formData.setFormId(formId);
			long res2 = dh.insertFormData(formData);
			Log.e("BeMaintenanceSectionActivity-createOrUpdateFormData", "insert FormData res: " + res2);
		}
	}

	/**
	 * Inserts first and stores the returned row id on the object, because deleteFormData later
	 * deletes rows by that id; the long id is narrowed to int.
	 */
	private void createFormData(ArrayList<FormData> formDatas, FormData formData, int formId)
	{
		formData.setFormId(formId);
		int formDataId = (int) DatabaseHelper.getInstance(this).insertFormData(formData);
		formData.setId(formDataId);
		formDatas.add(formData);
	}

	private void deleteFormData(ArrayList<FormData> formDatas, int formTypeFieldId)
	{
		DatabaseHelper dh = DatabaseHelper.getInstance(this);

		Log.e("BeMaintenanceSectionActivity-deleteFormData", "List size before: " + formDatas.size());
		// Removal goes through the iterator so the list can shrink during the scan without a
		// ConcurrentModificationException; each matching row is deleted from the database by id,
		// then from the list.
		Iterator<FormData> f = formDatas.iterator();
		while (f.hasNext())
		{
			FormData fd = f.next();
			if (fd.getFormTypeFieldId() == formTypeFieldId)
			{
				dh.deleteFormData(fd.getId());
				f.remove();
			}
		}
		Log.e("BeMaintenanceSectionActivity-deleteFormData", "List size after: " + formDatas.size());

	}

}
