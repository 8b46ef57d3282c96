/*
 * Models a form field as a fixed table with one row per material name, each row holding a quantity
 * box. Values set before genUI only preselect the quantities shown. genFormData ignores those
 * values and reads every row back from the table, so genUI must have run first because it sets
 * tableLayout.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;

import java.util.ArrayList;

public class MFMaterialTable extends FormElement {

	private ArrayList<FormTypeFieldValue> fieldValues;
	private ArrayList<String> materials;
	/**
	 * Used only by genUI to prefill quantities; genFormData does not read it.
	 */
	private ArrayList<MFMaterial> materialList = new ArrayList<MFMaterial>();
	private TableLayout tableLayout;

	public ArrayList<FormTypeFieldValue> getFieldValues() {
		return fieldValues;
	}

	public void setFieldValues(ArrayList<FormTypeFieldValue> fieldValues) {
		this.fieldValues = fieldValues;
	}

	public MFMaterialTable(int elementId, boolean mandatory, boolean readOnly,
			boolean hidden, String label,
			ArrayList<FormTypeFieldValue> fieldValues, ArrayList<String> materials) {
		super(elementId, mandatory, readOnly, hidden, label);
		this.fieldValues = fieldValues;
		this.materials = materials;
	}

	@Override
	public void setValue(String value) {
		Log.e("MFMaterialList", "Add element:" + value);
		MFMaterial mat = new MFMaterial(elementId, mandatory, readOnly, label,
				fieldValues, materials);
		mat.setFormTypeField(formTypeField);
		mat.setValue(value);
		materialList.add(mat);
	}

	@Override
	public ArrayList<FormData> genFormData() {
		ArrayList<FormData> formDatas = new ArrayList<FormData>();

		for (int i = 0; i < tableLayout.getChildCount(); i++) {
			View v = tableLayout.getChildAt(i);
			if (v instanceof TableRow) {
				MFMaterial mat = new MFMaterial(elementId, mandatory, readOnly,
						label, fieldValues, materials);
				mat.setFormTypeField(formTypeField);

				TextView matLabel = (TextView) v.findViewById(R.id.matLabel);
				EditText quantity = (EditText) v.findViewById(R.id.quantity);
				mat.setValue(matLabel.getText().toString() + ";;" + quantity.getText().toString());
				formDatas.addAll(mat.genFormData());
			}
		}
		return formDatas;
	}

	@Override
	public View genUI(Context ctx) {
		LinearLayout elementUI = new LinearLayout(ctx);
		elementUI.setOrientation(LinearLayout.VERTICAL);
		elementUI.setPadding(0, 0, 0, 10);

		/* inflate from xml */
		LayoutInflater li = LayoutInflater.from(ctx);
		li.inflate(R.layout.material_table, elementUI);

		/* form element label ui */
		TextView labelView = (TextView) elementUI.findViewById(R.id.label);
		// The label takes the element id as its view id.
		labelView.setId(elementId);
		labelView.setText(label);
		labelView.setTextAppearance(ctx, R.style.formElementLabel);
		
		tableLayout = (TableLayout) elementUI.findViewById(R.id.tableLayout);
		int rownum = 0;
		// One row per name in materials, in list order; names with no preselected material show 0.
		for (String material : materials) {
			TableRow row = new TableRow(ctx);
			li.inflate(R.layout.material_table_row, row);
			TextView matLabel = (TextView) row.findViewById(R.id.matLabel);
			matLabel.setText(material);
			EditText quantity = (EditText) row.findViewById(R.id.quantity);
			quantity.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
			/* check if is already a preselected material */
			int qty = 0;
			// Every material with a matching name is checked, so a later match overwrites an
			// earlier one; a null or empty quantity leaves the value at 0.
			for (MFMaterial mat : materialList) {
				if (mat.getName().equals(material)) {
					// first time there is no value
					if (mat.getQuantity() != null && !mat.getQuantity().equals("")) {
						qty = Integer.valueOf(mat.getQuantity());
					}
				}
			}
			quantity.setText(String.valueOf(qty));
			tableLayout.addView(row);
			// Rows 1, 3, 5… get a grey background, giving alternating stripes.
			if (rownum % 2 > 0) {
				row.setBackgroundColor(Color.parseColor("#b2b2b2"));
			}
			rownum++;
		}
		return elementUI;
	}
}
