package com.jaltalio.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormSection;
import com.jaltalio.mobile.android.model.Location;
import com.jaltalio.mobile.android.model.WorkOrder;
import com.jaltalio.mobile.android.view.bemaintenance.BMActivityView;
import com.jaltalio.mobile.android.view.bemaintenance.BMMaterialView;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMActivity;
import com.jaltalio.mobile.android.view.model.bemaintenance.BMMaterial;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The OCE after-sales form (form type 484), its four sections on one screen, with the fields
 * WorkOrderCheckoutActivity shows: 1 the customer (1943 customer ref, 1942, 1941 customer name, 1925 contact,
 * 1939 to 1933), 2 the activities (1944, as BMActivity), 3 the materials (1929, as BMMaterial), 4 the
 * conclusion (1932 to 1930, VAT 1928, state 1927, follow-up 1926). Stored when going back.
 */
public class OCEFormSAVActivity extends MframeBaseActivity {

	static final String[] VAT = { "6%", "21%" };
	static final String[] STATE = { "Terminé", "Prendre nouveau RDV" };
	static final String[] FOLLOW_UP = { "Devis à remettre", "test" };
	private static final int[] S1_FIELDS = { 1943, 1942, 1941, 1925, 1939, 1938, 1937, 1936, 1935, 1934, 1933 };
	private static final int[] S1_IDS = { R.id.oceS1_1Val, R.id.oceS1_2Val, R.id.oceS1_3Val, R.id.oceS1_4Val, R.id.oceS1_5Val,
			R.id.oceS1_6Val, R.id.oceS1_7Val, R.id.oceS1_8Val, R.id.oceS1_9Val, R.id.oceS1_10Val, R.id.oceS1_11Val };

