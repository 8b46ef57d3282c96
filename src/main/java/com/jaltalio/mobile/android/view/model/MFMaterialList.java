/*
 * Holds a repeatable list of material entries inside a form. Each stored value becomes its own
 * MFMaterial that shares this element's id, flags, label, field values and materials, and the form
 * data is all entries' data joined together. genUI builds an add row, a header and a ListView
 * whose adapter shows the same materialList. Tapping the add row or an existing row opens a dialog
 * for one entry, and refreshUI redraws the list once a change is accepted. genUI must run before
 * refreshUI, because ls2 and matAdapter are only assigned there.
 */
package com.jaltalio.mobile.android.view.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;
import com.jaltalio.mobile.android.view.MFMaterialView;
import com.jaltalio.mobile.android.view.adapter.MFMaterialListAdapter;
import com.jaltalio.mobile.android.view.utils.ViewUtils;

import java.util.ArrayList;

public class MFMaterialList extends FormElement {

	private ArrayList<FormTypeFieldValue> fieldValues;
	private ArrayList<String> materials;
	/**
	 * Shared by setValue, genFormData and the adapter. Entries join it through setValue or an
	 * accepted new-entry dialog, and leave it through the delete action.
	 */
	private ArrayList<MFMaterial> materialList = new ArrayList<MFMaterial>();
	private RelativeLayout headerLayout;
	/**
	 * ls2 and matAdapter are assigned in genUI and reused by refreshUI.
	 */
	private ListView ls2;
	private MFMaterialListAdapter matAdapter;
	
	public ArrayList<FormTypeFieldValue> getFieldValues() {
		return fieldValues;
	}

	public void setFieldValues(ArrayList<FormTypeFieldValue> fieldValues) {
		this.fieldValues = fieldValues;
	}

	public MFMaterialList(int elementId, boolean mandatory, boolean readOnly,
			boolean hidden, String label, ArrayList<FormTypeFieldValue> fieldValues, ArrayList<String> materials) {
		super(elementId, mandatory, readOnly, hidden, label);
		this.fieldValues = fieldValues;
		this.materials = materials;
	}

	@Override
	public void setValue(String value) {
		// Each call appends a new entry rather than replacing one, so loading three stored values
		// yields three rows.
		Log.e("MFMaterialList", "Add element:" + value);
		MFMaterial mat = new MFMaterial(elementId, mandatory, readOnly, label, fieldValues, materials);
		// Copies formTypeField to the entry before its value is applied, in the same order the add
		// row uses for new entries.
		mat.setFormTypeField(formTypeField);
		mat.setValue(value);
		materialList.add(mat);
	}

	@Override
	public ArrayList<FormData> genFormData() {
		// Entries contribute in list order, and an empty list gives an empty result.
		ArrayList<FormData> formDatas = new ArrayList<FormData>();
		for (MFMaterial mat : materialList) {
			formDatas.addAll(mat.genFormData());
		}
		return formDatas;
	}

	@Override
	public View genUI(final Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);
		elementUI.setPadding(0, 0, 0, 10);
		
