/*
 * Holds one material line of four text values (quantity, description, used, forecast), shows them
 * as four labelled edit fields, and turns them into a FormData record. Callers run genUI first,
 * which builds the inputs and stores the Context, then fillFromUI, validate and genFormData.
 * genFormData writes the values in the order the array constructor reads them. It replaces
 * semicolons in the description so the joined string still splits into four parts.
 */
package com.jaltalio.mobile.android.view.model.bemaintenance;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.view.model.MFEditText;

public class BMMaterial {

	private String quantity;
	private String description;
	private String used;
	private String forecast;
	
	private MFEditText quantityEl;
	private MFEditText descEl;
	private MFEditText usedEl;
	private MFEditText forecastEl;
	
	/**
	 * Saved by genUI for validate's string lookups, so validate throws a NullPointerException if
	 * genUI has not run.
	 */
	private Context ctx;
	
	public BMMaterial(){}
	
	/**
	 * Expects at least four entries, in the order genFormData joins them: quantity, description,
	 * used, forecast.
	 */
	public BMMaterial(String[] arr){
		this.quantity = arr[0];
		this.description = arr[1];
		this.used = arr[2];
		this.forecast = arr[3];
	}
	
	/**
	 * Description is added first even though quantity comes first in the stored record, so screen
	 * order and storage order differ; each input is prefilled from its field.
	 */
	public View genUI(Context ctx){
		this.ctx = ctx;
		ScrollView root = new ScrollView(ctx);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// ----- FILL UI ------
		// description
		FormTypeField quantityf = new FormTypeField(2, 0, 0, 0, "", "", "", "", "", "", ctx.getResources().getString(R.string.wo_bem_regie_s4_add_desc), 0, "", "", "", "");
		descEl = new MFEditText(11, true, false, false, ctx.getResources().getString(R.string.wo_bem_regie_s4_add_desc));
		descEl.setValue(description);
		descEl.setFormTypeField(quantityf);
		descEl.setValue(description);
		layout.addView(descEl.genUI(ctx));
		
		FormTypeField qtyf = new FormTypeField(3, 0, 0, 0, "", "", "", "INTEGER", "", "", ctx.getResources().getString(R.string.wo_bem_regie_s4_add_qt), 0, "", "", "", "");
		quantityEl = new MFEditText(12, true, false, false, ctx.getResources().getString(R.string.wo_bem_regie_s4_add_qt));
		quantityEl.setValue(quantity);
		quantityEl.setFormTypeField(qtyf);
		quantityEl.setValue(quantity);
		layout.addView(quantityEl.genUI(ctx));
		
		FormTypeField usedf = new FormTypeField(4, 0, 0, 0, "", "", "", "INTEGER", "", "", ctx.getResources().getString(R.string.wo_bem_regie_s4_add_us), 0, "", "", "", "");
		usedEl = new MFEditText(13, true, false, false, ctx.getResources().getString(R.string.wo_bem_regie_s4_add_us));
		usedEl.setValue(used);
		usedEl.setFormTypeField(usedf);
		usedEl.setValue(used);
		layout.addView(usedEl.genUI(ctx));
		
		FormTypeField forecastf = new FormTypeField(5, 0, 0, 0, "", "", "", "INTEGER", "", "", ctx.getResources().getString(R.string.wo_bem_regie_s4_add_fc), 0, "", "", "", "");
		forecastEl = new MFEditText(14, true, false, false, ctx.getResources().getString(R.string.wo_bem_regie_s4_add_fc));
		forecastEl.setValue(forecast);
		forecastEl.setFormTypeField(forecastf);
		forecastEl.setValue(forecast);
		layout.addView(forecastEl.genUI(ctx));
		
		// ----- END FILL -------
		
		
		root.addView(layout);
		return root;
	}
	
	/**
	 * All four element fields are null until genUI runs, so this must be called after it.
	 */
	public void fillFromUI(){
		quantity = quantityEl.getUIValue();
		description = descEl.getUIValue();
		used = usedEl.getUIValue();
		forecast = forecastEl.getUIValue();
	}
	
	/**
	 * Adds one error message for each empty value and returns an empty string when all four are
	 * filled; a null field throws NullPointerException.
	 */
	public String validate(){
		String toReturn = "";
		if(quantity.equals("")) { toReturn += ctx.getResources().getString(R.string.wo_bem_regie_s4_add_error_1); }
		if(description.equals("")){ toReturn += ctx.getResources().getString(R.string.wo_bem_regie_s4_add_error_2); }
		if(used.equals("")){ toReturn += ctx.getResources().getString(R.string.wo_bem_regie_s4_add_error_3); }
		if(forecast.equals("")){ toReturn += ctx.getResources().getString(R.string.wo_bem_regie_s4_add_error_4); }
		return toReturn;
	}
	
	public FormData genFormData(int formTypeFieldId){
		// Only description is rewritten, so "bolts;nuts" becomes "bolts,nuts" and the record stays
		// at four parts. A null description stays null and, like any other null value, is written
		// as "null".
		String vals = quantity + ";" + (description == null ? null : description.replace(";", ",")) + ";" + used + ";" + forecast;
		
		FormData fd = new FormData();
		fd.setFormTypeFieldId(formTypeFieldId);
		// Record type tag, distinct from the "BMActivity" tag used for activity lines.
		fd.setFieldName("BMMaterial");
		fd.setFieldData(vals);
		return fd;
	}
	
	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getForecast() {
		return forecast;
	}

	public void setForecast(String forecast) {
		this.forecast = forecast;
	}

	

}
