package com.jaltalio.mobile.android.view.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;
import com.jaltalio.mobile.android.view.callback.Callback;
import com.jaltalio.mobile.android.view.model.lgrosse.MFPTLG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FormFieldsTest {

	private final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();

	static FormTypeField field(int id, int type, String name, String mandatory) {
		return new FormTypeField(id, 0, 101, type, name, "1", "LEFT", "STRING", "", "255", name, 0, "", mandatory, "N", "N");
	}

	static <T extends FormElement> T withField(T el, int id, int type, String name) {
		el.setFormTypeField(field(id, type, name, "N"));
		return el;
	}

	static ArrayList<FormTypeFieldValue> fieldValues(String... values) {
		ArrayList<FormTypeFieldValue> list = new ArrayList<FormTypeFieldValue>();
		for (int i = 0; i < values.length; i++)
			list.add(new FormTypeFieldValue(i + 1, 0, 1, String.valueOf(i + 1), values[i], 0));
		return list;
	}

	private static String data(FormElement el) {
		ArrayList<FormData> datas = el.genFormData();
		assertEquals(1, datas.size());
		assertEquals(el.getFormTypeField().getFormTypeFieldId(), datas.get(0).getFormTypeFieldId());
		assertEquals(el.getFormTypeField().getName(), datas.get(0).getFieldName());
		return datas.get(0).getFieldData();
	}

	@Test
	public void textFieldsShowTheStoredValueAndGiveTheTypedOne() {
		MFEditText edit = withField(new MFEditText(1, false, false, false, "Travaux"), 10102, 2, "TRAVAUX");
		edit.setValue("Nettoyage");
		EditText txt = (EditText) ((ViewGroup) edit.genUI(ctx)).getChildAt(1);
		assertEquals("Nettoyage", txt.getText().toString());
		txt.setText("Brûleur remplacé");
		assertEquals("Brûleur remplacé", data(edit));

		// the translated value chosen gives the field value; a free entry is kept as typed
		MFAutocompleteTextView auto = withField(new MFAutocompleteTextView(2, false, false, false, "Pièce",
				fieldValues("THERMO", "ELEC"), new ArrayList<String>(Arrays.asList("Thermocouple", "Électrode"))), 10106, 6, "PIECE");
		auto.setValue("ELEC");
		AutoCompleteTextView autoView = (AutoCompleteTextView) ((ViewGroup) auto.genUI(ctx)).getChildAt(1);
		assertEquals("Électrode", autoView.getText().toString());
		autoView.setText("thermocouple");
		assertEquals("THERMO", data(auto));
		autoView.setText("Vanne");
		assertEquals("Vanne", data(auto));

		MFTextView text = new MFTextView(3, false, true, false, "Référence");
		text.setValue("WO-42");
		LinearLayout textUI = (LinearLayout) text.genUI(ctx);
		assertEquals("Référence", ((TextView) textUI.getChildAt(0)).getText().toString());
		assertEquals("WO-42", ((TextView) textUI.getChildAt(1)).getText().toString());
	}

	@Test
	public void choiceFieldsShowTheStoredChoiceAndGiveTheChosenValue() {
		MFCheckBox check = withField(new MFCheckBox(1, false, false, false, "Client présent"), 10104, 4, "CLIENT_PRESENT");
		check.setValue("true");
		CheckBox box = (CheckBox) check.genUI(ctx);
		assertTrue(box.isChecked());
		box.setChecked(false);
		assertEquals("false", data(check));

		ArrayList<String> labels = new ArrayList<String>(Arrays.asList("Conforme", "Non conforme"));
		MFSpinner spinner = withField(new MFSpinner(2, true, false, false, "Résultat", fieldValues("OK", "KO"), labels), 10105, 5, "TYPE_PANNE");
		spinner.setValue("KO");
		Spinner spinnerView = (Spinner) ((ViewGroup) spinner.genUI(ctx)).getChildAt(1);
		assertEquals(2, spinnerView.getSelectedItemPosition());
		assertEquals("Non conforme", spinnerView.getSelectedItem());
		spinnerView.setSelection(1);
		assertEquals("OK", data(spinner));
		spinnerView.setSelection(0);
		assertEquals("", data(spinner));

		MFRadioGroup radio = withField(new MFRadioGroup(3, true, false, false, "Résultat", fieldValues("OK", "KO"), labels), 10108, 8, "RESULTAT");
		radio.setValue("KO");
		RadioGroup group = (RadioGroup) ((ViewGroup) radio.genUI(ctx)).getChildAt(1);
		assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
		group.check(1);
		assertEquals("OK", data(radio));

		MFHorizontalRadioGroup hradio = withField(new MFHorizontalRadioGroup(4, false, false, false, "Satisfaction", fieldValues("OK", "KO"), labels), 10111, 11, "SATISFACTION");
		hradio.setValue("KO");
		ViewGroup line = (ViewGroup) ((ViewGroup) hradio.genUI(ctx)).getChildAt(1);
		RadioButton first = (RadioButton) ((ViewGroup) line.getChildAt(0)).getChildAt(1);
		RadioButton second = (RadioButton) ((ViewGroup) line.getChildAt(1)).getChildAt(1);
		assertTrue(second.isChecked());
		first.performClick();
		assertFalse(second.isChecked());
		assertEquals("OK", data(hradio));
	}

	@Test
	public void vehicleFieldShowsTheStoredVehicleAndAsksForAnother() {
		MFVehicleTextView vehicle = withField(new MFVehicleTextView(1, false, false, false, "Véhicule"), 10120, 20, "VEHICULE");
		vehicle.setValue("AB-123;7");
		final int[] called = {0};
		vehicle.setCallback(new Callback() {
			@Override
			public void callbackCall(int param) {
				called[0] = param;
			}
		});
		EditText txt = (EditText) ((ViewGroup) vehicle.genUI(ctx)).getChildAt(1);
		assertEquals("AB-123", txt.getText().toString());
		txt.performClick();
		assertEquals(-1, called[0]);
		vehicle.updateValue("CD-456;8");
		assertEquals("CD-456", txt.getText().toString());
		assertEquals("CD-456;8", data(vehicle));
		vehicle.updateValue("");
		assertEquals(";", data(vehicle));
	}

	@Test
	public void materialTableGivesAQuantityForEachMaterial() {
		MFMaterialTable table = new MFMaterialTable(1, false, false, false, "Matériel",
				fieldValues("Raccord laiton", "Flexible gaz"), new ArrayList<String>(Arrays.asList("Raccord laiton", "Flexible gaz")));
		table.setFormTypeField(field(10117, 17, "MATERIEL_TABLE", "N"));
		table.setValue("Flexible gaz;;3");
		TableLayout rows = (TableLayout) table.genUI(ctx).findViewById(R.id.tableLayout);
		EditText first = (EditText) rows.getChildAt(0).findViewById(R.id.quantity);
		assertEquals("0", first.getText().toString());
		assertEquals("3", ((EditText) rows.getChildAt(1).findViewById(R.id.quantity)).getText().toString());
		first.setText("5");
		ArrayList<FormData> datas = table.genFormData();
		assertEquals(2, datas.size());
		assertEquals("Raccord laiton;;5", datas.get(0).getFieldData());
		assertEquals("Flexible gaz;;3", datas.get(1).getFieldData());
		assertEquals(10117, datas.get(1).getFormTypeFieldId());
	}

	@Test
	public void ptlgItemKeepsItsConfigurationAndItsModelSetsTheHeight() {
		MFPTLG ptlg = withField(new MFPTLG(1, false, false, "PTLG"), 10115, 15, "PTLG");
		ptlg.setValue("M1;1200;-1;70;250;Y;N;N;01/12/2016");
		assertEquals("0/70/250", ptlg.getXYZ());
		ptlg.setTypoIndex(2);
		assertEquals(2, ptlg.getTypoIndex());
		assertEquals("M3;1200;-1;330;250;Y;N;N;01/12/2016", data(ptlg));
	}

	@Test
	public void mandatoryFieldLeftEmptyIsRefused() {
		MFEditText works = new MFEditText(1, true, false, false, "Travaux effectués");
		works.setFormTypeField(field(10102, 2, "TRAVAUX", "Y"));
		MFEditText remark = new MFEditText(2, false, false, false, "Remarque");
		remark.setFormTypeField(field(10130, 2, "REMARQUE", "N"));
		Form form = new Form();
		form.setFormElements(new ArrayList<FormElement>(Arrays.asList(works, remark)));
		LinearLayout worksUI = (LinearLayout) works.genUI(ctx);
		remark.genUI(ctx);

		ArrayList<FormData> datas = new ArrayList<FormData>(works.genFormData());
		datas.addAll(remark.genFormData());
		form.setFormDatas(datas);
		String message = form.validate(ctx, "");
		assertEquals("Travaux effectués\n", message);

		((EditText) worksUI.getChildAt(1)).setText("Entretien");
		datas = new ArrayList<FormData>(works.genFormData());
		datas.addAll(remark.genFormData());
		form.setFormDatas(datas);
		assertNull(form.validate(ctx, ""));
	}
}
