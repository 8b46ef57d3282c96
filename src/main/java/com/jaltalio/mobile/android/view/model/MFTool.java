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

/** A tool of a tool list: the tool chosen, its hours of use and whether it was used; its value is
 * "name;hours;used".
 * @see MFToolList
 */
public class MFTool extends FormElement {

	private MFSpinner toolView;
	private MFEditText hoursView;
	private MFCheckBox usedView;

	private ArrayList<String> tools;
	private ArrayList<FormTypeFieldValue> fieldValues;
	private String name = "";
	private String hours = "";
	private String used = "false";

	public MFTool(int elementId, boolean mandatory, boolean readOnly, boolean hidden, String label, ArrayList<FormTypeFieldValue> fieldValues, ArrayList<String> tools) {
		super(elementId, mandatory, readOnly, hidden, label);
		this.fieldValues = fieldValues;
		this.tools = tools;
		this.setValue(";;false");
	}

	@Override
	public String getUIValue() {
		Log.e("MFTool-getUIValue", "value: " + name + ";" + hours + ";" + used);
		return name + ";" + hours + ";" + used;
	}

	public void fillFromUI() {
		name = toolView.getUIValue();
		hours = hoursView.getUIValue();
		used = usedView.getUIValue();
	}

	public String validate() {
		String validation = "";
		if (name.equals(""))
			validation += "Veuillez s\u00e9lectionner un outil!\n";
		return validation;
	}

	@Override
	public void setValue(String value) {
		if (value != null) {
			String[] strings = value.split(";", -1);
			name = strings[0];
			hours = strings.length > 1 ? strings[1] : "";
			used = strings.length > 2 ? strings[2] : "false";
		}
		this.value = value;
	}

	@Override
	public View genUI(Context ctx) {
		ScrollView scrollView = new ScrollView(ctx);

		LinearLayout textLayout = new LinearLayout(ctx);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.topMargin = 20;

		toolView = new MFSpinner(elementId + 255, true, false, false, ctx.getResources().getString(R.string.wo_form_tool_add_select), fieldValues, tools);
		toolView.setValue(name);
		textLayout.addView(toolView.genUI(ctx), params);

		FormTypeField hoursField = new FormTypeField(3, 0, 0, 0, "", "", "", "INTEGER", "", "", ctx.getResources().getString(R.string.wo_form_tool_add_hours), 0, "", "", "", "");
		hoursView = new MFEditText(elementId + 256, false, false, false, ctx.getResources().getString(R.string.wo_form_tool_add_hours));
		hoursView.setFormTypeField(hoursField);
		hoursView.setValue(hours);
		textLayout.addView(hoursView.genUI(ctx), params);

		usedView = new MFCheckBox(elementId + 257, false, false, false, ctx.getResources().getString(R.string.wo_form_tool_add_used));
		usedView.setValue(used);
		textLayout.addView(usedView.genUI(ctx), params);

		scrollView.addView(textLayout);
		return scrollView;
	}

	public String getName() {
		return name;
	}

	public String getHours() {
		return hours;
	}

	public String getUsed() {
		return used;
	}
}
