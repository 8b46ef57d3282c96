package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormTypeField;
import com.jaltalio.mobile.android.model.FormTypeFieldValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderFormActivityTest {

	@After
	public void resetDb() throws Exception {
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "dbInstance", null);
	}


	@Test
	public void formIsBuiltFromItsTypeFilledAndStored() throws Exception {
		MframeApplication app = (MframeApplication) RuntimeEnvironment.getApplication();
		DatabaseHelper dh = DatabaseHelper.getInstance(app);
		dh.insertFormTypeField(new FormTypeField(10102, 0, 101, 2, "TRAVAUX", "1", "LEFT", "STRING", "", "255", "Travaux", 0, "", "Y", "N", "N"));
		dh.insertFormTypeField(new FormTypeField(10105, 0, 101, 5, "TYPE_PANNE", "2", "LEFT", "STRING", "", "255", "Panne", 0, "#{form_type_field_value=Allumage}", "N", "N", "N"));
		dh.insertFormTypeField(new FormTypeField(10114, 0, 101, 14, "TECHNICIEN", "3", "LEFT", "STRING", "", "255", "Technicien", 0, "", "N", "N", "N"));
		dh.insertFormTypeFieldValue(new FormTypeFieldValue(1, 0, 10105, "1", "Brûleur", 0));
		dh.insertFormTypeFieldValue(new FormTypeFieldValue(2, 0, 10105, "2", "Allumage", 0));
		Form form = new Form();
		form.setFormTypeId(101);
		form.setCreationDate(new Date());
		form.setId((int) dh.insertForm(form));
		FormData stored = new FormData();
		stored.setFormId(form.getId());
		stored.setFormTypeFieldId(10102);
		stored.setFieldName("TRAVAUX");
		stored.setFieldData("Nettoyage");
		dh.insertFormData(stored);
		form.setFormDatas(dh.getFormDatas(form.getId()));
		app.setCurrentForm(form);

		final WorkOrderFormActivity activity = Robolectric.buildActivity(WorkOrderFormActivity.class).setup().get();
		final LinearLayout container = (LinearLayout) activity.findViewById(R.id.linearLayout1);
		Screens.idleUntil(() -> container.getChildCount() > 0);
		ViewGroup fields = (ViewGroup) container.getChildAt(0);
		EditText works = (EditText) ((ViewGroup) fields.getChildAt(0)).getChildAt(1);
		assertEquals("Nettoyage", works.getText().toString());
		assertEquals("Allumage", ((Spinner) ((ViewGroup) fields.getChildAt(1)).getChildAt(1)).getSelectedItem());
		((EditText) ((ViewGroup) fields.getChildAt(2)).getChildAt(1)).setText("Jean Dupont");

		works.setText("Brûleur remplacé");
		activity.onBackPressed();
		Screens.idleUntil(() -> activity.isFinishing());
		HashMap<Integer, String> saved = new HashMap<Integer, String>();
		for (FormData d : dh.getFormDatas(form.getId()))
			saved.put(d.getFormTypeFieldId(), d.getFieldData());
		assertEquals(3, saved.size());
		assertEquals("Brûleur remplacé", saved.get(10102));
		assertEquals("Allumage", saved.get(10105));
		assertEquals("Jean Dupont;0", saved.get(10114));
	}

	@Test
	public void submittedFormWithListFieldsIsShown() throws Exception {
		MframeApplication app = (MframeApplication) RuntimeEnvironment.getApplication();
		DatabaseHelper dh = DatabaseHelper.getInstance(app);
		int[][] fields = { { 10112, 12 }, { 10115, 15 }, { 10116, 16 }, { 10117, 17 }, { 10118, 18 }, { 10119, 19 } };
		for (int[] f : fields)
			dh.insertFormTypeField(new FormTypeField(f[0], 0, 101, f[1], "F" + f[1], "" + f[1], "LEFT", "STRING", "", "4000", "Champ " + f[1], 0, "", "N", "N", "N"));
		Form form = new Form(0, 0, 0, 101, 0, new Date(), new Date(), null);
		form.setId((int) dh.insertForm(form));
		dh.insertFormData(new FormData(0, 0, 10116, 0, form.getId(), "F16", "Joint 3/4;pièce;2", "12"));
		form.setFormDatas(dh.getFormDatas(form.getId()));
		app.setCurrentForm(form);

		WorkOrderFormActivity activity = Robolectric.buildActivity(WorkOrderFormActivity.class).setup().get();
		final LinearLayout container = (LinearLayout) activity.findViewById(R.id.linearLayout1);
		Screens.idleUntil(() -> container.getChildCount() > 0);
		assertEquals(6, ((ViewGroup) container.getChildAt(0)).getChildCount());
		assertEquals("Joint 3/4;pièce;2", form.getFormElements().get(2).genFormData().get(0).getFieldData());
	}
}
