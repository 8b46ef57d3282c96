package com.jaltalio.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaltalio.mobile.android.application.MframeApplication;
import com.jaltalio.mobile.android.database.DatabaseHelper;
import com.jaltalio.mobile.android.model.Form;
import com.jaltalio.mobile.android.model.FormData;
import com.jaltalio.mobile.android.model.FormSection;
import com.jaltalio.mobile.android.model.FormType;
import com.jaltalio.mobile.android.model.WorkOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class OCEFormSAVActivityTest {

	private static String filled(ArrayList<FormSection> sections) {
		String filled = "";
		for (FormSection sec : sections)
			filled += sec.isFilled() ? "Y" : "N";
		return filled;
	}

	@Test
	public void sectionsAreCheckedFromWhatTheFormStores() {
		DatabaseHelper dh = Screens.freshDb();
		MframeApplication app = Screens.app();
		dh.insertFormType(new FormType(484, 11003, 0, "SAV OCE", "", 0, "", "", 1, "N"));
		WorkOrder wo = new WorkOrder(0, 1003, 11003, new Date(), null, "", "SAV", 0, 0, 0, 3, "WO-1003", "", 0, null, 0f, 0, 0, "", 0, 0, "", "");
		dh.insertWorkOrder(wo);
		app.setCurrentWorkOrder(wo);
		Form form = new Form(0, 0, wo.getId(), 484, 0, new Date(), null, null);
		form.setId((int) dh.insertForm(form));
		dh.insertFormData(new FormData(0, 0, 1944, 0, form.getId(), "BMActivity", "01/02/2024;Jean Dupont;2;0;08:00;12", "1"));
		form.setFormDatas(dh.getFormDatas(form.getId()));
		form.setFormType(dh.getFormType(484));
		app.setCurrentForm(form);
		// customer and conclusion missing; materials are optional
		assertEquals("NYYN", filled(OCEFormSAVActivity.getCheckedSections(app, form)));

		Activity screen = Robolectric.buildActivity(OCEFormSAVActivity.class, new Intent()).setup().get();
		((EditText) screen.findViewById(R.id.oceS1_3Val)).setText("Boulangerie Lambert");
		((Spinner) screen.findViewById(R.id.oceS2_5Val)).setSelection(2);
		screen.onBackPressed();
		assertEquals(2, shadowOf(screen).getResultCode());

		Form stored = dh.getForm(form.getId());
		stored.setFormDatas(dh.getFormDatas(form.getId()));
		assertEquals("YYYY", filled(OCEFormSAVActivity.getCheckedSections(app, stored)));
		assertEquals("Boulangerie Lambert", stored.getValue(1941));
		assertEquals("Prendre nouveau RDV", stored.getValue(1927));
		assertEquals("01/02/2024;Jean Dupont;2;0;08:00;12", stored.getValue(1944));

		// the checkout shows the sections, complete
		ShadowAlertDialog.reset();
		stored.setFormType(form.getFormType());
		app.setCurrentForm(stored);
		Activity checkout = Robolectric.buildActivity(WorkOrderCheckoutActivity.class, new Intent()).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Boulangerie Lambert", ((EditText) checkout.findViewById(R.id.oceS1_3Val)).getText().toString());
	}
}