	private Form currentForm;
	private boolean readOnly;
	private View s1;
	private View s4;
	private ArrayList<BMActivity> activities = new ArrayList<BMActivity>();
	private ArrayList<BMMaterial> materials = new ArrayList<BMMaterial>();
	private LinearLayout activityList;
	private LinearLayout materialList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.oce_sav_title));
		setContentView(R.layout.base_layout_scrollable);
		fillHeader((RelativeLayout) findViewById(R.id.header));
		LinearLayout container = (LinearLayout) findViewById(R.id.linearLayout1);

		currentForm = ((MframeApplication) getApplication()).getCurrentForm();
		readOnly = currentForm.getSubmitDate() != null;
		ArrayList<FormData> formDatas = currentForm.getFormDatas();
		WorkOrder wo = ((MframeApplication) getApplication()).getCurrentWorkOrder();

		for (FormData formData : formDatas) {
			if (formData.getFormTypeFieldId() == 1944 && formData.getFieldData().split(";", -1).length == 6)
				activities.add(new BMActivity(formData.getFieldData().split(";", -1)));
			else if (formData.getFormTypeFieldId() == 1929 && formData.getFieldData().split(";", -1).length == 4)
				materials.add(new BMMaterial(formData.getFieldData().split(";", -1)));
		}

		for (FormSection sec : getSections(this)) {
			LinearLayout sectionTitle = (LinearLayout) getLayoutInflater().inflate(R.layout.section_title, null);
			((TextView) sectionTitle.findViewById(R.id.title)).setText("> " + sec.getName());
			container.addView(sectionTitle);

			if (sec.getFormSectionId() == 1) {
				s1 = getLayoutInflater().inflate(R.layout.oce_sav_s1, null);
				for (int i = 0; i < S1_FIELDS.length; i++) {
					EditText field = (EditText) s1.findViewById(S1_IDS[i]);
					field.setText(getFromFormData(formDatas, S1_FIELDS[i]));
					if (readOnly)
						field.setKeyListener(null);
				}
				// the customer of the work order by default
				if (wo.getMfcCustomer() != null && wo.getMfcCustomer().getBusinessTier() != null) {
					setDefault(R.id.oceS1_1Val, wo.getMfcCustomer().getBusinessTier().getCompanyNr());
					setDefault(R.id.oceS1_3Val, wo.getMfcCustomer().getBusinessTier().getCompanyName());
				}
				Location loc = wo.getLocation();
				if (loc != null && loc.getBusinessTier() != null && loc.getBusinessTier().getLastName() != null)
					setDefault(R.id.oceS1_4Val, loc.getBusinessTier().getFirstName() + " " + loc.getBusinessTier().getLastName());
				container.addView(s1);
			} else if (sec.getFormSectionId() == 2) {
				activityList = new LinearLayout(this);
				activityList.setOrientation(LinearLayout.VERTICAL);
				container.addView(activityList);
				refreshActivities();
				if (!readOnly)
					container.addView(addButton(R.string.wo_bem_regie_s2_add, new View.OnClickListener() {
						public void onClick(View v) {
							editActivity(new BMActivity(), true);
						}
					}));
			} else if (sec.getFormSectionId() == 3) {
				materialList = new LinearLayout(this);
				materialList.setOrientation(LinearLayout.VERTICAL);
				container.addView(materialList);
				refreshMaterials();
				if (!readOnly)
					container.addView(addButton(R.string.wo_bem_regie_s4_add, new View.OnClickListener() {
						public void onClick(View v) {
							editMaterial(new BMMaterial(), true);
						}
					}));
			} else if (sec.getFormSectionId() == 4) {
				s4 = getLayoutInflater().inflate(R.layout.oce_sav_s2, null);
				int[] ids = { R.id.oceS2_1Val, R.id.oceS2_2Val, R.id.oceS2_3Val };
				int[] fields = { 1932, 1931, 1930 };
				for (int i = 0; i < ids.length; i++) {
					EditText field = (EditText) s4.findViewById(ids[i]);
					field.setText(getFromFormData(formDatas, fields[i]));
					if (readOnly)
						field.setKeyListener(null);
				}
				fillSpinner(R.id.oceS2_4Val, VAT, getFromFormData(formDatas, 1928));
				fillSpinner(R.id.oceS2_5Val, STATE, getFromFormData(formDatas, 1927));
				fillSpinner(R.id.oceS2_6Val, FOLLOW_UP, getFromFormData(formDatas, 1926));
				container.addView(s4);
			}
		}
	}

	private void setDefault(int id, String value) {
		EditText field = (EditText) s1.findViewById(id);
		if (field.getText().toString().equals("") && value != null)
			field.setText(value);
	}

	private void fillSpinner(int id, String[] values, String value) {
		Spinner spinner = (Spinner) s4.findViewById(id);
		String[] items = new String[values.length + 1];
		items[0] = "";
		System.arraycopy(values, 0, items, 1, values.length);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items));
		for (int i = 0; i < values.length; i++)
			if (values[i].equals(value))
				spinner.setSelection(i + 1);
		spinner.setEnabled(!readOnly);
	}

	private View addButton(int labelId, View.OnClickListener listener) {
		RelativeLayout poolLayout = new RelativeLayout(this);
		View view = getLayoutInflater().inflate(R.layout.add_btn_bottom, poolLayout);
		((TextView) view.findViewById(R.id.title)).setText(getResources().getString(labelId));
		view.setOnClickListener(listener);
		return poolLayout;
	}

	private void refreshActivities() {
		activityList.removeAllViews();
		for (int i = 0; i < activities.size(); i++) {
			final BMActivityView view = new BMActivityView(this);
			view.populateFrom(this, activities.get(i));
			if (!readOnly)
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						editOrDelete(view.getActivity(), activities, true);
					}
				});
			activityList.addView(view);
		}
	}

	private void refreshMaterials() {
		materialList.removeAllViews();
		for (int i = 0; i < materials.size(); i++) {
			final BMMaterialView view = new BMMaterialView(this);
			view.populateFrom(this, materials.get(i));
			if (!readOnly)
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						editOrDelete(view.getMaterial(), materials, false);
					}
				});
			materialList.addView(view);
		}
	}

	/** The element clicked in a list: edit it, or delete it. */
	private void editOrDelete(final Object element, final ArrayList<?> list, final boolean isActivity) {
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.wo_bem_regie_list_el_action))
				.setPositiveButton(getResources().getString(R.string.wo_bem_regie_list_el_edit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isActivity)
							editActivity((BMActivity) element, false);
						else
							editMaterial((BMMaterial) element, false);
					}
				})
				.setNegativeButton(getResources().getString(R.string.wo_bem_regie_list_el_delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						list.remove(element);
						if (isActivity)
							refreshActivities();
						else
							refreshMaterials();
					}
				}).show();
	}

	private void editActivity(final BMActivity activity, final boolean isNew) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(getResources().getString(R.string.wo_bem_regie_s2_add_title));
		alert.setView(activity.genUI(this, isNew));
		alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s2_add_add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				activity.fillFromUI();
				String validation = activity.validate();
				if (!validation.equals("")) {
					editActivity(activity, isNew);
					showError(R.string.wo_bem_regie_s2_add_error, validation);
				} else {
					if (isNew)
						activities.add(activity);
					refreshActivities();
				}
			}
		});
		alert.setNegativeButton(getResources().getString(R.string.wo_bem_regie_s2_add_cancel), null);
		alert.show();
	}

	private void editMaterial(final BMMaterial material, final boolean isNew) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(getResources().getString(R.string.wo_bem_regie_s4_add_title));
		alert.setView(material.genUI(this));
		alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s4_add_add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				material.fillFromUI();
				String validation = material.validate();
				if (!validation.equals("")) {
					editMaterial(material, isNew);
					showError(R.string.wo_bem_regie_s4_add_error, validation);
				} else {
					if (isNew)
						materials.add(material);
					refreshMaterials();
				}
			}
		});
		alert.setNegativeButton(getResources().getString(R.string.wo_bem_regie_s4_add_cancel), null);
		alert.show();
	}

	private void showError(int titleId, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(getResources().getString(titleId));
		alert.setMessage(message);
		alert.setPositiveButton(getResources().getString(R.string.wo_bem_regie_s4_add_error_ok), null);
		alert.show();
	}

	@Override
	public void onBackPressed() {
		if (!readOnly)
			storeForm();
		setResult(2);
		finish();
	}

	/** Stores what the sections hold as the form's data. */
	private void storeForm() {
		DatabaseHelper dh = DatabaseHelper.getInstance(this);
		ArrayList<FormData> formDatas = currentForm.getFormDatas();
		for (int i = 0; i < S1_FIELDS.length; i++)
			dh.createOrUpdateFormData(formDatas, currentForm.getId(), S1_FIELDS[i], ((EditText) s1.findViewById(S1_IDS[i])).getText().toString());
		dh.createOrUpdateFormData(formDatas, currentForm.getId(), 1932, ((EditText) s4.findViewById(R.id.oceS2_1Val)).getText().toString());
		dh.createOrUpdateFormData(formDatas, currentForm.getId(), 1931, ((EditText) s4.findViewById(R.id.oceS2_2Val)).getText().toString());
		dh.createOrUpdateFormData(formDatas, currentForm.getId(), 1930, ((EditText) s4.findViewById(R.id.oceS2_3Val)).getText().toString());
		dh.createOrUpdateFormData(formDatas, currentForm.getId(), 1928, (String) ((Spinner) s4.findViewById(R.id.oceS2_4Val)).getSelectedItem());
		dh.createOrUpdateFormData(formDatas, currentForm.getId(), 1927, (String) ((Spinner) s4.findViewById(R.id.oceS2_5Val)).getSelectedItem());
		dh.createOrUpdateFormData(formDatas, currentForm.getId(), 1926, (String) ((Spinner) s4.findViewById(R.id.oceS2_6Val)).getSelectedItem());

		Iterator<FormData> iter = formDatas.iterator();
		while (iter.hasNext()) {
			FormData formData = iter.next();
			if (formData.getFormTypeFieldId() == 1944 || formData.getFormTypeFieldId() == 1929) {
				dh.deleteFormData(formData.getId());
				iter.remove();
			}
		}
		ArrayList<FormData> lists = new ArrayList<FormData>();
		for (BMActivity activity : activities)
			lists.add(activity.genFormData(1944));
		for (BMMaterial material : materials)
			lists.add(material.genFormData(1929));
		for (FormData formData : lists) {
			formData.setFormId(currentForm.getId());
			formData.setId((int) dh.insertFormData(formData));
			formDatas.add(formData);
		}
		Log.d("OCEFormSAVActivity", "Form " + currentForm.getId() + " stored : " + formDatas.size() + " form data");
	}

	public static ArrayList<FormSection> getSections(final Context context) {
		ArrayList<FormSection> sections = new ArrayList<FormSection>();
		sections.add(new FormSection(1, context.getResources().getString(R.string.oce_sav_s1_title), false));
		sections.add(new FormSection(2, context.getResources().getString(R.string.oce_sav_s2_title), false));
		sections.add(new FormSection(3, context.getResources().getString(R.string.oce_sav_s3_title), false));
		sections.add(new FormSection(4, context.getResources().getString(R.string.oce_sav_s4_title), false));
		return sections;
	}

	/**
	 * The sections, each marked filled when: s1 the customer name (1941) is given, s2 an activity (1944) is
	 * listed, s3 always (materials are optional: the checkout shows "Pas de matériel"), s4 the state (1927) is chosen.
	 */
	public static ArrayList<FormSection> getCheckedSections(final Context context, final Form currentForm) {
		ArrayList<FormSection> sections = getSections(context);
		ArrayList<FormData> formDatas = currentForm.getFormDatas();
		for (FormSection sec : sections) {
			if (sec.getFormSectionId() == 1)
				sec.setFilled(!getFromFormData(formDatas, 1941).equals(""));
			else if (sec.getFormSectionId() == 2)
				sec.setFilled(!getFromFormData(formDatas, 1944).equals(""));
			else if (sec.getFormSectionId() == 3)
				sec.setFilled(true);
			else if (sec.getFormSectionId() == 4)
				sec.setFilled(!getFromFormData(formDatas, 1927).equals(""));
		}
		return sections;
	}

	private static String getFromFormData(ArrayList<FormData> formDatas, int formTypeFieldId) {
		String value = "";
		for (FormData formData : formDatas) {
			if (formData.getFormTypeFieldId() == formTypeFieldId && formData.getFieldData() != null)
				value = formData.getFieldData();
		}
		return value;
	}
}
