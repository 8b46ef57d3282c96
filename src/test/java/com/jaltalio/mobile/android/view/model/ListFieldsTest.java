package com.jaltalio.mobile.android.view.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltalio.mobile.android.R;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.view.callback.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListFieldsTest {

	private final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();

	// the dialog shown last but n
	private static AlertDialog dialog(int n) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return (AlertDialog) shown.get(shown.size() - 1 - n);
	}

	private static AlertDialog dialog() {
		return dialog(0);
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(int button) {
		press(dialog(), button);
	}

	private static ListView list(ViewGroup ui) {
		return (ListView) ui.getChildAt(ui.getChildCount() - 1);
	}

	// a row clicked in the list, as the user does
	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static ArrayList<String> data(FormElement el) {
		ArrayList<String> values = new ArrayList<String>();
		for (FormData d : el.genFormData())
			values.add(d.getFieldData());
		return values;
	}

	@Test
	public void materialsAreAddedEditedAndRemoved() {
		MFMaterialList materials = new MFMaterialList(30, false, false, false, "Matériel",
				FormFieldsTest.fieldValues("Joint 3/4", "Tube cuivre"), new ArrayList<String>(Arrays.asList("Joint 3/4", "Tube cuivre")));
		materials.setFormTypeField(FormFieldsTest.field(10109, 9, "MATERIEL", "N"));
		materials.setValue("Joint 3/4;pièce;2");
		ViewGroup ui = (ViewGroup) materials.genUI(ctx);
		assertEquals(1, list(ui).getAdapter().getCount());

		// added: a referenced material with its unit and quantity; without a quantity it is refused and asked again
		ui.findViewById(R.id.addLayout).performClick();
		((Spinner) dialog().findViewById(30 + 255)).setSelection(2);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Quantit\u00e9 non valide!\n", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list(ui).getAdapter().getCount());
		AlertDialog again = dialog(1);
		assertEquals("Tube cuivre", ((Spinner) again.findViewById(30 + 255)).getSelectedItem());
		ArrayList<EditText> texts = editTexts(again.getWindow().getDecorView(), new ArrayList<EditText>());
		texts.get(1).setText("m");
		texts.get(2).setText("4");
		press(again, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, list(ui).getAdapter().getCount());
		assertEquals(Arrays.asList("Joint 3/4;pièce;2", "Tube cuivre;m;4"), data(materials));

		clickRow(list(ui), 0);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Tube cuivre;m;4"), data(materials));
		assertEquals(10109, materials.genFormData().get(0).getFormTypeFieldId());
	}

	private static ArrayList<EditText> editTexts(View v, ArrayList<EditText> found) {
		if (v instanceof EditText)
			found.add((EditText) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				editTexts(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	@Test
	public void toolsAreAddedEditedAndRemoved() {
		MFToolList tools = new MFToolList(40, false, false, false, "Outils",
				FormFieldsTest.fieldValues("Analyseur", "Clé à molette"), new ArrayList<String>(Arrays.asList("Analyseur", "Clé à molette")));
		tools.setFormTypeField(FormFieldsTest.field(10112, 12, "OUTILS", "N"));
		tools.setValue("Analyseur;1;true");
		ViewGroup ui = (ViewGroup) tools.genUI(ctx);

		ui.getChildAt(1).performClick();
		((Spinner) dialog().findViewById(40 + 255)).setSelection(2);
		editTexts(dialog().getWindow().getDecorView(), new ArrayList<EditText>()).get(0).setText("3");
		((CheckBox) dialog().findViewById(40 + 257)).setChecked(true);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Analyseur;1;true", "Clé à molette;3;true"), data(tools));
		View row = list(ui).getAdapter().getView(1, null, list(ui));
		assertEquals("Clé à molette", ((TextView) row.findViewById(R.id.tool)).getText().toString());
		assertTrue(((CheckBox) row.findViewById(R.id.used)).isChecked());

		// edited without a tool, it is refused; the edit cancelled, the tool stays as it was
		clickRow(list(ui), 0);
		press(DialogInterface.BUTTON_POSITIVE);
		((Spinner) dialog().findViewById(40 + 255)).setSelection(0);
		press(DialogInterface.BUTTON_POSITIVE);
		AlertDialog again = dialog(1);
		press(DialogInterface.BUTTON_POSITIVE);
		press(again, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Analyseur;1;true", "Clé à molette;3;true"), data(tools));

		clickRow(list(ui), 0);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Clé à molette;3;true"), data(tools));
	}

	@Test
	public void barcodesAreScannedAndRemoved() {
		final MFBarcodeList barcodes = new MFBarcodeList(50, false, false, false, "Codes-barres");
		barcodes.setFormTypeField(FormFieldsTest.field(10119, 19, "CODES_BARRES", "N"));
		barcodes.setValue("5410000000011");
		barcodes.setCallback(new Callback() {
			@Override
			public void callbackCall(int param) {
				if (param < 0) {	// the form asks for a scan, and hands the result over
					barcodes.addBarcode("5410000000028");
					barcodes.refreshUI();
				}
			}
		});
		ViewGroup ui = (ViewGroup) barcodes.genUI(ctx);
		ui.getChildAt(1).performClick();
		assertEquals(2, list(ui).getAdapter().getCount());
		assertEquals(Arrays.asList("5410000000011;5410000000028"), data(barcodes));

		clickRow(list(ui), 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("5410000000028"), data(barcodes));
	}
}