		/* material add */
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// Inflating with elementUI as root attaches the layout to it, so the findViewById calls
		// below search inside it.
		inflater.inflate(R.layout.material_list, elementUI);
		TextView addTxt = (TextView) elementUI.findViewById(R.id.addText);
		addTxt.setText(ctx.getResources().getString(R.string.wo_form_material_add));
		addTxt.setTextAppearance(ctx, R.style.formElementLabel);
		RelativeLayout addLayout = (RelativeLayout) elementUI.findViewById(R.id.addLayout);
		addLayout.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.list_selector_even);
				MFMaterial mat = new MFMaterial(elementId, mandatory, readOnly, label, fieldValues, materials);
				mat.setFormTypeField(formTypeField);
				createOrEditMaterial(ctx, mat, true);
			}
		});

		headerLayout = (RelativeLayout) elementUI.findViewById(R.id.headerLayout);
		// The header starts hidden when there are no entries; refreshUI shows it once one is
		// added.
		if (materialList.size() == 0) {
			headerLayout.setVisibility(View.GONE);
		}
		
		ls2 = new ListView(ctx);
		ls2.setAdapter(null);
		matAdapter = new MFMaterialListAdapter(ctx, materialList);
		ls2.setAdapter(matAdapter);
		// A height of 0 with weight 1 gives the list the remaining vertical space until
		// setListViewHeightBasedOnChildren sets its height.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				0);
		params2.weight = 1.0f;
		ls2.setLayoutParams(params2);
		
		/* edit or delete a material list item */
		ls2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Read-only elements ignore taps, so entries can be neither edited nor deleted.
				if (readOnly)
					return;
				final MFMaterial material = ((MFMaterialView) view).getMaterial();
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	//Edit button clicked
				        	createOrEditMaterial(ctx, material, false);
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            //Delete button clicked
				        	final int idx = position;
				        	materialList.remove(idx);
							refreshUI();
				            break;
				        }
				    }
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(ctx.getResources().getString(R.string.wo_bem_regie_list_el_action)).setPositiveButton(ctx.getResources().getString(R.string.wo_bem_regie_list_el_edit), dialogClickListener)
				    .setNegativeButton(ctx.getResources().getString(R.string.wo_bem_regie_list_el_delete), dialogClickListener).show();
				
			}
		});

		// The height is computed from the current rows, so refreshUI repeats this after each
		// change.
		ViewUtils.setListViewHeightBasedOnChildren(ls2);
		elementUI.addView(ls2);
		
		return elementUI;
	}
	
	/**
	 * isnew decides whether an accepted material is appended; an edited one is already in
	 * materialList and only needs a refresh.
	 */
	private void createOrEditMaterial(final Context ctx, final MFMaterial material, final boolean isnew) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setCancelable(false);
		alert.setTitle(ctx.getResources().getString(R.string.wo_form_material_add));
	
		/* view */
		View view = material.genUI(ctx);
		alert.setView(view);
		alert.setPositiveButton(ctx.getResources().getString(R.string.wo_form_material_add), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.d("MFMaterialList", "new MFMaterial");
				// The entry's previous value is kept so that a failed validation can restore it.
				String before = material.getUIValue();
				material.fillFromUI();
				/*validate material*/
				String errors = material.validate();
				// validate returns an empty string when the entry is valid; any other text is
				// shown as the error message.
				if (!errors.equals("")) {
					// Passing isnew on keeps a new material out of the list until a later attempt
					// validates.
					createOrEditMaterial(ctx, material, isnew);
					// the dialog shows the values typed; the listed material keeps its own until they are valid
					material.setValue(before);
					AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
					alert.setCancelable(false);
					alert.setTitle(ctx.getResources().getString(R.string.wo_bem_regie_s4_add_error));
					alert.setMessage(errors);
					alert.setPositiveButton(ctx.getResources().getString(R.string.wo_bem_regie_s4_add_error_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					
					alert.show();
				} else {
					if (isnew) {
						materialList.add(material);
					}
					refreshUI();
				}
			  }
			});

		// Cancel leaves the material as it was, and a new one is simply dropped because it was
		// never added.
		alert.setNegativeButton(ctx.getResources().getString(R.string.wo_bem_regie_s4_add_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}	
		});

		alert.show();
	}
	
	private void refreshUI() {
		matAdapter.updateMaterialList(materialList);
		matAdapter.notifyDataSetChanged();
		ViewUtils.setListViewHeightBasedOnChildren(ls2);
		ls2.requestFocus();
		// Header visibility follows whether any entries remain; for example, deleting the last
		// entry hides it.
		if (materialList.size() == 0 && headerLayout != null) {
			headerLayout.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
		}
	}
}
