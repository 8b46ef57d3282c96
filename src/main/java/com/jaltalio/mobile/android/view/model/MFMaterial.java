/*
 * Builds a composite form element for one material entry inside a scroll view. It holds a spinner
 * of known materials, a free-text name box, a unit box and a numeric quantity box. Its value is
 * the string name;unit;quantity: setValue splits it into three fields, genUI seeds the
 * sub-elements from them, fillFromUI reads them back from the sub-elements, and validate checks
 * the result. genUI creates the sub-elements, so fillFromUI needs genUI first, and getUIValue
 * reflects the UI only after fillFromUI has run.
 */
package com.jaltalio.mobile.android.view.model;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;

import java.util.ArrayList;

public class MFMaterial extends FormElement {
	
	private MFSpinner materialView;
	private MFEditText otherMatView;
	private MFEditText unitView;
	private MFEditText quantityView;

	private ArrayList<String>materials;
	private ArrayList<FormTypeFieldValue>fieldValues;
	private String name = "";
	private String unit = "";
	private String quantity = "";

	
	public MFMaterial(int elementId, boolean mandatory, boolean readOnly, String label, ArrayList<FormTypeFieldValue> fieldValues, ArrayList<String> materials) {
		super(elementId, mandatory, readOnly, false, label);
		this.materials = materials;
		this.fieldValues = fieldValues;
		// Starts with three empty parts, so name, unit and quantity are empty strings, not null.
		this.setValue(";;");

	}

	@Override
	public String getUIValue() {
		
		Log.e("MFMaterial-getUIValue", "value: " + name+";"+quantity);
		
		// Joins the fields rather than reading the live views. For example, name "Cable", unit "m"
		// and quantity "5" give "Cable;m;5".
		return name+";"+unit+";"+quantity;
	}
	
	public void fillFromUI(){
		// The spinner's choice comes first; the free-text box is read only when the spinner
		// returns an empty string.
		name = materialView.getUIValue();
		if(name.equals(""))
			name = otherMatView.getUIValue();
		unit = unitView.getUIValue();
		quantity = quantityView.getUIValue();
	}
	
	/**
	 * Returns an empty string when both checks pass, otherwise one newline-terminated message per
	 * failed check. The unit is not checked.
	 */
	public String validate(){
		String validation = "";
		if(name.equals(""))
			validation +="Veuillez s\u00e9lectionner une r\u00e9f\u00e9rence!\n";
		if(quantity.equals(""))
			validation +="Quantit\u00e9 non valide!\n";
		return validation;
	}
    
	@Override
	public void setValue(String value){
		if(value != null){
			// A limit of -1 keeps trailing empty parts, so ";;" yields three empty strings. A
			// value with fewer than two semicolons makes the array access throw.
			String[] strings = value.split(";", -1);
			name = strings[0];
			unit = strings[1];
			quantity = strings[2];
		}
		// A null value is stored, but name, unit and quantity keep their previous contents.
		this.value = value;
	}
	
	@Override
	public View genUI(Context ctx) {

		ScrollView scrollView = new ScrollView(ctx);
		
		LinearLayout textLayout = new LinearLayout(ctx);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Params.topMargin = 20;

		//select from library
		FormTypeField nameField = new FormTypeField(2, 0, 0, 0, "", "", "","","","", ctx.getResources().getString(R.string.wo_form_material_add_select), 0, "", "", "", "");
		// Sub-element ids are derived from this element's id plus a fixed offset.
		materialView = new MFSpinner(this.elementId+255, true, false, false, ctx.getResources().getString(R.string.wo_form_material_add_select), fieldValues, materials);
		
		// free selection
		FormTypeField otherField = new FormTypeField(3, 0, 0, 0, "", "", "","","","", ctx.getResources().getString(R.string.wo_form_material_add_free), 0, "", "", "", "");
		otherMatView = new MFEditText(this.elementId+256, true, false, false, ctx.getResources().getString(R.string.wo_form_material_add_free));

		// A name equal to one of the listed values preselects it in the spinner. Any other name,
		// including an empty one, goes into the free-text box instead.
		boolean found = false;
		for (FormTypeFieldValue ftfv : fieldValues) {
				Log.d("MFMaterial", "Value to choose from:"+ftfv.getFieldValue());
			if(ftfv.getFieldValue().equals(name)) {
				found = true;
				materialView.setValue(name);
			}
		}
		if(!found) {
			otherMatView.setValue(name);
		}
		//named
		materialView.setFormTypeField(nameField);
		textLayout.addView(materialView.genUI(ctx), Params);

		//free text
		otherMatView.setFormTypeField(otherField);
		textLayout.addView(otherMatView.genUI(ctx), Params);
		
		//unit
        FormTypeField unitField = new FormTypeField(3, 0, 0, 0, "", "", "", "STRING", "", "", ctx.getResources().getString(R.string.wo_form_material_add_unit), 0, "", "", "", "");
		unitView = new MFEditText(11, true, false, false, ctx.getResources().getString(R.string.wo_form_material_add_unit));
		unitView.setValue(unit);
		unitView.setFormTypeField(unitField);
		textLayout.addView(unitView.genUI(ctx), Params);
		
		//quantity
        FormTypeField qtyField = new FormTypeField(3, 0, 0, 0, "", "", "", "INTEGER", "", "", ctx.getResources().getString(R.string.wo_form_material_add_qty), 0, "", "", "", "");
        quantityView = new MFEditText(11, true, false, false, ctx.getResources().getString(R.string.wo_form_material_add_qty));
        quantityView.setValue(quantity);
        quantityView.setFormTypeField(qtyField);
		textLayout.addView(quantityView.genUI(ctx), Params);

        // A ScrollView takes a single child, so all four sub-views go into textLayout first.
        scrollView.addView(textLayout);		
		return scrollView;
	}

	public String getName() {
		return name;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getUnit() {
		return unit;
	}

}
